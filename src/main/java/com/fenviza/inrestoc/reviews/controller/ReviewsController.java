/*
 * Loads a restaurant's reviews page by page and keeps every loaded review in one list for the UI.
 * onCreate empties the list and requests the first page. Each later call to getDataFromServer asks
 * the server to skip as many reviews as the list already holds. The response listener passes each
 * parsed page to setData, which appends it and hands the whole list to the view. If a page is
 * empty, setData instead signals an empty list or the end of results.
 */
package com.fenviza.inrestoc.reviews.controller;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.network.FenviZaJsonArrayRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.reviews.view.IReviewsUI;

import java.util.ArrayList;
import java.util.List;

public class ReviewsController implements IReviewsController {


    private HomeScreenActivity mActivity;
    private List<Reviews> mReviews;
    IReviewsUI reviewsUI;

    public ReviewsController(HomeScreenActivity activity, IReviewsUI reviewsUI) {
        mActivity = activity;
        this.reviewsUI = reviewsUI;
    }

    @Override
    public Context getContext() {
        return mActivity;
    }


    @Override
    public List<Reviews> getData() {
        return mReviews;
    }

    // fetches the next page, skipping the reviews already loaded
    @Override
    public void getDataFromServer() {

        Log.e("ReviewsController", "getDataFromServer: ");
        // skip is the current list size, so mReviews must already exist (from onCreate or
        // setNullToList) before this runs. For example, after 20 loaded reviews the next request
        // uses skip=20.
        String reviewsRequestUrl = FenviZaConstant.serverURL + "/admin/feedbacklistbyratingdatelimit?resId=" + FenviZaConstant.RestaurantID + "&skip=" + mReviews.size();
        FenviZaJsonArrayRequest reviewsRequest = new FenviZaJsonArrayRequest(Request.Method.GET, reviewsRequestUrl, null, new ReviewsResponseListener(this), new ReviewsErrorListener(mActivity));
        FenviZaNetworkReqManager nMgr = FenviZaNetworkReqManager.getInstance(mActivity);
        nMgr.sendRequest(reviewsRequest);

    }

    @Override
    public void onCreate() {

        mReviews = new ArrayList<>();
        getDataFromServer();//first call
    }

    /**
     * sets the data from server to view
     */
    @Override
    public void setData(List<Reviews> mReviews) {
        // The parameter shadows the field: mReviews here is the new page, and this.mReviews is the
        // accumulated list.
        if ((mReviews == null || mReviews.size() == 0)) {
            if (this.mReviews.size() == 0) {
                reviewsUI.showEmptyMessage();
            } else {
                reviewsUI.dismissProgressbar(); // Just dismiss the view if there are no more results at end of list
            }

        } else {
            this.mReviews.addAll(mReviews);
            reviewsUI.setDataToListView(this.mReviews); // new list is added to old list

        }

    }

    @Override
    public void setNullToList() {
        // Resetting the list makes the next fetch start again from skip=0.
        mReviews = new ArrayList<>();
    }


}
