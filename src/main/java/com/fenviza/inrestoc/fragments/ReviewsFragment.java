/*
 * Shows the reviews screen. The UI and controller are created in onStart rather than when the view
 * is created, so they are rebuilt each time the fragment starts, over the view inflated in
 * onCreateView. That setup runs before super.onStart. The spinner and B2C list refreshes forward
 * to the UI once it exists.
 */
package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.reviews.controller.IReviewsController;
import com.fenviza.inrestoc.reviews.controller.ReviewsController;
import com.fenviza.inrestoc.reviews.view.IReviewsUI;
import com.fenviza.inrestoc.reviews.view.ReviewsBaseUI;

public class ReviewsFragment extends Fragment {
    private View rootView;
    private IReviewsUI iReviewsUI;
    private IReviewsController iReviewsController;

    /**
     * Mandatory default constructor
     */
    public ReviewsFragment() {
    }

    /**
     * Create a new instance of the fragment.
     */
    public static ReviewsFragment newInstance() {
        return new ReviewsFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.reviewslayout, container, false);
        ((HomeScreenActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.reviews));
        return rootView;
    }

    @Override
    public void onStart() {
        // Runs on every start, so coming back to this fragment creates a new ReviewsBaseUI and
        // ReviewsController and replaces the fields.
        AppBarLayout appBarLayout = getActivity().findViewById(R.id.appbar);
        appBarLayout.setExpanded(false);
        iReviewsUI = new ReviewsBaseUI();
        iReviewsController = new ReviewsController((HomeScreenActivity) getActivity(), iReviewsUI);
        iReviewsController.onCreate();
        iReviewsUI.attachController(iReviewsController);
        iReviewsUI.onCreate(rootView, this);
        getActivity().supportInvalidateOptionsMenu();
        super.onStart();
    }

    /**
     * Does nothing before the first onStart, because the UI field is still null.
     */
    public void setSpinnerSelection() {
        if (iReviewsUI != null) {
            iReviewsUI.setSpinnerSelection();
        }
    }

    public void updateB2CList() {
        if (iReviewsUI != null) {
            iReviewsUI.updateB2CList();
        }
    }
}
