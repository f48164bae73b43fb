/*
 * Maps Volley failures of both the list fetch and the cancel request to a user-facing message. The
 * message is reported to the controller's setErrorResponse and shown in a Snackbar. An auth
 * failure also opens the login screen and finishes the activity.
 */
package com.fenviza.inrestoc.futurereservation.controller;

import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.util.IntentTools;

public class FutureReservationErrorListener implements Response.ErrorListener
{
    private HomeScreenActivity mActivity;
    private FutureReservationController mFutureReservationController;

    public FutureReservationErrorListener(FutureReservationController Itf, HomeScreenActivity context)
    {
        mActivity                   = context;
        mFutureReservationController = Itf;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // A null error shows only a generic Snackbar, and the controller is not told.
        if( null == mActivity || null == error)
        {
            Snackbar.make(mActivity.findViewById(android.R.id.content), "ERROR !", Snackbar.LENGTH_SHORT).show();
            return;
        }

        // The could-not-connect text is the default. The checks run in order and the first match
        // wins. For example, a TimeoutError whose cause message contains "failed to connect" gets
        // the connect text, not the time-out text. Any other error keeps the default if it has no
        // cause, or shows its cause's message if it has one.
        String msg = mActivity.getResources().getString(R.string.could_not_connect);
        if( error instanceof NoConnectionError )
            msg = mActivity.getResources().getString(R.string.could_not_connect);
        else
        if(error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("failed to connect") )
            msg = mActivity.getResources().getString(R.string.could_not_connect);
        else
        if(error instanceof TimeoutError )
            msg = mActivity.getResources().getString(R.string.time_out_error);
        else
        if(error instanceof AuthFailureError )
        {
            // After finish, the message is still reported to the controller and shown in a
            // Snackbar on the finishing activity.
            msg = mActivity.getResources().getString(R.string.session_invalid_error);
            Toast.makeText(mActivity, "Please login again", Toast.LENGTH_SHORT).show();
            IntentTools.startLoginScreen(mActivity);
            mActivity.finish();
        }
        else
        if(error.getCause() != null)
            msg = error.getCause().getMessage();

        if( null != mFutureReservationController)
            mFutureReservationController.setErrorResponse( msg );

        Snackbar.make(mActivity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show();
    }
}
