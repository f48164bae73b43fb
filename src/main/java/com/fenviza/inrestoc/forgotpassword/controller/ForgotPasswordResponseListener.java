/*
 * On any successful reply to the forgot-password request, the activity switches to its thank-you
 * view and the stored "connect.sid" preference is cleared; the reply body is not read.
 */
package com.fenviza.inrestoc.forgotpassword.controller;

import com.android.volley.Response;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.forgotpassword.view.ForgotPasswordActivity;

import org.json.JSONObject;

public class ForgotPasswordResponseListener implements Response.Listener<JSONObject> {
    ForgotPasswordActivity activity;
    public ForgotPasswordResponseListener(ForgotPasswordActivity forgotPasswordActivity) {
        this.activity = forgotPasswordActivity;
    }

    @Override
    public void onResponse(JSONObject response) {
        activity.displayThankYou();
        FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
    }
}
