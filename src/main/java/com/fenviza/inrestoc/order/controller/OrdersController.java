/*
 * Loads the user's orders in two steps. getDataFromServer first reads the customer id from the
 * local database off the main thread. It then sends a GET request whose success goes to
 * OrderResponseListener and whose failure goes to OrderErrorListener. Both listeners call back
 * into this controller, which forwards the split order lists, or the progress dismissal, to the
 * orders UI.
 */
package com.fenviza.inrestoc.order.controller;

import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;

import com.android.volley.Request;

import com.google.android.material.snackbar.Snackbar;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.network.FenviZaJsonArrayRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.order.view.IOrdersUI;
import com.fenviza.inrestoc.order.view.Order;

import java.util.ArrayList;

public class OrdersController implements IOrdersController {

    private HomeScreenActivity mActivity;
    private IOrdersUI miOrdersUI;

    public OrdersController(HomeScreenActivity activity, IOrdersUI _iOrdersUI) {
        mActivity = activity;
        miOrdersUI = _iOrdersUI;
    }

    public void dismissProgress() {
        miOrdersUI.dismiss();
    }

    public void getDataFromServer() {
        // doInBackground runs on a worker thread and onPostExecute on the main thread. This keeps
        // the database query off the UI thread, and the request is sent only after the query
        // finishes.
        new AsyncTask<Void, Void, String>() {
            // Reads the stored customer id from the local database
            public String doInBackground(Void... params) {
                Cursor cursor = null;
                String customerId = null;
                try {
                    cursor = DatabaseWrapper.getInstance(mActivity).query("customer_table", null, null, null, null);
                    // Only the first row is used. With an empty table or a query error, the id
                    // stays null.
                    if (cursor != null && cursor.moveToFirst()) {
                        customerId = cursor.getString(cursor.getColumnIndex("vID"));
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        // Closed in finally so the cursor is released even when the query throws.
                        cursor.close();
                    }
                }
                return customerId;
            }

            public void onPostExecute(String customerId) {
                // customerId is appended as it is, so a null id puts the text "null" in the query
                // string.
                FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(new FenviZaJsonArrayRequest(Request.Method.GET, FenviZaConstant.serverURL + "/client/getMyClientOrders?custId=" + customerId, null, new OrderResponseListener(OrdersController.this), new OrderErrorListener(mActivity, OrdersController.this)));
            }
        }.execute();
    }

    public void onCreate() {
    }

    public void setNetworkErrorMessafe() {
        Snackbar.make(mActivity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
    }

    public void updateOrderList(ArrayList<Order> currentOrders, ArrayList<Order> previousOrders) {
        // Passes both lists to the UI unchanged.
        miOrdersUI.updateOrderList(currentOrders, previousOrders);
    }
}
