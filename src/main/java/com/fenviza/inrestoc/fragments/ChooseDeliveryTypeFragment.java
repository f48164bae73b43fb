/*
 * Shows the screen for choosing how an order is delivered, in a catering or a regular online-order
 * variant selected by the isCatering argument. All setup happens in onCreateView. It picks the
 * layout, collapses the app bar and sets the matching title. It then builds the UI and tells it
 * the mode, creates and starts the controller, and attaches it before the UI's onCreate receives
 * the view. updateB2CList forwards to the UI only once that setup has run.
 */
package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.ordertypeselector.controller.ChooseDeliveryController;
import com.fenviza.inrestoc.ordertypeselector.controller.IChooseDeliveryController;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.ordertypeselector.view.IChooseDeliveryUI;

public class ChooseDeliveryTypeFragment extends Fragment {

    private View rootView;
    private IChooseDeliveryUI iChooseDeliveryUI;
    private IChooseDeliveryController iChooseDeliveryController;

    /**
     * Mandatory default constructor
     */
    public ChooseDeliveryTypeFragment() {
    }

    /**
     * Create a new instance of the fragment.
     */
    public static ChooseDeliveryTypeFragment newInstance() {
        return new ChooseDeliveryTypeFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Defaults to the regular variant when there is no arguments bundle or no isCatering key;
        // for example, isCatering=true gives the catering layout and the nav_catering title.
        boolean isCatering = false;
        if (getArguments() != null) {
            isCatering = getArguments().getBoolean("isCatering", false);
        }

        View rootView;
        if (isCatering) {
            rootView = inflater.inflate(R.layout.fragment_choose_catering_deliverytype, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_choose_deliverytype, container, false);
        }
        AppBarLayout appBarLayout = getActivity().findViewById(R.id.appbar);
        appBarLayout.setExpanded(false);
        ((HomeScreenActivity) getActivity()).getSupportActionBar()
                .setTitle(isCatering ? R.string.nav_catering : R.string.nav_order_online);
        iChooseDeliveryUI = new ChooseDeliveryBaseUI();
        // The mode reaches the UI before the controller is created and before the UI's onCreate
        // runs.
        iChooseDeliveryUI.setCateringEnabled(isCatering);
        iChooseDeliveryController = new ChooseDeliveryController((HomeScreenActivity) getActivity(), iChooseDeliveryUI);
        iChooseDeliveryController.onCreate();
        iChooseDeliveryUI.attachController(iChooseDeliveryController, getActivity());
        // The UI gets the view inflated above and this fragment, after its controller and activity
        // were attached.
        iChooseDeliveryUI.onCreate(rootView, this);
        getActivity().supportInvalidateOptionsMenu();

        return rootView;
    }

    public void updateB2CList() {
        if (iChooseDeliveryUI != null) {
            iChooseDeliveryUI.updateB2CList();
        }
    }
}
