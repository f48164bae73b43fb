/*
 * Methods the reviews view layer offers: it receives its controller, is built on the fragment's
 * view, then is told to show loaded reviews, an empty message, a spinner selection, or to stop its
 * progress bar.
 */
package com.fenviza.inrestoc.reviews.view;

import android.view.View;

import com.fenviza.inrestoc.fragments.ReviewsFragment;
import com.fenviza.inrestoc.reviews.controller.IReviewsController;
import com.fenviza.inrestoc.reviews.controller.Reviews;

import java.util.List;

/**
 * View side of the reviews screen, paired with IReviewsController through attachController.
 */
public interface IReviewsUI {

    void attachController(IReviewsController controller);

    void dismissProgressbar();

    void getReviews();

    void onCreate(View view, ReviewsFragment fragment);

    void setDataToListView(List<Reviews> data);

    void setSpinnerSelection();

    void showEmptyMessage();

    void updateB2CList();
}
