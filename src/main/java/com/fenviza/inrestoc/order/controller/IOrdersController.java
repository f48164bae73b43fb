package com.fenviza.inrestoc.order.controller;

import com.fenviza.inrestoc.order.view.Order;

import java.util.ArrayList;

/**
 * Controller side of the orders screen: fetches the customer's orders and hands them, split into
 * current and previous ones, to the UI.
 */
public interface IOrdersController {

    void onCreate();

    void getDataFromServer();

    void dismissProgress();

    void setNetworkErrorMessafe();

    void updateOrderList(ArrayList<Order> currentOrders, ArrayList<Order> previousOrders);

    /**
     * Told when the user picks one of the offered coupons in the cart's offer list.
     */
    interface OfferCallback {
        void onOfferChanged(String couponCode);
    }
}
