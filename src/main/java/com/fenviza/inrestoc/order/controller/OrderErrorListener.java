/*
 * Handles a failed orders request on the home screen. An authentication failure shows a toast,
 * opens the login screen and finishes the activity, and it returns before the refresh spinner is
 * reset. Any other error shows a snackbar whose text depends on whether the cause's message
 * contains "failed to connect". It then stops the pull-to-refresh spinner and asks the controller
 * to dismiss its progress display.
 */
package com.fenviza.inrestoc.order.controller;

import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.util.IntentTools;

public class OrderErrorListener implements Response.ErrorListener {

    HomeScreenActivity activity;
    private IOrdersController mController;

    public OrderErrorListener(HomeScreenActivity _activity, IOrdersController _iOrdersController) {
        activity = _activity;
        mController = _iOrdersController;
    }

    public void onErrorResponse(VolleyError volleyError) {
        if (volleyError instanceof AuthFailureError) {
            Toast.makeText(activity, "Please login again", Toast.LENGTH_SHORT).show();
            IntentTools.startLoginScreen(activity);
            activity.finish();
            return;
        } else if (activity == null || volleyError.getCause() == null || volleyError.getCause().getMessage() == null || !volleyError.getCause().getMessage().contains("failed to connect")) {
            Snackbar.make(activity.findViewById(android.R.id.content), "ERROR !", Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
        }
        // Only non-auth errors reach this step, because the auth branch returns early.
        if (activity != null) {
            ((SwipeRefreshLayout) activity.findViewById(R.id.order_swipe_refresh_layout)).setRefreshing(false);
            mController.dismissProgress();
        }
    }
}
