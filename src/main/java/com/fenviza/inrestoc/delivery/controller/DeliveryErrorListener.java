/*
 * Handles a failed delivery order request from the cart screen. The cart's progress indicator is
 * hidden first. On an authentication failure the user is sent to the login screen and the activity
 * is closed. Otherwise a connection or generic error toast is shown, and the place-order and
 * apply-code views are turned back on.
 */
package com.fenviza.inrestoc.delivery.controller;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.MenuCartFragment;
import com.fenviza.inrestoc.util.IntentTools;

public class DeliveryErrorListener implements Response.ErrorListener {

    private HomeScreenActivity activity;

    private MenuCartFragment mfrag;

    public DeliveryErrorListener(MenuCartFragment mfrag, HomeScreenActivity activity) {
        this.mfrag = mfrag;
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        mfrag.dismissProgress();
        // This returns early, so the order buttons are not re-enabled here; the activity is
        // finished right after the login screen is started.
        if (error instanceof AuthFailureError) {
            Toast.makeText(activity, "Please login again", Toast.LENGTH_SHORT).show();
            IntentTools.startLoginScreen(activity);
            activity.finish();
            return;
        }
        // A connection failure is recognised only by the text "failed to connect" in the cause's
        // message. Each link in the chain is null-checked before contains is called.
        if (mfrag.getActivity() != null && error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("failed to connect")) {
            Toast.makeText(mfrag.getActivity(), mfrag.getActivity().getResources().getString(R.string.could_not_connect), Toast.LENGTH_SHORT).show();
        } else if (mfrag != null && mfrag.getActivity() != null) {
            Toast.makeText(mfrag.getActivity(), "ERROR !", Toast.LENGTH_SHORT).show();
        }
        // Skipped when the fragment is detached and getActivity returns null; otherwise the user
        // can retry the order.
        if (mfrag.getActivity() != null) {
            mfrag.getActivity().findViewById(R.id.place_order).setEnabled(true);
            mfrag.getActivity().findViewById(R.id.apply_code).setEnabled(true);
        }

    }


}
