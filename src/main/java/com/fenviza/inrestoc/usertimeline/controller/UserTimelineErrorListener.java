/*
 * Turns a failed timeline request into a user message, handing it both to the controller's
 * observers and to a Snackbar on the activity's content view. Auth failures are handled
 * differently: they send the user to the login screen and close the activity without notifying the
 * controller.
 */
package com.fenviza.inrestoc.usertimeline.controller;

import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.util.IntentTools;

public class UserTimelineErrorListener implements Response.ErrorListener {

    private UserTimelineController mUserTimelineController = null;
    private HomeScreenActivity     mActivity               = null;

    public UserTimelineErrorListener(UserTimelineController controller, HomeScreenActivity activity) {
        mActivity = activity;
        mUserTimelineController = controller;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // With no activity there is no view or resources to use, so the error is dropped.
        if (mActivity == null) {
            return;
        }
        if (error == null) {
            Snackbar.make(mActivity.findViewById(android.R.id.content), "ERROR !",
                    Snackbar.LENGTH_SHORT).show();
            return;
        }

        String msg = null;
        // A connection failure is recognised either by its type or by a cause whose message
        // contains "failed to connect".
        if(error instanceof NoConnectionError || (error.getCause() != null &&
                error.getCause().getMessage() != null &&
                error.getCause().getMessage().contains("failed to connect"))) {
            msg = mActivity.getResources().getString(R.string.could_not_connect);
        } else if(error instanceof TimeoutError) {
            msg = mActivity.getResources().getString(R.string.time_out_error);
        } else if(error instanceof AuthFailureError) {
            // This branch returns before the controller is notified, so observers never hear about
            // auth failures; the activity is finished after the login screen is started.
            Toast.makeText(mActivity, "Please login again", Toast.LENGTH_SHORT).show();
            IntentTools.startLoginScreen(mActivity);
            mActivity.finish();
            return;
        } else {
            // The cause's message is preferred over the error's own; either one may be null, and
            // that null is what gets passed on.
            msg = error.getCause() != null ? error.getCause().getMessage() : error.getMessage();
        }

        if (null != mUserTimelineController) {
            mUserTimelineController.setErrorResponse(msg);
        }

        Snackbar.make(mActivity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show();
    }

}
