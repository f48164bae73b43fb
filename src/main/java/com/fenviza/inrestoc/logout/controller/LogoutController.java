/*
 * Signs the user out of the host screen in two stages. handleLogout first signs out of Facebook if
 * a token exists, then unregisters FCM, and from that callback sends the server logout. Success
 * reaches displayLoginActivity through LogoutResponseListener. That method wipes the local
 * database, preferences and cached categories off the main thread, then opens the login screen.
 * The failure callbacks only hide the progress dialog and show a snackbar, so local data survives
 * a failed logout.
 */
package com.fenviza.inrestoc.logout.controller;

import android.os.AsyncTask;

import com.android.volley.Request;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.material.snackbar.Snackbar;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fcm.FCMHelper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.util.IntentTools;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public class LogoutController implements ILogoutController {

    /**
     * Host screen: every dialog, snackbar, database call and the final finish() go through it.
     */
    private HomeScreenActivity mActivity;

    public LogoutController(HomeScreenActivity mActivity){
        this.mActivity = mActivity;
    }

    @Override
    public void handleLogout() {

        // Facebook sign-out happens only when a Facebook token exists; other logins skip it.
        if(AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        // The server logout is sent from inside this callback, so it waits for unregisterFcm to
        // report back; the Boolean is never read, so the request goes out whether or not
        // unregistering succeeded.
        FCMHelper.Companion.getInstance().unregisterFcm(mActivity, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean aBoolean) {

                JSONObject requestObj = new JSONObject();
                // The URL has no query parameters and the request body is an empty JSON object.
                String genericRequest = FenviZaConstant.serverURL+"/client/logout";

                FenviZaJsonObjectRequest mRequest = new FenviZaJsonObjectRequest(Request.Method.GET, genericRequest, requestObj,
                        new LogoutResponseListener(LogoutController.this),new LogoutErrorListener(LogoutController.this, mActivity));

                FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(mRequest);

                // Function1 must return Unit, and null is accepted from Java.
                return null;
            }
        });
    }

    /**
     * Dropping and then recreating leaves each table present but empty for the next user;
     * createTables has to follow dropTables so the database is not left without tables.
     */
    private void clearDBFields(){
        DatabaseWrapper.getInstance(mActivity).dropTables();
        DatabaseWrapper.getInstance(mActivity).createTables();
    }

    @Override
    public void dismissLogoutProgressDialog() {
        // Failure path: it hides the dialog and shows an error, and clears no local data.
        mActivity.dismissLogoutProgressDialog();
        Snackbar.make(mActivity.findViewById(android.R.id.content), "Error in logging out!",  Snackbar.LENGTH_LONG).show();

    }

    @Override
    public void displayLoginActivity() {

        // The clearing work runs on a background thread because it touches the database and
        // preferences; the screen change waits for onPostExecute.
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                clearDBFields();
                // Session, cached category and coupon JSON, user name and charge settings are
                // reset to null so nothing carries over to the next login.
                FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
                FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.CATEGORY_JSON, null);
                FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.B2C_CATEGORY_JSON, null);
                FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.COUPON_RESPONSE, null);
                FenviZaApplication.getInstance().setSharedPreferenceItem("fbusername", null);
                FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.MDA_COST, null);
                FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE, null);
                FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.DELIVERY_THRESHOLD, null);
                // Counters and flags go back to 0 or false, undoing, for example, the
                // IS_BILLING_DETAILS_FETCHED flag that RestroConfigListener sets to true.
                FenviZaApplication.getInstance().setSharedPreferenceInt("mdaApplyOn", 0);
                FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.MDA_CHECK, false);
                FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.DC_CHECK, false);
                FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.IS_BILLING_DETAILS_FETCHED, false);
                FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.IS_TABLE_LIST_FETCHED, false);

                // The in-memory category data on the application object is nulled as well, not
                // just its stored JSON.
                FenviZaApplication.getInstance().setB2CCategoryData(null);
                FenviZaApplication.getInstance().setCategoryData(null);
                // FCM_ID and LAST_KNOWN_CITY are set to an empty string instead of null, and the
                // saved server time goes back to 0.
                FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.FCM_ID, "");
                FenviZaApplication.getInstance().saveServerTime(0L);
                FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.LAST_KNOWN_CITY,"");

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after all clearing is done. finish() closes the home
                // screen, so Back cannot return to it.
                mActivity.dismissLogoutProgressDialog();
                IntentTools.startLoginScreen(mActivity);
                mActivity.finish();
            }
        };
        asyncTask.execute();
    }

    @Override
    public void showNoInternetToast() {
        // Like the failure path, this hides the dialog and leaves local data untouched; only the
        // message differs.
        mActivity.dismissLogoutProgressDialog();
        Snackbar.make(mActivity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();

    }
}
