package com.fenviza.inrestoc.buzzmanager.view;

import android.view.View;

import com.fenviza.inrestoc.buzzmanager.controller.IBuzzWaiterController;

import java.util.ArrayList;

/**
 * View side of the buzz-genie screen (a request sent from a chosen table). A type of its own, not
 * an IBuzzWaiterUI: the controller tells the two screens apart by their type.
 */
public interface IBuzzGenieUI {

    void onCreate(View baseView);

    void attachController(IBuzzWaiterController iBuzzWaiterController);

    void handleBackPress();

    void setSelectedRestaurant();

    void displayNotifiedMsg();

    void setNetworkErrorMessage(String networkErrorMsg);

    void setTablesData(ArrayList<String> tables);
}
