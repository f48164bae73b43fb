/*
 * Handles failed category requests by reacting to the Volley error on the home screen activity. An
 * auth failure shows a login prompt, opens the login screen and finishes the activity. A cause
 * whose message mentions a failed connection shows a could-not-connect toast and returns.
 * Otherwise the localized message, if there is one, is logged.
 */
package com.fenviza.inrestoc.feedback.listener

import android.util.Log
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.VolleyError
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.util.IntentTools

class UserCategoryErrorListener : Response.ErrorListener {
    internal var mActivity: HomeScreenActivity

    constructor(mActivity: HomeScreenActivity) {
        this.mActivity = mActivity
    }

    override fun onErrorResponse(error: VolleyError?) {
        if (error is AuthFailureError) {
            Toast.makeText(mActivity, "Please login again", Toast.LENGTH_SHORT).show()
            IntentTools.startLoginScreen(mActivity)
            mActivity.finish()
        }

        // The cause is checked even after the auth-failure branch, because that branch does not
        // return.
        val cause = error!!.cause
        if (cause != null) {
            val err = cause.message
            if (err != null && err.contains("failed to connect")) {
                Toast.makeText(mActivity, mActivity.resources.getString(R.string.could_not_connect), Toast.LENGTH_SHORT).show()
                return
            }
        }
        if (error.localizedMessage != null) Log.e("", error.localizedMessage.toString())
    }
}
