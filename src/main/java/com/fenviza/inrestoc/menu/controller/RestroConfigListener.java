/*
 * Applies a restaurant-config reply for one of three callers, chosen by constructor: a
 * delivery-type controller, a reservation controller carrying a menu map, or neither. When online,
 * it parses the config and, on DatabaseThread, replaces billing_table with the parsed billing
 * list. It then marks billing as fetched and notifies the caller. When offline, nothing is parsed
 * and the caller gets its network-error callback instead.
 */
package com.fenviza.inrestoc.menu.controller;

import android.app.Activity;
import android.content.ContentValues;

import com.android.volley.Response;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.addreservation.controller.AddReservationController;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.database.DatabaseThread;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.menu.view.Billing;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.ordertypeselector.controller.IChooseDeliveryController;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class RestroConfigListener implements Response.Listener<JSONObject> {

    IChooseDeliveryController deliveryController;
    AddReservationController reservationController;
    Map<String, ArrayList<Menu>> menuMap;
    Activity activity;

    public RestroConfigListener(Activity activity) {
        this.activity = activity;
    }

    public RestroConfigListener(Activity activity, IChooseDeliveryController deliveryController) {
        this.activity = activity;
        this.deliveryController = deliveryController;
    }

    public RestroConfigListener(Activity activity, AddReservationController reservationController, Map<String, ArrayList<Menu>> menuMap) {
        this.activity = activity;
        this.reservationController = reservationController;
        this.menuMap = menuMap;
    }

    @Override
    public void onResponse(JSONObject response) {

        // Connectivity is checked after the reply has arrived; if the device is offline at that
        // moment, the reply is discarded.
        if (Utils.isInternetAvailable(activity)) {
            FenviZaJSONParser.parseRestroConfig(response);
            final ArrayList<Billing> billList = FenviZaJSONParser.parseBillingData(response);

            // A null or empty billing list leaves billing_table and the fetched flag unchanged and
            // skips setData.
            if (billList != null && billList.size() > 0) {
                DatabaseThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Old rows are deleted first, so the table holds only this reply's
                        // entries, one row per Billing with its name and value.
                        DatabaseWrapper.getInstance(activity).delete("billing_table", null, null);
                        for (int i = 0; i < billList.size(); i++) {
                            ContentValues values = new ContentValues();
                            values.put("vName", billList.get(i).name);
                            values.put("iValue", billList.get(i).value);
                            DatabaseWrapper.getInstance(activity).insert("billing_table", values);
                        }
                    }
                });
                // The flag and setData run straight away on the calling thread, possibly before
                // the queued inserts finish.
                FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.IS_BILLING_DETAILS_FETCHED, true);
                if (deliveryController != null) {
                    deliveryController.setData();
                }
            }

            if (reservationController != null) {
                // The reservation flow gets its menu map here even when the billing list was
                // empty.
                reservationController.setMenuList(menuMap);
            }

        } else {
            // Only one controller is set by any constructor, so at most one of these callbacks
            // fires; with neither set, an offline reply does nothing.
            if (deliveryController != null) {
                deliveryController.setNetworkErrorMessafe();
            } else if (reservationController != null) {
                reservationController.showNoInternetToast();
            }
        }
    }
}
