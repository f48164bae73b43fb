package com.fenviza.inrestoc.buzzmanager.view;

import com.fenviza.inrestoc.buzzmanager.controller.IBuzzWaiterController;

/**
 * View side of the buzz-waiter screen.
 */
public interface IBuzzWaiterUI {

    void attachController(IBuzzWaiterController buzzController);

    void displayResponseScreen();

    void setNetworkErrorMessage(String errorMessage);

    void setSelectedRestaurant();
}
