package com.fenviza.inrestoc.logout.controller

import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.VolleyError
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.util.IntentTools

/**
 * Handles Volley errors from logout.
 */
class LogoutErrorListener(internal var iLogoutController: ILogoutController,internal val mActivity: HomeScreenActivity) : Response.ErrorListener
{
    override fun onErrorResponse(error: VolleyError)
    {
        // On an auth failure the user goes to the login screen and this activity is finished.
        if (error is AuthFailureError)
        {
            Toast.makeText(mActivity, "Please login again",
                Toast.LENGTH_SHORT).show();
            IntentTools.startLoginScreen(mActivity)
            mActivity.finish()
        }
        else if(error.cause != null && error.cause?.message?.contains("failed to connect") == true)
        {
            iLogoutController.showNoInternetToast()

        }
        else
        {
            iLogoutController.dismissLogoutProgressDialog()
        }
    }
}
