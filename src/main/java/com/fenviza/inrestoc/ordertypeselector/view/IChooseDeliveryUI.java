/*
 * Contract that ChooseDeliveryBaseUI implements. It attaches a controller and activity, binds the
 * root view in onCreate, and then toggles catering, hides the loader and refreshes which delivery
 * types are shown.
 */
package com.fenviza.inrestoc.ordertypeselector.view;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.fenviza.inrestoc.fragments.ChooseDeliveryTypeFragment;
import com.fenviza.inrestoc.ordertypeselector.controller.IChooseDeliveryController;

public interface IChooseDeliveryUI {

    void attachController(IChooseDeliveryController mIChooseDeliveryController, FragmentActivity mFragmentActivity);

    void dismissProgressbar();

    void onCreate(View rootView, ChooseDeliveryTypeFragment chooseDeliveryTypeFragment);
    void setCateringEnabled(boolean isEnabled);

    void updateB2CList();

    void updateDeliveryTypeDetails();
}
