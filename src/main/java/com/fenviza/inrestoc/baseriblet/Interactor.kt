/*
 * Base interactor, generic over its router type, with a shared handler that turns a Volley error
 * into a short toast message.
 */
package com.fenviza.inrestoc.baseriblet

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.android.volley.AuthFailureError
import com.android.volley.NoConnectionError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.fenviza.inrestoc.R

open class Interactor<R : Router>(open val router: R) {
    open fun handleVolleyErrorResponse(error: VolleyError?, mActivity: FragmentActivity) {
        // Starts from the generic message; the branches below replace it by error type, and a null
        // error keeps it.
        var errorText = mActivity.resources.getString(R.string.something_went_wrong)

        if (error is NoConnectionError) {
            errorText = mActivity.resources.getString(R.string.could_not_connect)
        } else if (error is TimeoutError) {
            errorText = mActivity.resources.getString(R.string.time_out_error)
        } else if (error is AuthFailureError) {
            errorText = mActivity.resources.getString(R.string.session_invalid_error)
        } else if (error?.cause != null) {
            errorText = error.cause?.message
        }
        Toast.makeText(mActivity, errorText, Toast.LENGTH_SHORT).show()
    }
}
