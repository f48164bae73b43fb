/*
 * Builds the order-type choice screen, with delivery, pickup and catering shown as image buttons.
 * attachController must run before any click, because each listener casts mFragmentActivity to
 * HomeScreenActivity. setCateringEnabled must run before onCreate, which finds and styles the
 * views in initUI and then wires the clicks in initializeListener. Each click swaps
 * SelectLocationFragment into content_frame, passing a "status" int in its arguments.
 * updateDeliveryTypeDetails then hides delivery or pickup according to the stored expedition
 * preference.
 */
package com.fenviza.inrestoc.ordertypeselector.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.ChooseDeliveryTypeFragment;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.SelectLocationFragment;
import com.fenviza.inrestoc.ordertypeselector.controller.IChooseDeliveryController;

public class ChooseDeliveryBaseUI implements IChooseDeliveryUI {


    private IChooseDeliveryController mIChooseDeliveryController;
    private View mBaseView;
    private FragmentActivity mFragmentActivity;
    ImageView homeDeliveryView;
    ImageView pickupView;
    ImageView cateringView;
    /**
     * This flag is static, so a value set by setCateringEnabled is shared by every instance and
     * survives the screen being recreated. It is read only in initUI and initializeListener, so it
     * must be set before onCreate to take effect.
     */
    public static Boolean isCatering = false;
    private ChooseDeliveryTypeFragment mChooseDeliveryTypeFragment;

    /**
     * Declaration and Initialization of the UI elements
     */
    private void initUI() {

        homeDeliveryView = mBaseView.findViewById(R.id.homedel);
        pickupView = mBaseView.findViewById(R.id.pickup);
        cateringView = mBaseView.findViewById(R.id.catering);

        // With catering on, all three views get the three-option drawables, catering is made
        // visible and HomeScreenActivity.isOrder is set. Otherwise only delivery and pickup are
        // restyled, and the catering view keeps whatever visibility the layout gives it.
        if (isCatering){
            homeDeliveryView.setBackgroundResource(R.drawable.deliverythree);
            pickupView.setBackgroundResource(R.drawable.pickupthree);
            cateringView.setBackgroundResource(R.drawable.cateringthree);
            cateringView.setVisibility(View.VISIBLE);
            HomeScreenActivity.isOrder = true;
        }
        else{
            homeDeliveryView.setBackgroundResource(R.drawable.delivery_select);
            homeDeliveryView.setMaxHeight(300);
            pickupView.setBackgroundResource(R.drawable.pickup_select);
        }
    }

    /**
     * Setting the UI elements on Click Listeners
     */
    private void initializeListener() {
                homeDeliveryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The three listeners differ only in this value, 2 for delivery, 3 for
                        // pickup and 4 for catering, which the location fragment receives under
                        // the key "status".
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", 2);
                        Fragment fragment = SelectLocationFragment.newInstance();
                        fragment.setArguments(bundle);
                        ((HomeScreenActivity)mFragmentActivity).navigateFragments(9006);
                        // replace removes whatever occupies content_frame, and the tag lets the
                        // new fragment be found again with findFragmentByTag. commit is
                        // asynchronous, so the swap happens after onClick returns.
                        mFragmentActivity.getSupportFragmentManager().beginTransaction().
                                setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_left)
                                .replace(R.id.content_frame, fragment, "LOCATION_FRAGMENT_TAG").commit();
                    }
                });

                pickupView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", 3);
                        Fragment fragment = SelectLocationFragment.newInstance();
                        fragment.setArguments(bundle);
                        ((HomeScreenActivity)mFragmentActivity).navigateFragments(9006);
                        mFragmentActivity.getSupportFragmentManager().beginTransaction().
                                setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_left)
                                .replace(R.id.content_frame, fragment, "LOCATION_FRAGMENT_TAG").commit();
                        ((HomeScreenActivity) mFragmentActivity).navigateFragments(9007);
                    }
                });
        // The catering listener is registered only if isCatering is already true at onCreate time;
        // enabling catering later adds no listener until the view is built again.
        if (isCatering) {
            cateringView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("status", 4);
                    Fragment fragment = SelectLocationFragment.newInstance();
                    fragment.setArguments(bundle);
                    ((HomeScreenActivity) mFragmentActivity).navigateFragments(9006);
                    mFragmentActivity.getSupportFragmentManager().beginTransaction().
                            setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_left)
                            .replace(R.id.content_frame, fragment, "LOCATION_FRAGMENT_TAG").commit();
                    ((HomeScreenActivity) mFragmentActivity).navigateFragments(9007);

                }
            });
        }
    }

    /**
     * Attaching the Controller with the UI
     */
    @Override
    public void attachController(IChooseDeliveryController mIChooseDeliveryController, FragmentActivity mFragmentActivity) {
        // Both values are stored without checks. A FragmentActivity that is not a
        // HomeScreenActivity fails with ClassCastException only when an option is tapped.
        this.mIChooseDeliveryController = mIChooseDeliveryController;
        this.mFragmentActivity = mFragmentActivity;
    }

    /**
     * Initializing the onCreateView Elements
     */
    @Override
    public void onCreate(View mBaseView, ChooseDeliveryTypeFragment mChooseDeliveryTypeFragment) {
        this.mBaseView = mBaseView;
        this.mChooseDeliveryTypeFragment = mChooseDeliveryTypeFragment;
        // initUI must run first because initializeListener sets listeners on the views it looks
        // up; in the reverse order they are still null.
        initUI();
        initializeListener();
    }

    @Override
    public void setCateringEnabled(boolean isEnabled){
        // This changes only the static flag, so it affects views built by a later onCreate, not
        // views already on screen.
        isCatering = isEnabled;
    }
    @Override
    public void dismissProgressbar() {
        // Valid only after onCreate, since mBaseView is null before then.
        mBaseView.findViewById(R.id.loading).setVisibility(View.GONE);
    }

    @Override
    public void updateB2CList() {
        updateDeliveryTypeDetails();
    }

    /**
     * Hide the Delivery types based on the stored expedition setting
     */
    @Override
    public void updateDeliveryTypeDetails() {
        // Example: a stored 0 hides delivery and shows pickup, a 1 does the reverse, and any other
        // value, such as 2, shows both. The catering view is never touched here, and onCreate must
        // have run so the views exist.
        switch (FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.EXPEDITION)) {
            case 0:
                homeDeliveryView.setVisibility(View.GONE);
                pickupView.setVisibility(View.VISIBLE);
                break;
            case 1:
                pickupView.setVisibility(View.GONE);
                homeDeliveryView.setVisibility(View.VISIBLE);
                break;
            default:
                homeDeliveryView.setVisibility(View.VISIBLE);
                pickupView.setVisibility(View.VISIBLE);
                break;
        }
    }

}
