/*
 * Reports a failed password-reset request on the forgot-password screen. The stored "connect.sid"
 * preference is cleared first. A could-not-connect snackbar is shown when the cause message
 * contains "failed to connect"; any other failure is reported as an unknown email address.
 */
package com.fenviza.inrestoc.forgotpassword.controller;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.forgotpassword.view.ForgotPasswordActivity;

public class ForgotPasswordErrorListener implements Response.ErrorListener {

    ForgotPasswordActivity activity;

    public ForgotPasswordErrorListener(ForgotPasswordActivity forgotPasswordActivity) {
        this.activity = forgotPasswordActivity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Runs on every error, before either message is chosen.
        FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);

        // Matched on the cause's message text. The submit button is re-enabled on this branch too.
        if (activity != null && error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage()
                .contains("failed to connect")) {

            Snackbar.make(activity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
            activity.handleError();

        }else{
            // Every other failure lands here, including server errors and timeouts, and they are
            // all shown as an unknown email.
            Snackbar.make(activity.findViewById(android.R.id.content), "Email ID doesnt exist.", Snackbar.LENGTH_SHORT).show();
            activity.handleError();
        }
    }

}
