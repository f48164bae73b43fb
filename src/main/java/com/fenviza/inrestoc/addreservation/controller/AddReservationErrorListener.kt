package com.fenviza.inrestoc.addreservation.controller

import android.widget.Toast
import com.android.volley.AuthFailureError
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.util.IntentTools

class AddReservationErrorListener
// This is your parent activity context
(// Parent controller that is notified about the status of the server call.
internal var mIAddReservationController: IAddReservationController, internal var mActivity: HomeScreenActivity) : Response.ErrorListener {

    // Connection, timeout and auth failures get their own reaction; any other VolleyError (a server
    // or parse error) also leaves the progress screen through showNoInternetToast.
    override fun onErrorResponse(error: VolleyError) {

        if (error is NoConnectionError) {

            mIAddReservationController.showNoInternetToast()

        } else {

            // A cause whose message contains "failed to connect" is treated as no internet, even
            // when the error is not a NoConnectionError.
            if (error.cause != null && error.cause?.message != null && error
                            .cause!!
                            .message!!
                            .contains("failed to connect")) {

                mIAddReservationController.showNoInternetToast()

                // no internet
            } else if (error is TimeoutError) {

                mIAddReservationController.showNoInternetToast()

            } else if (error is AuthFailureError) {
                // Finishing the activity after starting login takes this screen off the back
                // stack.
                Toast.makeText(mActivity, "Please login again", Toast.LENGTH_SHORT).show()
                IntentTools.startLoginScreen(mActivity)
                mActivity.finish()
            } else {
                mIAddReservationController.showNoInternetToast()
            }
        }
    } //End of onErrorResponse
} //End of the network functionality class
