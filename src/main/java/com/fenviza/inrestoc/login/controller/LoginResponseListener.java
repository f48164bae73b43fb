/*
 * Handles a successful login response. It parses the response, then writes the customer's fields
 * to customer_table on the database thread, keyed by phone number. Finally it asks a
 * HomeScreenActivity to reload its values. A field is left out of the row when it is null, empty,
 * the text "null" or, for dates, zero. The user name is stored only when no Facebook access token
 * is current.
 */
package com.fenviza.inrestoc.login.controller;

import android.app.Activity;
import android.content.ContentValues;

import com.android.volley.Response;
import com.facebook.AccessToken;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.database.DatabaseThread;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;

import org.json.JSONObject;

public class LoginResponseListener implements Response.Listener<JSONObject> {

    String userName;
    Activity activity;

    public LoginResponseListener(String userName,Activity activity) {
        this.userName = userName;
        this.activity=activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        final FenviZaJSONParser.LoginResult loginResult = FenviZaJSONParser.parseLoginResponse(response);
        DatabaseThread.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues contentValues = new ContentValues();
                String phno = loginResult.phno;
                // A 10-digit number gets the "91" prefix, so 9876543210 becomes 919876543210. The
                // prefixed value is also the key in the where clause below.
                if (phno != null && phno.length() == 10) {
                    phno = "91" + loginResult.phno;
                }
                if (loginResult.name != null && !loginResult.name.isEmpty() && !loginResult.name.equalsIgnoreCase("null")) {
                    contentValues.put("vCustomerName", loginResult.name);
                }
                if (phno != null && !phno.isEmpty() && !phno.equalsIgnoreCase("null")) {
                    contentValues.put("vPhoneNumber", phno);
                }
                // Dates arrive as boxed numbers; null and 0 both mean the date is absent.
                if (loginResult.bdate != null && loginResult.bdate != 0) {
                    contentValues.put("iBirthdate", loginResult.bdate);
                }
                if (loginResult.adate != null && loginResult.adate != 0) {
                    contentValues.put("iAnniversary", loginResult.adate);
                }
                if (loginResult._id != null && !loginResult._id.isEmpty() && !loginResult._id.equalsIgnoreCase("null")) {
                    contentValues.put("vID", loginResult._id);
                }

                // When logged in through Facebook, no vUserName is written.
                if (AccessToken.getCurrentAccessToken() == null) {
                    if (userName != null) {
                        contentValues.put("vUserName", userName);
                    } else {
                        if (loginResult.mailid != null && !loginResult.mailid.isEmpty() && !loginResult.mailid.equalsIgnoreCase("null")) {
                            // Removes the RestaurantUniqueID prefix that
                            // LoginInteractor.handleLogin adds to the user name it sends. With a
                            // four-character unique id, the first four characters are dropped.
                            loginResult.mailid = loginResult.mailid.substring(FenviZaConstant.RestaurantUniqueID.length());
                            contentValues.put("vUserName", loginResult.mailid);
                        }
                    }
                }
                // Updates the row whose vPhoneNumber matches the normalised number, or inserts a
                // new row.
                DatabaseWrapper.getInstance(activity).insertOrUpdate(
                        "customer_table",
                        contentValues,
                        "vPhoneNumber = ?",
                        new String[]{phno});
            }
        });
        // Runs as soon as the write has been handed to DatabaseThread; nothing here waits for the
        // write to finish.
        if (activity != null && activity instanceof HomeScreenActivity){
            ((HomeScreenActivity)activity).setValuesFromDB();
        }
    }
}
