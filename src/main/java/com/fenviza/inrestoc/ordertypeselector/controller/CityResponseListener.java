package com.fenviza.inrestoc.ordertypeselector.controller;

import android.app.Activity;

import com.android.volley.Response;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.ordertypeselector.view.CityList;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Parses the locality JSON array into CityList entries for the controller.
 */
public class CityResponseListener implements Response.Listener<JSONArray> {
    Activity activity;
    ArrayList<CityList> cities = new ArrayList<>();
    ISelectLocationController controller;
    public CityResponseListener(Activity activity, ISelectLocationController controller) {
        this.activity = activity;
        this.controller = controller;
    }
    @Override
    public void onResponse(JSONArray response) {
        // A received response is used regardless of the current connectivity state.
        if (response != null){
            cities = FenviZaJSONParser.parseCityList(response);
            controller.setData(cities);
            // The flag is set only after setData, so a later onCreate skips the request.
            controller.setDataFetched(true);
        } else if (!Utils.isInternetAvailable(activity)) {
            // A null response does not mark the data as fetched; when offline a network error is reported.
            controller.setNetworkErrorMessafe();
        }
    }
}
