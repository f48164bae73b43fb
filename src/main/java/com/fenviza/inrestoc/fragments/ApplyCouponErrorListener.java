/*
 * Handles a failed coupon-apply request sent by ApplyCouponTask. An authentication failure sends
 * the user to the login screen and finishes the home activity. Any other error shows a snackbar,
 * clears the fragment's progress indicator and, when the task asked for it, refreshes the
 * coupon-code adapter.
 */
package com.fenviza.inrestoc.fragments;

import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.fenviza.inrestoc.util.IntentTools;

class ApplyCouponErrorListener implements Response.ErrorListener {
    final ApplyCouponTask task;

    ApplyCouponErrorListener(ApplyCouponTask task) {
        this.task = task;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // On an auth failure the method returns here, so the snackbar, progress dismissal and
        // adapter refresh below run only for other errors.
        if (error instanceof AuthFailureError) {
            Toast.makeText(((HomeScreenActivity) task.fragment.getActivity()),
                    "Please login again", Toast.LENGTH_SHORT).show();
            IntentTools.startLoginScreen(((HomeScreenActivity) task.fragment.getActivity()));
            ((HomeScreenActivity) task.fragment.getActivity()).finish();
            return;
        }
        Snackbar.make(task.fragment.getActivity().findViewById(android.R.id.content),
                "Error in applying offer!", Snackbar.LENGTH_SHORT).show();
        task.fragment.dismissProgress();
        if (task.invalidateAdapter) {
            task.fragment.invalidateCouponCodeAdapter();
        }
    }
}
