/*
 * Parses each JSON array of reviews into Reviews objects and hands them to the controller, which
 * appends them. A null response is dropped without calling setData.
 */
package com.fenviza.inrestoc.reviews.controller;

import com.android.volley.Response;
import com.fenviza.inrestoc.common.FenviZaJSONParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class ReviewsResponseListener implements Response.Listener<JSONArray> {

    IReviewsController controller;

    public ReviewsResponseListener(IReviewsController controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(JSONArray response) {
        if (response != null) {
            ArrayList<Reviews> mRest = FenviZaJSONParser.parseReviewsResponse(response);
            controller.setData(mRest);
        }

    }
}
