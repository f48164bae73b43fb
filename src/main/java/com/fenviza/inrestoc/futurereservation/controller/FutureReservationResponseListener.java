/*
 * Parses the reservation list reply with FenviZaJSONParser and passes a non-empty list to the
 * controller's notifyDataFromServer. A null or empty list is instead reported through
 * setErrorResponse with the no-future-reservations text, so observers get an error code (6501)
 * rather than an empty list.
 */
package com.fenviza.inrestoc.futurereservation.controller;

import android.content.Context;

import com.android.volley.Response;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.futurereservation.data.FutureReservationItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class FutureReservationResponseListener implements Response.Listener<JSONObject>
{
    private IFutureReservationController    mIFutureReservationController;
    private Context                         mContext;

    public FutureReservationResponseListener(IFutureReservationController Itf, Context ctxt)
    {
        mContext                    = ctxt;
        mIFutureReservationController= Itf;
    }

    @Override
    public void onResponse(JSONObject response)
    {
        ArrayList<FutureReservationItem> data = FenviZaJSONParser.parseFutureReservationResponse(response);
        if( null != data && (data.size() > 0) )
            mIFutureReservationController.notifyDataFromServer(data);
        else
            mIFutureReservationController.setErrorResponse( mContext.getResources().getString(R.string.no_futures_rsrv) );

    }
}
