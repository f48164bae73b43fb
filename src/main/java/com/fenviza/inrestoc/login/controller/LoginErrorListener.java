/*
 * Volley error callback for login requests made from a HomeScreenActivity. An auth failure sends
 * the user back to the login screen and closes the activity. Any other error shows a snackbar that
 * tells a failed connection apart from an invalid login.
 */
package com.fenviza.inrestoc.login.controller;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.util.IntentTools;

public class LoginErrorListener implements Response.ErrorListener {

    HomeScreenActivity activity;

    public LoginErrorListener(HomeScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Auth failure: show a toast, open the login screen, then finish this activity so it
        // leaves the back stack.
        if (error instanceof AuthFailureError) {
            Toast.makeText(activity, "Please login again", Toast.LENGTH_SHORT).show();
            IntentTools.startLoginScreen(activity);
            activity.finish();
        } else {
            if (activity == null)
                return;
            // A connection failure is recognised only by the cause message containing "failed to
            // connect". Anything else is logged and reported as an invalid login.
            if (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("failed to connect")) {
                Snackbar.make(activity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
            } else {
                Log.e("onErrorResponse", error.toString());
                Snackbar.make(activity.findViewById(android.R.id.content), R.string.invalid_login, Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
