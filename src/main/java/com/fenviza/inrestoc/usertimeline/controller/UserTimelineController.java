/*
 * Fetches, caches, filters and publishes one user's timeline entries, handing every result or
 * error to a UserTimelineModel that its observers watch. getDataFromServer reads the phone number
 * from the local customer table on a background thread, then sends the request on the main thread
 * with UserTimelineResponseListener and UserTimelineErrorListener attached. A successful parse
 * comes back through notifyDataFromServer, which keeps the full list in mData, so later filterData
 * calls work on the cache without a new request. The shared instance lives in sInstance and is
 * released by onDestroy.
 */
package com.fenviza.inrestoc.usertimeline.controller;

import android.database.Cursor;
import android.os.AsyncTask;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;
import com.fenviza.inrestoc.usertimeline.model.UserTimelineModel;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;
import java.util.Observer;

public class UserTimelineController implements IUserTimelineController {

    /**
     * Created lazily by getInstance and reset to null by onDestroy, so the next getInstance after
     * a destroy builds a controller bound to the new activity.
     */
    private static IUserTimelineController sInstance       = null;
    private        HomeScreenActivity      mActivity         = null;
    /**
     * Path suffix that ends in "phoneno=", so the phone number must be appended directly after it,
     * before the restId parameter.
     */
    private        String                  API_GET_USER_TIMELINE = "/admin/Appusertimelinewithfb?phoneno=";
    /**
     * Full unfiltered list from the last successful response; filterData reads it but never
     * replaces it, so filters can be changed and reapplied.
     */
    private        ArrayList<UserTimeline> mData             = null;
    private        UserTimelineModel       mUserTimelineModel;

    public UserTimelineController(HomeScreenActivity activity) {
        mActivity = activity;
        mUserTimelineModel = new UserTimelineModel(mActivity);
    }

    /**
     * Only the first call's activity is used; while sInstance is set, later calls return the same
     * controller and ignore their argument.
     */
    public static IUserTimelineController getInstance(HomeScreenActivity activity) {
        if (sInstance == null) {
            sInstance = new UserTimelineController(activity);
        }
        return sInstance;
    }

    @Override
    public void addDataChangeObserver(Observer observer) {
        mUserTimelineModel.addObserver(observer);
    }

    @Override
    public void filterData(boolean isReserv,boolean isOrder,boolean isFeedback) {
        // A null or empty cache means either no response has arrived yet or onDestroy cleared it;
        // both cases report the no-timeline message.
        if (null != mData && mData.size()>0) {
            ArrayList<UserTimeline> tempData = new ArrayList<>();
            // Each entry has a single type, so it can match at most one flag and is never added
            // twice; for example, isReserv and isFeedback both true keep the type 1 and type 100
            // entries in their original order.
            if(isOrder || isReserv || isFeedback) {
                for (int i = 0; i < mData.size(); i++) {
                    if (isReserv && mData.get(i).getType() == 1) {
                        tempData.add(mData.get(i));
                    }
                    if (isOrder && mData.get(i).getType() == 0) {
                        tempData.add(mData.get(i));
                    }
                    if (isFeedback && mData.get(i).getType() == 100) {
                        tempData.add(mData.get(i));
                    }
                }
            } else {
                // No flag selected means no filtering, so a copy of the whole cache is published.
                tempData.addAll(mData);
            }

            // A new list is passed, so whatever sortData does to it leaves mData intact.
            mUserTimelineModel.sortData(tempData);
        } else {
            setErrorResponse(mActivity.getResources().getString(R.string.no_timeline_data));
        }
    }

    @Override
    public void getDataFromServer() {
        // Without a connection, no database read or request is made; observers get only the
        // connection error.
        if(Utils.isInternetAvailable(mActivity)) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    DatabaseWrapper dbWrapper;
                    Cursor cursor = null;
                    try {
                        dbWrapper = DatabaseWrapper.getInstance(mActivity);
                        // Only the first row matters: its vPhoneNumber column identifies the user
                        // whose timeline is requested.
                        cursor = dbWrapper.query("customer_table",
                                null, null, null, null);
                        if (cursor == null || !cursor.moveToFirst()) {
                            return null;
                        } else {
                            return cursor.getString(
                                    cursor.getColumnIndex("vPhoneNumber"));
                        }
                    } catch (Exception e) {
                        // Any failure in the lookup falls through to the null return below, which
                        // onPostExecute reports as missing timeline data.
                        e.printStackTrace();
                    } finally {
                        // Runs on every path, including the early returns inside the try, so the
                        // cursor is released even when a value is returned.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String phoneNumber) {
                    super.onPostExecute(phoneNumber);
                    // onPostExecute runs on the main thread, so the error can go straight to the
                    // model's observers.
                    if (phoneNumber == null) {
                        setErrorResponse(mActivity.getResources().getString(R.string.no_timeline_data));
                        return;
                    }

                    // Example: the phone value is appended after "phoneno=", then "&restId=" and
                    // the default restaurant id follow, giving a single GET URL with no request
                    // body.
                    final String serverUrl = FenviZaConstant.serverURL + API_GET_USER_TIMELINE +
                            phoneNumber + "&restId=" + FenviZaConstant.DefaultRestaurantID;
                    FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(serverUrl, null,
                            new UserTimelineResponseListener(UserTimelineController.this, mActivity),
                            new UserTimelineErrorListener(UserTimelineController.this, mActivity));
                    FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(request);
                }
            }.execute();
        } else {
            setErrorResponse(mActivity.getResources().getString(R.string.could_not_connect));
        }
    }

    @Override
    public void notifyDataFromServer(ArrayList<UserTimeline> data) {
        mData = data;
        mUserTimelineModel.sortData(data);
    }

    @Override
    public void onCreate() {
        getDataFromServer();
    }

    @Override
    public void onDestroy() {
        // Clearing also empties the list the response listener passed in, so filterData afterwards
        // reports no data until a new response arrives.
        if(null != mData) {
            mData.clear();
        }
        // The constructor is public, so a directly built controller may not be the singleton; only
        // the shared one is detached.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    @Override
    public void removeObserver(Observer observer) {
        mUserTimelineModel.deleteObserver(observer);
    }

    @Override
    public void setErrorResponse(String msg) {
        // Every error path goes through this single notification, with code 5501 and the message
        // as arguments.
        mUserTimelineModel.notifyObservers(5501, msg);
    }
}
