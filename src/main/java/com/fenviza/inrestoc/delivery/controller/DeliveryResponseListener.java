/*
 * Handles a reply to a delivery order that Volley counts as successful. A "status" of "704" is
 * treated as a failure: progress is hidden, a generic error is shown and the order buttons are
 * re-enabled. Any other status passes the reply's orderId, with the showToast flag given at
 * construction, to the fragment's successResponse.
 */
package com.fenviza.inrestoc.delivery.controller;

import android.widget.Toast;

import com.android.volley.Response;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.MenuCartFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryResponseListener implements Response.Listener<JSONObject> {

    MenuCartFragment menuCartFragment;
    private boolean showToast;

    public DeliveryResponseListener(MenuCartFragment menuCartFragment, boolean showToast) {
        this.menuCartFragment = menuCartFragment;
        this.showToast = showToast;
    }

    @Override
    public void onResponse(JSONObject response) {

        try {

            // getString throws JSONException when "status" is absent. That is caught below and
            // only logged, so neither branch runs and progress is not dismissed.
            if (response.getString("status").equals("704")) {
               menuCartFragment.dismissProgress();
                if (menuCartFragment != null && menuCartFragment.getActivity() != null)
                    Toast.makeText(menuCartFragment.getActivity(), "ERROR !", Toast.LENGTH_SHORT).show();

                if (menuCartFragment.getActivity() != null) {
                    menuCartFragment.getActivity().findViewById(R.id.place_order).setEnabled(true);
                    menuCartFragment.getActivity().findViewById(R.id.apply_code).setEnabled(true);
                }
            } else {
                // optString does not throw when orderId is missing, so successResponse is still
                // called.
                String orderId = response.optString("orderId");
                menuCartFragment.successResponse(orderId, showToast);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
