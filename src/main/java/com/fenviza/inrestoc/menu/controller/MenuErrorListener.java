/*
 * Maps a failed Volley request to what the user sees, checking cases in a fixed order. An auth
 * failure sends the user to login and closes the activity. Otherwise, a reservation controller, if
 * one was given, gets showNoInternetToast. Next, a cause message containing "failed to connect"
 * shows the connection snackbar. Anything else shows the menu-fetch error and, when the menu
 * layout is present, replaces its progress bar with the connection text. It serves menu, address
 * and restaurant-config requests.
 */
package com.fenviza.inrestoc.menu.controller;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.addreservation.controller.AddReservationController;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.util.IntentTools;

public class MenuErrorListener implements Response.ErrorListener {

    HomeScreenActivity activity;
    /**
     * Set only by the two-argument constructor; when present, it receives every error that is not
     * an auth failure.
     */
    AddReservationController reservationController;

    public MenuErrorListener(HomeScreenActivity activity) {
        this.activity = activity;
    }

    public MenuErrorListener(HomeScreenActivity activity, AddReservationController reservationController) {
        this.activity = activity;
        this.reservationController = reservationController;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error instanceof AuthFailureError) {
            Toast.makeText(activity, "Please login again", Toast.LENGTH_SHORT).show();
            IntentTools.startLoginScreen(activity);
            activity.finish();
        } else if (reservationController != null) {
            reservationController.showNoInternetToast();
        } else if (activity != null &&  error.getCause() != null && error.getCause().getMessage() != null &&  error.getCause().getMessage().contains("failed to connect")) {

            Snackbar.make(activity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(activity.findViewById(android.R.id.content), "Could not fetch menu !", Snackbar.LENGTH_SHORT).show();
            if(activity != null && activity!=null)
            {
                LinearLayout mProgressBarContainer=(LinearLayout)activity.findViewById(R.id.menu_progressBar);
                // findViewById returns null when the current layout lacks the container; then only
                // the snackbar is shown.
                if(mProgressBarContainer == null)
                    return;
                View mProgressBar=mProgressBarContainer.findViewById(R.id.menu_pb);
                mProgressBar.setVisibility(View.GONE);
                TextView textView = (TextView) mProgressBarContainer.findViewById(R.id.menu_pb_txt);
                textView.setText(R.string.could_not_connect);

            }
        }

    }
}
