/*
 * Contract for the location-picking screen. It attaches a controller and activity, binds the root
 * view in onCreate, then either shows CityList entries or an empty message, and can hide the
 * loader.
 */
package com.fenviza.inrestoc.ordertypeselector.view;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.fenviza.inrestoc.fragments.SelectLocationFragment;
import com.fenviza.inrestoc.ordertypeselector.controller.ISelectLocationController;

import java.util.List;

public interface ISelectLocationUI {
    void attachController(ISelectLocationController mISelectLocationController, FragmentActivity mFragmentActivity);

    void dismissProgressbar();

    void onCreate(View rootView, SelectLocationFragment mSelectLocationFragment);

    void setDataToListView(List<CityList> mCityLists);

    void showEmptyMessage();
}
