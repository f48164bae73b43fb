/*
 * Turns a failed network request into a message for the user. Known Volley error types map to
 * string resources. An authentication failure instead sends the user to the login screen and
 * finishes the activity, with no further message. Other messages go to whichever target this
 * instance holds, either the controller or the genie UI, and are then shown as a toast.
 */
package com.fenviza.inrestoc.buzzmanager.controller;

import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.buzzmanager.view.IBuzzGenieUI;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.util.IntentTools;

public class BuzzWaiterErrorListener implements Response.ErrorListener {
    
    private HomeScreenActivity mActivity;
    private BuzzWaiterController mController;
    private IBuzzGenieUI iBuzzGenieUI;
    public BuzzWaiterErrorListener(HomeScreenActivity mActivity,BuzzWaiterController mController){
        this.mActivity = mActivity;
        this.mController = mController;
    }
    public BuzzWaiterErrorListener(HomeScreenActivity mActivity,IBuzzGenieUI iBuzzGenieUI){
        this.mActivity = mActivity;
        this.iBuzzGenieUI = iBuzzGenieUI;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // This default text is kept when the error is not a known type and has no cause.
        String response = "ERROR !";
        if (error != null) {

            if (error instanceof NoConnectionError) {
                response = mActivity.getResources().getString(R.string.could_not_connect);
            } else if (error instanceof TimeoutError) {
                response = mActivity.getResources().getString(R.string.time_out_error);
            } else if (error instanceof AuthFailureError) {
                // Returning early here means neither the controller nor the UI is told about the
                // failure.
                Toast.makeText(mActivity, "Please login again",Toast.LENGTH_SHORT).show();
                IntentTools.startLoginScreen(mActivity);

                mActivity.finish();
                return;
            } else if(error.getCause()!=null){
                // Uses the cause's own message as the text shown to the user.
                response = error.getCause().getMessage();
            }
            
            // Each constructor sets only one of the two targets, so normally only one of these
            // branches runs.
            if(mController!=null) {
                mController.setNetworkErrorMessage(response);
            }

            if(iBuzzGenieUI!=null) {
                iBuzzGenieUI.setNetworkErrorMessage(response);
            }
            Toast.makeText(mActivity, response, Toast.LENGTH_SHORT).show();
        }else{
            // A null error produces only a toast, and no target is notified.
            Toast.makeText(mActivity, "ERROR !", Toast.LENGTH_SHORT).show();
        }
    }
}
