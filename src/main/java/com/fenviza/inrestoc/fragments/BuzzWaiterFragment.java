/*
 * Hosts the buzz manager screen by wiring a BuzzWaiterBaseUI to a BuzzWaiterController. Setup runs
 * in onActivityCreated and relies on rootView having been inflated in onCreateView, because the UI
 * is constructed directly from that view. The public refresh methods do nothing until that setup
 * has run.
 */
package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.buzzmanager.controller.BuzzWaiterController;
import com.fenviza.inrestoc.buzzmanager.controller.IBuzzWaiterController;
import com.fenviza.inrestoc.buzzmanager.view.BuzzWaiterBaseUI;
import com.fenviza.inrestoc.buzzmanager.view.IBuzzWaiterUI;

public class BuzzWaiterFragment extends Fragment {
    private View rootView;
    private IBuzzWaiterUI iBuzzWaiterUI;
    private IBuzzWaiterController iBuzzWaiterController;

    public static BuzzWaiterFragment newInstance() {
        return new BuzzWaiterFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppBarLayout appBarLayout = getActivity().findViewById(R.id.appbar);
        appBarLayout.setExpanded(false);
        // rootView is set in onCreateView, which runs before onActivityCreated, so the UI is built
        // over the inflated layout.
        iBuzzWaiterUI = new BuzzWaiterBaseUI(rootView);
        iBuzzWaiterController = new BuzzWaiterController((HomeScreenActivity) getActivity(), iBuzzWaiterUI);
        // The controller is started before it is attached to the UI.
        iBuzzWaiterController.onCreate();
        iBuzzWaiterUI.attachController(iBuzzWaiterController);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.buzzmanagerlayout, container, false);
        ((HomeScreenActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.buzz_manager));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setSpinnerSelection() {
        if (iBuzzWaiterUI != null) {
            iBuzzWaiterUI.setSelectedRestaurant();
        }
    }

    /**
     * Has the same effect as setSpinnerSelection: both only re-apply the selected restaurant.
     */
    public void updateB2CList() {
        if (iBuzzWaiterUI != null) {
            iBuzzWaiterUI.setSelectedRestaurant();
        }
    }
}
