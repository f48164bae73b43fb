/*
 * Turns the server's reply to a cancel request into a success or failure message for the
 * controller's setCancelResponse.
 */
package com.fenviza.inrestoc.futurereservation.controller;

import android.content.Context;

import com.android.volley.Response;
import com.fenviza.inrestoc.R;

import org.json.JSONObject;

public class DeleteReservationResponseListener implements Response.Listener<JSONObject>
{
    private IFutureReservationController    mIFutureReservationController;
    private Context                         mContext;

    public DeleteReservationResponseListener (IFutureReservationController Itf, Context ctxt)
    {
        mIFutureReservationController = Itf;
        mContext                      = ctxt;
    }

    @Override
    public void onResponse(JSONObject response)
    {
        // optInt gives 0 when "status" is missing or not a number, so any reply other than status
        // 1 is reported as a failure.
        if( response.optInt("status") == 1 )
            mIFutureReservationController.setCancelResponse(mContext.getResources().getString(R.string.success_response));
        else
            mIFutureReservationController.setCancelResponse(mContext.getResources().getString(R.string.failure_response));
    }
}
