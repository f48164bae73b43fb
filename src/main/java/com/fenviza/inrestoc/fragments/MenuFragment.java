/*
 * Shows the menu screen. A MenuBaseUI is built from the status and restId arguments and handed to
 * a MenuController before the controller's onCreate. The fragment forwards cart clicks and refresh
 * requests to the UI and exposes the controller's menu map; those calls rely on onActivityCreated
 * having set the fields. On destroy it hides the loyalty popup, and on start it asks the activity
 * to rebuild its options menu.
 */
package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.menu.controller.IMenuController;
import com.fenviza.inrestoc.menu.controller.MenuController;
import com.fenviza.inrestoc.menu.view.IMenuUI;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;
import com.fenviza.inrestoc.order.controller.LoyaltyInfo;
import com.fenviza.inrestoc.ordertypeselector.view.SelectLocationBaseUI;

import java.util.ArrayList;
import java.util.Map;

public class MenuFragment extends Fragment {
    private IMenuUI mIMenuUI;
    private IMenuController mIMenuController;

    /**
     * Mandatory default constructor
     */
    public MenuFragment() {
    }

    /**
     * Create a new instance of the fragment.
     */
    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    /**
     * This method returns whole menu
     */
    public Map<String, ArrayList<Menu>> getMenuMap()
    {

        // Only usable after onActivityCreated has set the controller; the map gives a list of Menu
        // items per string key.
        return mIMenuController.getMenuMap();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String restId = null;
        // Without an arguments bundle the UI gets status 2 and a null restId; with one, a missing
        // status key reads as 0, not 2, because getInt defaults to 0.
        int status = 2;
        if (getArguments()  != null) {
            status = getArguments().getInt("status");
            restId = getArguments().getString("restId");
        }
        mIMenuUI = new MenuBaseUI(status, restId);
        mIMenuController = new MenuController((HomeScreenActivity) getActivity());

        // The UI is set on the controller before its onCreate runs.
        mIMenuController.setUI(mIMenuUI);
        mIMenuController.onCreate();
        ((HomeScreenActivity) getActivity()).getSupportActionBar().setSubtitle(SelectLocationBaseUI.subTitle);
    }

    public void onCartViewClicked() {
        mIMenuUI.cartLayoutOnClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu_tab, container, false);
        ((HomeScreenActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.menu));
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Hides the popup held by LoyaltyInfo.getInstance before the fragment is destroyed.
        LoyaltyInfo.getInstance().hidePopup();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Redraws the menu view first and then recomputes the total.
     */
    public void refreshMenuView() {
        mIMenuUI.invalidateView();
        mIMenuUI.calculateTotal();
    }

}
