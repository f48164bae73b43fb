package com.fenviza.inrestoc.reviews.controller;

import android.content.Context;

import java.util.List;

/**
 * Controller side of the reviews screen: loads the outlet's reviews page by page and keeps the
 * loaded ones.
 */
public interface IReviewsController {

    Context getContext();

    List<Reviews> getData();

    void getDataFromServer();

    void onCreate();

    void setData(List<Reviews> reviews);

    void setNullToList();
}
