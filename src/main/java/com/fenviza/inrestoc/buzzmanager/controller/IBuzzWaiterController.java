package com.fenviza.inrestoc.buzzmanager.controller;

import java.util.ArrayList;

/**
 * Controller shared by the buzz-waiter and the buzz-genie screens: sends a buzz (with a table
 * name, or "NA" for none), fetches the outlet's tables and reports results back to the UI.
 */
public interface IBuzzWaiterController {

    void onCreate();

    void sendBuzzDataToServer(String comment, String tableName);

    void displayThankyouMsg();

    void setNetworkErrorMessafe();

    void setNetworkErrorMessage(String message);

    void getDataFromServer();

    void notifyTableDataFromServer(ArrayList<String> tables);
}
