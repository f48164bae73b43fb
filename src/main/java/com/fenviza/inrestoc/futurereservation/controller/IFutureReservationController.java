package com.fenviza.inrestoc.futurereservation.controller;

import com.fenviza.inrestoc.futurereservation.data.FutureReservationItem;

import java.util.ArrayList;
import java.util.Observer;

/**
 * Contract between the future-reservation screen and its controller. Results reach the observers
 * added through addDataChangeObserver as android.os.Message objects (see
 * IFutureReservationUpdateIdentifier for the what codes).
 */
public interface IFutureReservationController
{
    void addDataChangeObserver(Observer observer);

    /**
     * Fetches the guest's future reservations for the selected outlet.
     */
    void getDataFromServer();

    /**
     * Cancels the reservation with the given reason.
     */
    void handleDeleteItem(FutureReservationItem item, String reason);

    void notifyDataFromServer(ArrayList<FutureReservationItem> data);

    void onCreate();

    void onDestroy();

    void removeObserver(Observer observer);

    void setCancelResponse(String ret);

    void setErrorResponse(String ret);
}
