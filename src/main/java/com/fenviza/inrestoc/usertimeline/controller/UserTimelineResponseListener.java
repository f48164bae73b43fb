/*
 * Receives the JSON body of a successful timeline request, parses it into UserTimeline entries and
 * reports back to the controller. A non-empty list goes to notifyDataFromServer; a null or empty
 * parse result becomes the same no-timeline error used elsewhere.
 */
package com.fenviza.inrestoc.usertimeline.controller;

import android.content.Context;

import com.android.volley.Response;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserTimelineResponseListener implements Response.Listener<JSONObject>{

    private Context                 mContext;
    private IUserTimelineController mUserTimelineController;

    public UserTimelineResponseListener(IUserTimelineController controller, Context context) {
        mContext = context;
        mUserTimelineController = controller;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Parsing happens in this callback, on the thread that delivers the response.
        ArrayList<UserTimeline> userData = FenviZaJSONParser.parseUserTimelineResponse(response);
        if(null != userData && userData.size() > 0) {
            mUserTimelineController.notifyDataFromServer(userData);
        } else {
            mUserTimelineController.setErrorResponse(mContext.getResources().getString(R.string.no_timeline_data));
        }
    }
}
