package com.fenviza.inrestoc.logout.controller

import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.VolleyError
import com.fenviza.inrestoc.fragments.HomeScreenActivity

/**
 * Handles Volley errors from logout.
 */
class LogoutErrorListener(internal var iLogoutController: ILogoutController,internal val mActivity: HomeScreenActivity) : Response.ErrorListener
{
    override fun onErrorResponse(error: VolleyError)
    {
        // On an auth failure the session has ended at the server: local data is wiped as after a
        // logout, then the login screen opens and this activity is finished.
        if (error is AuthFailureError)
        {
            Toast.makeText(mActivity, "Please login again",
                Toast.LENGTH_SHORT).show();
            iLogoutController.displayLoginActivity()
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
