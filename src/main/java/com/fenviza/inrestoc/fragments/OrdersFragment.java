/*
 * Shows the orders screen. onCreateView only inflates the layout. onActivityCreated collapses the
 * app bar and asks the home activity for delivery addresses. It then builds an OrdersBaseUI and an
 * OrdersController, starts the controller, and attaches it before the UI's onCreate receives the
 * inflated view and this fragment. No action bar title is set here.
 */
package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.order.controller.IOrdersController;
import com.fenviza.inrestoc.order.controller.OrdersController;
import com.fenviza.inrestoc.order.view.IOrdersUI;
import com.fenviza.inrestoc.order.view.OrdersBaseUI;

public class OrdersFragment extends Fragment {

    private View rootView;
    private IOrdersUI iOrdersUI;
    private IOrdersController iOrdersController;

    /**
     * Mandatory default constructor
     */
    public OrdersFragment() {
    }

    /**
     * Create a new instance of the fragment.
     */
    public static OrdersFragment newInstance() {
        return new OrdersFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppBarLayout appBarLayout = getActivity().findViewById(R.id.appbar);
        appBarLayout.setExpanded(false);
        ((HomeScreenActivity) getActivity()).getDeliveryAddresses();
        iOrdersUI = new OrdersBaseUI();
        iOrdersController = new OrdersController((HomeScreenActivity) getActivity(), iOrdersUI);
        iOrdersController.onCreate();
        iOrdersUI.attachController(iOrdersController);
        // rootView comes from onCreateView, which runs before onActivityCreated.
        iOrdersUI.onCreate(rootView, this);
        getActivity().supportInvalidateOptionsMenu();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.order_fragment, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
