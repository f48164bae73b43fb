/*
 * Fetches a customer's future table reservations from the server and cancels single reservations,
 * passing every result to observers through FutureReservationModel. getDataFromServer reads the
 * stored phone number on a background thread, then sends a request whose listeners call back into
 * notifyDataFromServer or setErrorResponse. handleDeleteItem sends a cancel request whose
 * listeners call setCancelResponse or setErrorResponse. Each outcome reaches the model's
 * notifyObservers with a code: 6501 for errors, 6502 for cancel results and 6503 while a cancel is
 * in progress.
 */
package com.fenviza.inrestoc.futurereservation.controller;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.futurereservation.data.FutureReservationItem;
import com.fenviza.inrestoc.futurereservation.model.FutureReservationModel;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class FutureReservationController implements IFutureReservationController
{
    /**
     * getInstance casts this field to FutureReservationController to compare activities, so only
     * instances of this class may be stored here.
     */
    private static IFutureReservationController sInstance        = null;
    /**
     * The query ends in "phoneno=", so the encoded phone number is appended directly, followed by
     * the restId and src parameters.
     */
    private String API_GET_FUTURE_RESERVATIONS  = "/admin" + "/appfuturereservation?phoneno=";    // Api to get future table reservations.
    private String API_DELETE_RESERVATION = "/admin" + "/removefromreservationlistext";
    private HomeScreenActivity      mActivity;
    private FutureReservationModel  mFutureReservationModel;
    /**
     * The last list received from the server, set by notifyDataFromServer and cleared in
     * onDestroy.
     */
    private ArrayList<FutureReservationItem> mData;

    public FutureReservationController(HomeScreenActivity context)
    {
        mActivity               = context;
        mFutureReservationModel = new FutureReservationModel(context);
    }

    /**
     * The first activity passed in builds the shared instance. Later calls with the same activity
     * return that instance; a different activity builds a new one.
     */
    public static IFutureReservationController getInstance (HomeScreenActivity context)
    {
        // Activities are compared by reference, so a recreated activity gets a fresh controller
        // and model.
        if (sInstance == null || ((FutureReservationController) sInstance).mActivity != context)
            sInstance = new FutureReservationController(context);
        return sInstance;
    }

    @Override
    public void addDataChangeObserver(Observer observer)
    {
        mFutureReservationModel.addObserver(observer);
    }

    @Override
    public void getDataFromServer()
    {
        // With no network, no query or request is made and observers receive the could-not-connect
        // text as an error (6501).
        if( Utils.isInternetAvailable(mActivity) )
        {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()
            {
                @Override
                protected String doInBackground(Void... params)
                {
                    Cursor cursor = null;
                    try
                    {
                        // Only the first row of customer_table is used. An empty table or any
                        // exception leaves the phone number null.
                        cursor = DatabaseWrapper.getInstance(mActivity).query("customer_table", null, null, null, null);
                        if( cursor != null && cursor.moveToFirst() )
                            return cursor.getString (cursor.getColumnIndex("vPhoneNumber"));
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        // Closing in finally releases the cursor on the early return and when
                        // getString throws.
                        if( cursor != null )
                            cursor.close();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String phoneNum)
                {
                    super.onPostExecute(phoneNum);

                    // onPostExecute runs on the UI thread. Uri.encode keeps characters such as '+'
                    // or spaces in the number from being read as query syntax.
                    String reqUrl = FenviZaConstant.serverURL + API_GET_FUTURE_RESERVATIONS + Uri.encode(phoneNum) + "&restId=" + FenviZaConstant.RestaurantID + "&src=3";

                    // The response listener hands parsed items to notifyDataFromServer, and the
                    // error listener reports failures through setErrorResponse.
                    FenviZaJsonObjectRequest orderRequest = new FenviZaJsonObjectRequest(reqUrl, null, new FutureReservationResponseListener(FutureReservationController.this, mActivity), new FutureReservationErrorListener(FutureReservationController.this, mActivity));
                    FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(orderRequest);
                }
            };
            task.execute();
        }
        else
            setErrorResponse(mActivity.getResources().getString(R.string.could_not_connect));
    }

    @Override
    public void handleDeleteItem(FutureReservationItem item, String reason)
    {
        // Observers learn with code 6503 that a cancel has started. The outcome arrives later as
        // 6502 from DeleteReservationResponseListener or 6501 from the error listener.
        mFutureReservationModel.notifyObservers(6503, mActivity.getResources().getString(R.string.cancelling_reservation));

        String reqUrl = FenviZaConstant.serverURL + API_DELETE_RESERVATION;

        JSONObject reqJson = new JSONObject();
        try
        {
            reqJson.put("itemId", item.getId());
            reqJson.put("restId", FenviZaConstant.RestaurantID);
            reqJson.put("src", 3);

            // Each status sets its own cancel-source key. Any status other than 0, 1 or 2 sends
            // none of them.
            if( item.getStatus() == 0 ) // Pending
                reqJson.put("rsrvPendCancelSrc", 3);
            else if( item.getStatus() == 1 ) // Confirmed
                reqJson.put("rsrvCnfCancelSrc", 3);
            else if( item.getStatus() == 2 ) // waitlisted
                reqJson.put("rsrvWaitCancelSrc", 3);

            // The guest comment is prefixed with the current local time. For example, 14:05 gives
            // HOUR 2, MINUTE 5 padded to "05" and AM_PM 1, so the comment becomes "2:05 PM :
            // reason". At noon or midnight HOUR is 0, which is shown as 12.
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR);
            String hour12 = (hour == 0) ? "12" : hour + "";
            String min = (String.valueOf(calendar.get(Calendar.MINUTE)).length() == 2) ? "" + calendar.get(Calendar.MINUTE) : "0" + calendar.get(Calendar.MINUTE);
            String amPm = (calendar.get(Calendar.AM_PM) == 0) ? "AM" : "PM";
            String guestComment = hour12 + ":" + min + " " + amPm + " : " + reason;
            reqJson.put("guestcomment", guestComment);
        }catch (JSONException e)
        {
            // On JSONException the request is still sent, carrying only the fields put before the
            // failure.
            e.printStackTrace();
        }

        FenviZaJsonObjectRequest orderRequest = new FenviZaJsonObjectRequest(reqUrl, reqJson, new DeleteReservationResponseListener(this, mActivity), new FutureReservationErrorListener(this, mActivity));
        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(orderRequest);
    }

    @Override
    public void notifyDataFromServer(ArrayList<FutureReservationItem> data)
    {
        mData= data;
        // mData keeps the same list reference passed to sortData, so onDestroy can clear it later.
        mFutureReservationModel.sortData(mData);
    }

    @Override
    public void onCreate()
    {
        getDataFromServer();
    }

    @Override
    public void onDestroy()
    {
        // The null check covers onDestroy running before any data arrived.
        if( null != mData )
            mData.clear();
    }

    @Override
    public void removeObserver(Observer observer)
    {
        mFutureReservationModel.deleteObserver(observer);
    }

    @Override
    public void setCancelResponse(String ret)
    {
        mFutureReservationModel.notifyObservers(6502, ret);
    }

    @Override
    public void setErrorResponse(String ret)
    {
        mFutureReservationModel.notifyObservers(6501, ret);
    }
}
