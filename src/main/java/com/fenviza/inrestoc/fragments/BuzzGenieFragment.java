/*
 * Hosts the buzz genie screen. onCreateView inflates the layout and sets the action bar title.
 * onViewCreated then collapses the app bar, builds a BuzzGenieBaseUI and a BuzzWaiterController
 * around it, and wires them together. The UI field stays null until onViewCreated runs, so each
 * public method that forwards to it checks for null first. The hosting activity must be a
 * HomeScreenActivity, since it is cast directly.
 */
package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.buzzmanager.controller.BuzzWaiterController;
import com.fenviza.inrestoc.buzzmanager.controller.IBuzzWaiterController;
import com.fenviza.inrestoc.buzzmanager.view.BuzzGenieBaseUI;
import com.fenviza.inrestoc.buzzmanager.view.IBuzzGenieUI;

public class BuzzGenieFragment extends Fragment {
    private View rootView;
    private IBuzzGenieUI iBuzzGenieUI;
    private IBuzzWaiterController iBuzzWaiterController;

    public static BuzzGenieFragment newInstance() {
        return new BuzzGenieFragment();
    }

    /**
     * Forwards back presses to the UI; does nothing if the view has not been created yet.
     */
    public void handleBackPress() {
        if (iBuzzGenieUI != null) {
            iBuzzGenieUI.handleBackPress();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.buzzgenielayout, container, false);
        ((HomeScreenActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.buzz_genie));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppBarLayout appBarLayout = getActivity().findViewById(R.id.appbar);
        appBarLayout.setExpanded(false);
        iBuzzGenieUI = new BuzzGenieBaseUI();
        // The controller is created and started before the UI receives it, and the UI's onCreate
        // only runs once the controller is attached and the inflated view is available.
        iBuzzWaiterController = new BuzzWaiterController((HomeScreenActivity) getActivity(), iBuzzGenieUI);
        iBuzzWaiterController.onCreate();
        iBuzzGenieUI.attachController(iBuzzWaiterController);
        iBuzzGenieUI.onCreate(rootView);
        getActivity().supportInvalidateOptionsMenu();
    }

    public void setSpinnerSelection() {
        if (iBuzzGenieUI != null) {
            iBuzzGenieUI.setSelectedRestaurant();
        }
    }

    /**
     * Has the same effect as setSpinnerSelection: both only re-apply the selected restaurant on
     * the UI.
     */
    public void updateB2CList() {
        if (iBuzzGenieUI != null) {
            iBuzzGenieUI.setSelectedRestaurant();
        }
    }
}
