/*
 * Turns a failed reviews request into feedback for the user. An authentication failure sends the
 * user to the login screen and closes the activity. A failure whose cause message contains "failed
 * to connect" shows the could-not-connect snackbar. Any other error shows a generic snackbar on
 * the activity's content view.
 */
package com.fenviza.inrestoc.reviews.controller;

import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.util.IntentTools;

public class ReviewsErrorListener implements Response.ErrorListener {

    HomeScreenActivity activity;

    public ReviewsErrorListener(HomeScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error instanceof AuthFailureError) {
            Toast.makeText(activity, "Please login again", Toast.LENGTH_SHORT).show();
            IntentTools.startLoginScreen(activity);
            activity.finish();
        } else if (activity != null && error.getCause() !=null && error.getCause().getMessage()!=null && error.getCause().getMessage().contains("failed to connect")) {
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(activity.findViewById(android.R.id.content), "ERROR !", Snackbar.LENGTH_SHORT).show();
        }
    }
}
