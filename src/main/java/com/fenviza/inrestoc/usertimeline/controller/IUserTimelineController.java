package com.fenviza.inrestoc.usertimeline.controller;

import com.fenviza.inrestoc.usertimeline.data.UserTimeline;

import java.util.ArrayList;
import java.util.Observer;

/**
 * Controller side of the visit timeline: fetches the user's timeline, keeps it, and passes
 * filtered copies to the observers (the timeline UI).
 */
public interface IUserTimelineController {

    void addDataChangeObserver(Observer observer);

    void removeObserver(Observer observer);

    void filterData(boolean isReserv, boolean isOrder, boolean isFeedback);

    void getDataFromServer();

    void notifyDataFromServer(ArrayList<UserTimeline> data);

    void onCreate();

    void onDestroy();

    void setErrorResponse(String msg);
}
