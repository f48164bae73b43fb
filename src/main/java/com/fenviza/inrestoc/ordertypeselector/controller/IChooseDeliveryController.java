package com.fenviza.inrestoc.ordertypeselector.controller;

/**
 * Controller side of the delivery-type screen. onCreate fetches the restaurant config;
 * RestroConfigListener then calls setData when billing data arrived, or setNetworkErrorMessafe on
 * failure.
 */
public interface IChooseDeliveryController {

    void onCreate();

    void setData();

    void setNetworkErrorMessafe();
}
