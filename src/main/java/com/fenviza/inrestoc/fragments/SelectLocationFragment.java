/*
 * Builds the location-selection screen: onCreateView inflates the layout, collapses the activity's
 * app bar, works out a status value from the arguments and a catering flag, and connects a
 * SelectLocationBaseUI to a SelectLocationController hosted by HomeScreenActivity. onResume then
 * either asks the controller to load data from the server or restores a city title captured in
 * onSaveInstanceState. The controller and UI fields carry this wiring from onCreateView to
 * onResume and onSaveInstanceState.
 */
package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.ordertypeselector.controller.ISelectLocationController;
import com.fenviza.inrestoc.ordertypeselector.controller.SelectLocationController;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.ordertypeselector.view.ISelectLocationUI;
import com.fenviza.inrestoc.ordertypeselector.view.SelectLocationBaseUI;

public class SelectLocationFragment extends Fragment {

    private View rootView;
    private ISelectLocationController iSelectLocationController;
    private ISelectLocationUI iSelectLocationUI;
    /**
     * Null until onSaveInstanceState copies the controller's city title, and onResume fetches from
     * the server only while it is still null. The title is kept in this field, not written to
     * outState, so it lasts only as long as this fragment instance.
     */
    public String savedCityTitle = null;
    /**
     * 0 when there are no arguments or no "status" key, because Bundle.getInt returns 0 for a
     * missing key.
     */
    public int status;

    public static SelectLocationFragment newInstance() {
        return new SelectLocationFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_location, container, false);
        AppBarLayout appBarLayout = getActivity().findViewById(R.id.appbar);
        appBarLayout.setExpanded(false);

        if (getArguments() != null) {
            status = getArguments().getInt("status");
        }
        // The static catering flag is read each time the view is built and shifts status by 2, so
        // a "status" argument of 1 reaches SelectLocationBaseUI as 3.
        if(ChooseDeliveryBaseUI.isCatering) {
            status += 2;
        }
        iSelectLocationUI = new SelectLocationBaseUI(status);
        // The cast needs the host activity to be a HomeScreenActivity, or it throws
        // ClassCastException.
        iSelectLocationController = new SelectLocationController((HomeScreenActivity) getActivity(),
                iSelectLocationUI);
        // The controller's onCreate runs first, then the UI is attached to it, and only then does
        // the UI's onCreate receive the inflated root view.
        iSelectLocationController.onCreate();
        iSelectLocationUI.attachController(iSelectLocationController, getActivity());
        iSelectLocationUI.onCreate(rootView, this);

        getActivity().supportInvalidateOptionsMenu();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A saved title means data was already loaded, so it is shown again and no server request
        // is made.
        if (savedCityTitle == null) {
            iSelectLocationController.getDataFromServer();
        } else {
            iSelectLocationController.setCityTitle(savedCityTitle);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (iSelectLocationController != null) {
            savedCityTitle = iSelectLocationController.getCityTitle();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
