/*
 * Sends OTP requests, OTP verification and account registration to the server as JSON requests
 * through the app's Volley request manager, and saves customer details to the local database.
 * Results go back through Callback. Each error listener treats a cause message containing "failed
 * to connect" as a network error and stops there. HTTP 401 maps to alreadyRegistered, and anything
 * else maps to a generic error callback. Phone numbers are sent with a "91" prefix and country
 * code "91". Most responses clear the stored "connect.sid" session unless a Facebook access token
 * exists, which keeps the Facebook flow resumable.
 */
package com.fenviza.inrestoc.loginriblet;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.database.DatabaseThread;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.smsretriever.AppSignatureHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistrationInteractor{

    /**
     * getContext and networkError, called below but not declared here, come from BaseCallback.
     */
    interface Callback extends BaseCallback {
        void onRegistrationError();
        void alreadyRegistered();
        void otpServerError();
        void onOtpReceived(String OTP);
        void onOtpVerificationSuccess(String phoneNo);
        void registerError();
        void onOtpRequested();
        void registerOtpReceiver();
        void otpExpired(String message);
        void onAccountCreated();

    }

    private Callback mCallback;
    /**
     * Paths are appended to FenviZaConstant.serverURL to form the request URL.
     */
    private static final String API_GET_OTP = "/client/generateOTP";
    private static final String API_CREATE_ACCOUNT = "/client/register";

    UserRegistrationInteractor(Callback callback){
        mCallback = callback;
    }

    /**
     * Requests an OTP for the number. On success the OTP receiver is registered before the
     * presenter shows the verify screen.
     */
    public void getAuthCodeFromServer(String userName, String contactNo){
        final JSONObject payload = new JSONObject();
        try {
            payload.put("name", userName);
            // No existing prefix is checked; for example, "9876543210" is sent as "919876543210".
            payload.put("phonenumber", "91" + contactNo);
            payload.put("country_code", "91");
            payload.put("rest_id", FenviZaConstant.DefaultRestaurantID);
            AppSignatureHelper appSignatureHelper = new AppSignatureHelper(FenviZaApplication.getInstance());
            // The first app signature hash goes into the request; the SMS Retriever API needs this
            // hash in the SMS to deliver it to the app.
            payload.put("hash", appSignatureHelper.getAppSignatures().get(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestURL = FenviZaConstant.serverURL + API_GET_OTP;
        FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(requestURL, payload,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        FenviZaJSONParser.CommonResult result = FenviZaJSONParser.parseAuthResponse(response);
                        // The session is cleared only outside the Facebook flow, because onCreate
                        // needs it there to resume the phone-number step.
                        if(AccessToken.getCurrentAccessToken() == null) {
                            FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
                        }
                        // A result code of 1 means the OTP was sent; any other code is treated as
                        // a server error.
                        if(result.mResultCode == 1){
                            registerOtpListener();
                            mCallback.onOtpRequested();
                        } else {
                            // Both callbacks are called: one re-enables the register button and
                            // the other shows the OTP error.
                            mCallback.onRegistrationError();
                            mCallback.otpServerError();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Called before the error is classified, so the register button is
                        // re-enabled on every failure.
                        mCallback.onRegistrationError();
                        if(error.getCause() != null && error.getCause().getMessage() != null
                                && error.getCause().getMessage().contains("failed to connect")) {
                            mCallback.networkError();
                            // This early return also skips the session clearing at the end of the
                            // listener.
                            return;
                        }
                        NetworkResponse responseObj = error.networkResponse;
                        // A 401 status means the number is already registered.
                        if (responseObj != null && responseObj.statusCode == 401) {
                            mCallback.alreadyRegistered();
                        }else {
                            Log.e("onErrorResponse", error.toString());
                            mCallback.otpServerError();
                        }
                        if(AccessToken.getCurrentAccessToken() == null)
                            FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
                    }
                });
        FenviZaNetworkReqManager.getInstance(mCallback.getContext()).sendRequest(request);
    }

    public void registerAccount(String userName, String password, String phoneNo, String customerName){
        if(!TextUtils.isEmpty(userName))
            userName = userName.trim();
        // The details are written locally before the request is sent, whatever the server later
        // answers.
        storeCustomerDataToDB(userName, customerName, phoneNo);
        JSONObject payload = new JSONObject();
        FenviZaApplication.getInstance().setSharedPreferenceItem("username", userName);
        FenviZaApplication.getInstance().setSharedPreferenceItem("password", null);
        try {
            // The server username is the restaurant's unique ID followed by the trimmed username;
            // the local username preference keeps it without the prefix.
            payload.put("username", FenviZaConstant.RestaurantUniqueID + userName);
            payload.put("password", password);
            payload.put("phno", "91" + phoneNo);
            payload.put("country_code", "91");
            payload.put("customername", customerName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestURL = FenviZaConstant.serverURL + API_CREATE_ACCOUNT;
        FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(requestURL, payload, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any successful response counts as account creation; the body is not parsed.
                mCallback.onAccountCreated();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error.getCause() != null && error.getCause().getMessage() != null
                        && error.getCause().getMessage().contains("failed to connect")) {
                    mCallback.networkError();
                    return;
                }
                NetworkResponse responseObj = error.networkResponse;
                if (responseObj != null && responseObj.statusCode == 401) {
                    mCallback.alreadyRegistered();
                }else {
                    Log.e("onErrorResponse", error.toString());
                    mCallback.registerError();
                }
                // Unlike the other listeners, this one clears the session on every non-network
                // failure, whether or not a Facebook token exists.
                FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
            }
        });
        FenviZaNetworkReqManager.getInstance(mCallback.getContext()).sendRequest(request);
    }

    public void registerOtpListener() {
        // Passes the request through the callback, which the presenter forwards to the View to
        // register the SMS receiver.
        mCallback.registerOtpReceiver();
    }

    /**
     * Saves the customer details on the database thread, prefixing a 10-digit phone number
     * with the country code.
     */
    public void storeCustomerDataToDB(final String username, final String name, final String phoneNo) {
        // The write runs on the database thread, so the method returns before the row exists.
        // Callers such as the presenter go on to account creation without waiting.
        DatabaseThread.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues saveValue = new ContentValues();
                saveValue.put("vUserName", username);
                saveValue.put("vCustomerName", name);
                String formatedPhoneNo = phoneNo;
                // Only 10-digit input gets the prefix: "9876543210" becomes "919876543210", while
                // "919876543210" is stored unchanged.
                if(formatedPhoneNo.length() == 10) {
                    formatedPhoneNo = "91" + phoneNo;
                }
                saveValue.put("vPhoneNumber", formatedPhoneNo);
                DatabaseWrapper databaseWrapper = DatabaseWrapper.getInstance(mCallback.getContext());
                databaseWrapper.insertorreplace("customer_table", formatedPhoneNo, saveValue);
            }
        });
    }

    /**
     * phoneNo is final because the listener captures it and passes the unprefixed number to
     * onOtpVerificationSuccess.
     */
    public void verifyOTP(String OTP, final String phoneNo){
        final JSONObject payload = new JSONObject();
        try {
            payload.put("otp", OTP);
            payload.put("rest_id", FenviZaConstant.DefaultRestaurantID);
            payload.put("phonenumber", "91" + phoneNo);
            payload.put("country_code", "91");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestURL = FenviZaConstant.serverURL + "/client/verifyOTP";
        FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(requestURL, payload, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The session is cleared before the result is parsed, on both the success and
                // failure codes.
                if(AccessToken.getCurrentAccessToken() == null) {
                    FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
                }
                FenviZaJSONParser.CommonResult result = FenviZaJSONParser.parseAuthResponse(response);
                // Code 1 reports success and code 0 reports the server's message as an expired or
                // failed OTP. Any other code produces no callback.
                if(result.mResultCode == 1){
                    mCallback.onOtpVerificationSuccess(phoneNo);
                } else if(result.mResultCode == 0){
                    // Inform the user of otp verification failure.
                    mCallback.otpExpired(result.mClientMessage);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error.getCause() != null && error.getCause().getMessage() != null
                        && error.getCause().getMessage().contains("failed to connect")) {
                    mCallback.networkError();
                    return;
                }
                NetworkResponse responseObj = error.networkResponse;
                // A 401 status is reported as alreadyRegistered here as well, and any other
                // failure as an OTP server error.
                if (responseObj != null && responseObj.statusCode == 401) {
                    mCallback.alreadyRegistered();
                } else {
                    Log.e("onErrorResponse", error.toString());
                    mCallback.otpServerError();
                }
                if(AccessToken.getCurrentAccessToken() == null)
                    FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
            }
        });
        FenviZaNetworkReqManager.getInstance(mCallback.getContext()).sendRequest(request);
    }
}
