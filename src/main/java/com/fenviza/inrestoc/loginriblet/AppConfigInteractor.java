/*
 * Loads the B2C app configuration for the default restaurant and reports back through Callback.
 * getAppConfig makes a network request only when the application has no cached config with
 * restaurant names and a "connect.sid" preference is set. In every other case it calls
 * onConfigReceived at once. A successful response is parsed and cached on the application object
 * before the callback runs. Errors map to networkError or otherError.
 */
package com.fenviza.inrestoc.loginriblet;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;

import org.json.JSONObject;

public class AppConfigInteractor {
    private Callback mCallback;
    /**
     * Path and query key; the restaurant id is appended to it.
     */
    private static String GET_CONFIG = "/admin/getb2cappconfig?restid=";

    AppConfigInteractor(Callback callback) {
        mCallback = callback;
    }

    public void getAppConfig() {
        FenviZaJSONParser.B2CconfigResults b2CconfigResults = FenviZaApplication.getInstance().getB2cCategoryResult();
        // If the config is missing and there is no session, this still reports onConfigReceived
        // without loading anything.
        if ((b2CconfigResults == null || b2CconfigResults.restNames == null) && FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid") != null)
            getB2cAppConfig();
        else
            mCallback.onConfigReceived();
    }

    public void getB2cAppConfig() {
        // Full URL: server URL, then this path, then DefaultRestaurantID as the restid value.
        String reqUrl = FenviZaConstant.serverURL + GET_CONFIG + FenviZaConstant.DefaultRestaurantID;

        FenviZaJsonObjectRequest jsonObjectRequest = new FenviZaJsonObjectRequest(Request.Method.GET, reqUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        FenviZaJSONParser.B2CconfigResults b2CconfigResults = FenviZaJSONParser.parseB2CconfigResults(
                                response.toString());
                        // The cache is filled before onConfigReceived, so callers can read it from
                        // the application object inside that callback.
                        FenviZaApplication.getInstance().setB2CCategoryData(b2CconfigResults);
                        mCallback.onConfigReceived();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When the callback has lost its context, the error is dropped and no callback
                // fires.
                if(mCallback.getContext() == null)
                    return;
                if (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("failed to connect")) {
                    mCallback.networkError();
                } else {
                    mCallback.otherError();
                }
            }
        });
        FenviZaNetworkReqManager.getInstance(mCallback.getContext()).sendRequest(jsonObjectRequest);
    }

    /**
     * Besides onConfigReceived, the interactor calls getContext, networkError and otherError,
     * inherited from BaseCallback.
     */
    interface Callback extends BaseCallback {
        void onConfigReceived();
    }
}
