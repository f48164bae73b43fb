/*
 * Applies a coupon for MenuCartFragment in two steps. A background database read fetches the
 * stored phone number. Then the UI-thread callback builds a JSON body with the restaurant id,
 * coupon code and that number, and queues it on the shared request manager. Success goes to
 * ApplyCouponResponseListener and failure to ApplyCouponErrorListener, which reads the fragment
 * and the invalidateAdapter flag back from this task.
 */
package com.fenviza.inrestoc.fragments;

import android.database.Cursor;
import android.os.AsyncTask;

import com.fenviza.inrestoc.cart.view.ApplyCouponResponseListener;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the customer's phone number in the background, then sends the coupon code to the server.
 */
class ApplyCouponTask extends AsyncTask<Void, Void, String> {
    final MenuCartFragment fragment;
    final String couponCode;
    /**
     * Handed to the response listener and read by ApplyCouponErrorListener to decide whether the
     * coupon-code adapter is refreshed after an error.
     */
    final boolean invalidateAdapter;

    ApplyCouponTask(MenuCartFragment fragment, String couponCode, boolean invalidateAdapter) {
        this.fragment = fragment;
        this.couponCode = couponCode;
        this.invalidateAdapter = invalidateAdapter;
    }
    @Override
    protected String doInBackground(Void... voids) {
        // Queries every row and column of customer_table; only the first row's vPhoneNumber is
        // used.
        Cursor cursor = DatabaseWrapper.getInstance(fragment.getActivity()).query("customer_table", null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String phoneNum = cursor.getString(cursor.getColumnIndex("vPhoneNumber"));
            cursor.close();
            return phoneNum;
        }
        // Reached when the table is empty, so the cursor is still closed and null is returned as
        // the phone number.
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String phoneNum) {
        String url = FenviZaConstant.serverURL + "/client/applyCoupon";
        JSONObject params = new JSONObject();
        try {
            params.put("resId", FenviZaConstant.RestaurantID);
            params.put("cc", couponCode);
            // phoneNum is null when no customer row exists; JSONObject.put with a null value
            // removes the key, so the body then carries only resId and cc.
            params.put("userphone", phoneNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FenviZaJsonObjectRequest jsonObjectRequest = new FenviZaJsonObjectRequest(
                url, params, new ApplyCouponResponseListener(fragment, invalidateAdapter), new ApplyCouponErrorListener(this));
        // Runs on the UI thread after doInBackground; the request is sent asynchronously and one
        // of the two listeners is called later.
        FenviZaNetworkReqManager.getInstance(fragment.getActivity()).sendRequest(jsonObjectRequest);
    }
}
