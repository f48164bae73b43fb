package com.fenviza.inrestoc.ordertypeselector.controller;

import com.fenviza.inrestoc.ordertypeselector.view.CityList;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller side of the location picker: fetches the outlets with their cities and delivery
 * areas, and answers the city, locality, outlet and restaurant id queries of the UI.
 */
public interface ISelectLocationController {

    void checkForMDAAndDC(String locality);

    String getCityTitle();

    void setCityTitle(String cityName);

    void getDataFromServer();

    String getRestaurantId(String restName);

    boolean isServerDataFetched();

    void setDataFetched(boolean value);

    void onCreate();

    ArrayList<String> parseCities(List<CityList> cities);

    ArrayList<String> parseDeliveryOutlets(String city, String locality);

    ArrayList<String> parseLocalities(String city);

    void setData(ArrayList<CityList> cities);

    void setNetworkErrorMessafe();
}
