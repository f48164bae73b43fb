/*
 * Turns a failed profile request into feedback for the user. No-connection errors and timeouts map
 * to string resources. Other errors use the cause's message, or the error's own text. The message
 * goes to the controller's setErrorResponse and is also shown in a toast. An auth failure instead
 * opens the login screen and finishes the activity, without telling the controller.
 */
package com.fenviza.inrestoc.userprofile.controller

import android.widget.Toast
import com.android.volley.AuthFailureError
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.util.IntentTools

class UserProfileErrorListener(activity: HomeScreenActivity,
                               controller: IUserProfileController)
    : Response.ErrorListener {

    val mIUserProfileController: IUserProfileController = controller
    val mActivity: HomeScreenActivity = activity

    override fun onErrorResponse(error: VolleyError?) {


        val errorResponse = if (error is NoConnectionError) {
            mActivity.resources.getString(R.string.could_not_connect)
        } else if (error?.cause?.message != null && error.cause!!.message!!.contains("failed to connect")) {
            val errorResponse =mActivity.resources.getString(R.string.could_not_connect)
            mIUserProfileController.setErrorResponse(errorResponse)
            Toast.makeText(mActivity, errorResponse, Toast.LENGTH_SHORT).show()
            return
        } else if (error is TimeoutError) {
            mActivity.resources.getString(R.string.time_out_error)
        } else if (error is AuthFailureError) {
            Toast.makeText(mActivity,"Please login again",Toast.LENGTH_SHORT).show()
            IntentTools.startLoginScreen(mActivity)
            mActivity.finish()
            return
        } else {
            // If error is null, this yields an empty string.
            error?.cause?.message ?: error?.toString() ?: ""
        }

        mIUserProfileController.setErrorResponse(errorResponse)
        Toast.makeText(mActivity, errorResponse, Toast.LENGTH_SHORT).show()
    }
}
