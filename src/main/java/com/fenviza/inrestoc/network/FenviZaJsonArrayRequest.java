/*
 * Volley JSON-array request that disables response caching, sends a fixed User-Agent plus a stored
 * session cookie and push token as headers, and stores the server's Set-Cookie value the first
 * time none is saved. It also replaces any retry policy given to it with a fixed one.
 */
package com.fenviza.inrestoc.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonArrayRequest;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class FenviZaJsonArrayRequest extends JsonArrayRequest {
    public FenviZaJsonArrayRequest(int method, String url, JSONArray jsonRequest,
                                  Response.Listener<JSONArray> listener, Response.ErrorListener errorListener)  {
        super(method, url, jsonRequest, listener, errorListener);
        // Caching is turned off so each call goes to the server.
        setShouldCache(false);
    }

    public FenviZaJsonArrayRequest(String url, JSONArray jsonRequest,
                                   Response.Listener<JSONArray> listener, Response.ErrorListener errorListener)  {
        // Picks GET when there is no body and POST when there is one, so a null array means a
        // plain fetch.
        super(jsonRequest == null ? Request.Method.GET : Request.Method.POST, url, jsonRequest, listener, errorListener);
        setShouldCache(false);
    }

    /**
     * Passing some request headers
     * */
    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", "orderAppAgent");
        // Both values come from shared preferences; the cookie is the one saved by
        // parseNetworkResponse.
        headers.put("Cookie", FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid"));
        headers.put("gcm_id", FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.FCM_ID));
        return headers;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        // The cookie is saved only while none is stored, so later Set-Cookie headers never replace
        // it.
        if (FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid") == null) {
            String cookie = response.headers.get("Set-Cookie");
            FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", cookie);
            return super.parseNetworkResponse(response);
        } else
            return super.parseNetworkResponse(response);
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // The caller's policy is discarded; every request gets a 0 ms initial timeout, one retry
        // and a backoff multiplier of 1.0.
        return super.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }
}
