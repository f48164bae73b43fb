/*
 * Holds one restaurant's location data: its name, city, id, delivery addresses, two boolean flags
 * and its delivery groups. ISelectLocationUI.setDataToListView receives these as a list. The
 * constructor stores the list references exactly as passed.
 */
package com.fenviza.inrestoc.ordertypeselector.view;

import com.fenviza.inrestoc.ordertypeselector.controller.DeliveryGroup;

import java.util.ArrayList;

public class CityList {
    public String restName, restCity;
    public String restId;
    public ArrayList<String> deliveryAddresses;
    public boolean mdaCheck=false, dcCheck=false;
    public ArrayList<DeliveryGroup> deliveryGroups;

    public CityList(String restName, String restCity, String restId, ArrayList<String> deliveryAddresses,
                     boolean mdaCheck, boolean dcCheck, ArrayList<DeliveryGroup> deliveryGroups){
        this.restName = restName;
        this.restCity = restCity;
        this.restId = restId;
        this.deliveryAddresses = deliveryAddresses;
        this.mdaCheck = mdaCheck;
        this.dcCheck = dcCheck;
        this.deliveryGroups = deliveryGroups;
    }
}
