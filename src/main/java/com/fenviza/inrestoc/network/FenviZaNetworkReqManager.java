package com.fenviza.inrestoc.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's single Volley queue. It is built on the application context, so any context may be
 * passed in.
 */
public class FenviZaNetworkReqManager {
    private static FenviZaNetworkReqManager sInstance;
    private final RequestQueue mRequestQueue;

    private FenviZaNetworkReqManager(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized FenviZaNetworkReqManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FenviZaNetworkReqManager(context);
        }
        return sInstance;
    }

    public void sendRequest(Request<?> request) {
        mRequestQueue.add(request);
    }
}
