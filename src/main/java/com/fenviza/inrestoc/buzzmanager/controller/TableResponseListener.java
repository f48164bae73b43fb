/*
 * Success handler for the table-list request. It parses the JSON array and acts only when parsing
 * returns a result and a controller is set: it marks the list as fetched in shared preferences and
 * passes the table names to the controller. A null parse result leaves the flag false, as
 * getDataFromServer set it.
 */
package com.fenviza.inrestoc.buzzmanager.controller;

import com.android.volley.Response;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;

import org.json.JSONArray;

public class TableResponseListener implements Response.Listener<JSONArray> {
    private IBuzzWaiterController mBuzzWaiterController;

    public TableResponseListener(IBuzzWaiterController mController){
        this.mBuzzWaiterController = mController;

    }

    @Override
    public void onResponse(JSONArray response) {
        FenviZaJSONParser.TableListResult tableResults = FenviZaJSONParser.parseTablesListResult(response);
        if (tableResults != null && mBuzzWaiterController!=null) {
            FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.IS_TABLE_LIST_FETCHED,true);
            mBuzzWaiterController.notifyTableDataFromServer(tableResults.mTables);
        }
    }

}
