/*
 * Turns a failed city-list request into one of three outcomes. An auth failure sends the user to
 * login and finishes the activity. A cause message containing "failed to connect" goes to the
 * controller's network-error path. Any other error closes the progress bar and shows a generic
 * snackbar.
 */
package com.fenviza.inrestoc.ordertypeselector.controller;

import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.util.IntentTools;

public class CityErrorListener implements Response.ErrorListener {
    HomeScreenActivity activity;
    private SelectLocationController mController;

    public CityErrorListener(HomeScreenActivity homeScreenActivity, SelectLocationController controller) {
        this.activity = homeScreenActivity;
        this.mController = controller;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error instanceof AuthFailureError){
            Toast.makeText(activity, "Please login again",Toast.LENGTH_SHORT).show();
            IntentTools.startLoginScreen(activity);
            activity.finish();
        }
        else if (activity != null && error.getCause() != null && error.getCause().getMessage() != null &&
                error.getCause().getMessage().contains("failed to connect")) {
            mController.setNetworkErrorMessafe();


        } else {
            // This reads the controller's package-private ui field directly, which works because
            // both classes are in the same package.
            mController.ui.dismissProgressbar();
            Snackbar.make(activity.findViewById(android.R.id.content),"ERROR !", Snackbar.LENGTH_SHORT).show();
        }
    }
}
