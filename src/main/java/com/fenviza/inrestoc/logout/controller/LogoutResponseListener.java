/*
 * Turns every successful logout reply into the local sign-out and login screen, without reading
 * the response body.
 */
package com.fenviza.inrestoc.logout.controller;

import com.android.volley.Response;

import org.json.JSONObject;

public class LogoutResponseListener implements Response.Listener<JSONObject> {

    /**
     * Called back on success; LogoutController passes itself here.
     */
    ILogoutController controller;

    public LogoutResponseListener(ILogoutController controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(JSONObject response) {
        controller.displayLoginActivity();
    }
}
