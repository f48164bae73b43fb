/*
 * Performs a user name and password login and caches the returned customer profile. handleLogin
 * saves the user name, clears the stored password and sends a JSON body whose user name carries
 * the RestaurantUniqueID prefix. On success, onServerResponse queues a customer_table insert or
 * update on DatabaseThread, then reports onLoginSuccess without waiting for that write. On error,
 * onError clears "connect.sid" and reports onErrorReceived, followed by either networkError or
 * invalidLogin. Every callback goes through mCallback, whose getContext also supplies the request
 * manager and database.
 */
package com.fenviza.inrestoc.loginriblet;

import android.content.ContentValues;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.database.DatabaseThread;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInteractor {

    private Callback mCallback;

    LoginInteractor(Callback callback){
        mCallback = callback;
    }

    /**
     * Callback order: onErrorReceived first, then the session is cleared, then the specific error
     * is reported.
     */
    private void onError(VolleyError error) {
        // With no context, nothing happens at all, including clearing the session.
        if(mCallback.getContext() == null)
            return;
        mCallback.onErrorReceived();
        FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
        if (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("failed to connect")) {
            mCallback.networkError();
        } else {
            Log.e("onErrorResponse", error.toString());
            mCallback.invalidLogin();
        }
    }

    /**
     * Uses the same field rules as LoginResponseListener, but stores the user name whether or not
     * a Facebook token exists.
     */
    private void onServerResponse(final FenviZaJSONParser.LoginResult loginResult, final String userName) {
        DatabaseThread.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues contentValues = new ContentValues();
                String phno = loginResult.phno;
                // A 10-digit number gets "91" in front, so 9876543210 becomes 919876543210; that
                // value is also the row key.
                if (phno != null && phno.length() == 10) {
                    phno = "91" + loginResult.phno;
                }
                if (loginResult.name != null && !loginResult.name.isEmpty() && !loginResult.name.equalsIgnoreCase("null")) {
                    contentValues.put("vCustomerName", loginResult.name);
                }
                if (phno != null && !phno.isEmpty() && !phno.equalsIgnoreCase("null")) {
                    contentValues.put("vPhoneNumber", phno);
                }
                if (loginResult.bdate != null && loginResult.bdate != 0) {
                    contentValues.put("iBirthdate", loginResult.bdate);
                }
                if (loginResult.adate != null && loginResult.adate != 0) {
                    contentValues.put("iAnniversary", loginResult.adate);
                }
                if (loginResult._id != null && !loginResult._id.isEmpty() && !loginResult._id.equalsIgnoreCase("null")) {
                    contentValues.put("vID", loginResult._id);
                }

                // The name the user typed is preferred. Otherwise mailid is used after removing
                // the RestaurantUniqueID prefix added in handleLogin.
                if (userName != null) {
                    contentValues.put("vUserName", userName);
                } else {
                    if (loginResult.mailid != null && !loginResult.mailid.isEmpty() && !loginResult.mailid.equalsIgnoreCase("null")) {
                        loginResult.mailid = loginResult.mailid.substring(FenviZaConstant.RestaurantUniqueID.length());
                        contentValues.put("vUserName", loginResult.mailid);
                    }
                }

                // mCallback.getContext() is read on the database thread, when the task runs.
                DatabaseWrapper.getInstance(mCallback.getContext()).insertOrUpdate(
                        "customer_table",
                        contentValues,
                        "vPhoneNumber = ?",
                        new String[]{phno});
            }
        });
        // Runs right after the write is queued, so the callback can fire before customer_table is
        // updated.
        onSuccess();
    }

    private void onSuccess() {
        mCallback.onLoginSuccess();
    }

    public void handleLogin(final String username, String password) {
        // The user name is saved before the request is sent and stays saved even if login fails;
        // the stored password is cleared.
        FenviZaApplication.getInstance().setSharedPreferenceItem("username", username);
        FenviZaApplication.getInstance().setSharedPreferenceItem("password", null);
        JSONObject jsonObject = new JSONObject();
        try {
            // The server expects the user name prefixed with the restaurant's unique id. The
            // mailid handling in onServerResponse removes that prefix again.
            jsonObject.put("username", FenviZaConstant.RestaurantUniqueID + username);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            // If JSONException is thrown, the request still goes out with whatever fields were
            // added.
            e.printStackTrace();
        }
        String url = FenviZaConstant.serverURL + "/client";

        FenviZaJsonObjectRequest jsonObjReq = new FenviZaJsonObjectRequest(url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                final FenviZaJSONParser.LoginResult loginResult = FenviZaJSONParser.parseLoginResponse(response);
                onServerResponse(loginResult, username);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onError(error);
            }
        });
        FenviZaNetworkReqManager.getInstance(mCallback.getContext()).sendRequest(jsonObjReq);
    }

    interface Callback extends BaseCallback {
        void onErrorReceived();
        void invalidLogin();
        void onLoginSuccess();
    }
}
