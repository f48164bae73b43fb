/*
 * Volley JSON-object request with the same session handling as the array request: caching is off,
 * each call sends a fixed User-Agent, the stored session cookie and the stored push token, and the
 * first Set-Cookie response header is saved for later calls. A fixed retry policy replaces
 * whatever policy is set.
 */
package com.fenviza.inrestoc.network;

import androidx.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FenviZaJsonObjectRequest extends JsonObjectRequest {
    public FenviZaJsonObjectRequest(int method, String url, @Nullable JSONObject jsonRequest,
                                  Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)  {
        super(method, url, jsonRequest, listener, errorListener);
        // Caching is turned off so each call reaches the server.
        setShouldCache(false);
    }

    public FenviZaJsonObjectRequest(String url, @Nullable JSONObject jsonRequest,
                                    Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)  {
        // JsonObjectRequest picks GET for a null body and POST otherwise.
        super(url, jsonRequest, listener, errorListener);
        setShouldCache(false);
    }

    /**
     * Passing some request headers
     * */
    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", "orderAppAgent");
        // The cookie sent is the one stored by parseNetworkResponse under connect.sid.
        headers.put("Cookie", FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid"));
        headers.put("gcm_id", FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.FCM_ID));
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Saves the cookie only while none is stored; after the first save, new Set-Cookie headers
        // are ignored.
        if (FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid") == null) {
            String cookie = response.headers.get("Set-Cookie");
            FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", cookie);
        }
        return super.parseNetworkResponse(response);
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // Ignores the policy passed in and always uses a 0 ms initial timeout, one retry and a
        // backoff multiplier of 1.0.
        return super.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
    }
}
