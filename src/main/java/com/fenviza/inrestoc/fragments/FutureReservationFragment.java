/*
 * Shows the future reservations screen, whose controller is obtained through
 * FutureReservationController.getInstance rather than constructed here. onActivityCreated builds a
 * FutureReservationBaseUI over the view inflated in onCreateView, starts the controller and
 * registers the UI as a data-change observer. onDestroyView undoes this by unregistering the UI
 * and calling the controller's onDestroy. The spinner and B2C list refresh methods forward to the
 * UI once it exists.
 */
package com.fenviza.inrestoc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.futurereservation.controller.FutureReservationController;
import com.fenviza.inrestoc.futurereservation.controller.IFutureReservationController;
import com.fenviza.inrestoc.futurereservation.view.FutureReservationBaseUI;

public class FutureReservationFragment extends Fragment {
    private View mView;
    private FutureReservationBaseUI mIFutureReservationUI;
    private IFutureReservationController mIFutureReservationController;

    public static FutureReservationFragment newInstance() {
        return new FutureReservationFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppBarLayout appBarLayout = getActivity().findViewById(R.id.appbar);
        appBarLayout.setExpanded(false);
        // Fetched through getInstance, so the UI is registered on it as an observer here and
        // removed again in onDestroyView.
        mIFutureReservationController = FutureReservationController.getInstance((HomeScreenActivity) getActivity());
        // The UI receives the controller and the view from onCreateView; it is built before the
        // controller's onCreate but registered for data changes only afterwards.
        mIFutureReservationUI = new FutureReservationBaseUI(mIFutureReservationController, mView);
        mIFutureReservationController.onCreate();
        mIFutureReservationController.addDataChangeObserver(mIFutureReservationUI);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_future_reservation, container, false);
        ((HomeScreenActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.future_reservations));
        return mView;
    }

    @Override
    public void onDestroyView() {
        // The observer is removed before the controller's onDestroy and before the view is torn
        // down, so the controller stops notifying this view's UI.
        mIFutureReservationController.removeObserver(mIFutureReservationUI);
        mIFutureReservationController.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }



    public void setSpinnerSelection() {
        if (mIFutureReservationUI != null) {
            mIFutureReservationUI.setSpinnerSelection();
        }
    }


    public void updateB2CList() {
        if (mIFutureReservationUI != null) {
            mIFutureReservationUI.updateB2CList();
        }
    }
}
