/*
 * Drives the tabbed menu screen inside a host activity. After attachController stores the
 * activity, onCreate keeps the category map, builds one tab per key with a MenuPagerAdapter that
 * walks the same keys, and then creates a MenuModel. Cart totals come back through onCartTotal,
 * which shows or hides the bottom cart bar and clears the loading overlay. Static fields are
 * shared with MenuFragment and the cart flow, so they hold the latest values written by any
 * instance. A tap on the cart bar either shows the closed snackbar or opens the cart fragment.
 */
package com.fenviza.inrestoc.menu.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.cart.view.MenuCart;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.MenuCartFragment;
import com.fenviza.inrestoc.menu.controller.IMenuController;
import com.fenviza.inrestoc.menu.model.MenuModel;
import com.fenviza.inrestoc.order.controller.LoyaltyInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class MenuBaseUI  implements IMenuUI, MenuModel.IAddToCartListener {
    private FragmentActivity mFragmentActivity;
    private Map<String, ArrayList<Menu>> mMenu_map;
    /**
     * Static flag that both this class and MenuFragment read to decide whether the cart bar is
     * visible. initView resets it to false, and nothing in this class sets it to true.
     */
    public static boolean itemPresentInCart = false;
    private LinearLayout mProgressBarLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    /**
     * status and restId are static but are written through the constructor, so each new instance
     * overwrites them for every reader.
     */
    public static int status;
    public static String restId;
    /**
     * When this is non-null, isRestaurantOffline returns false and the date is passed to the cart
     * fragment.
     */
    public static Date sOrderForLater;
    private MenuPagerAdapter mAdapter;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private RelativeLayout mCartLayout;
    private MenuModel mModel;
    /**
     * Last page position seen in onPageScrolled; it starts at 0.
     */
    private int mPageLastScreen;

    public MenuBaseUI(int status, String restId) {
        this.status = status;
        this.restId = restId;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void initView() {
        itemPresentInCart = false;
        mProgressBarLayout = (LinearLayout) mFragmentActivity.findViewById(R.id.menu_progressBar);
        mProgressBar = (ProgressBar) mFragmentActivity.findViewById(R.id.menu_pb);
        mProgressText = (TextView) mFragmentActivity.findViewById(R.id.menu_pb_txt);
        mTabLayout = (TabLayout) mFragmentActivity.findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) mFragmentActivity.findViewById(R.id.pager_mt);
        mCartLayout = (RelativeLayout) mFragmentActivity.findViewById(R.id.bottom_layout);

        // Tabs are built only when the map has entries and the progress layout exists. A null or
        // empty map instead hides the spinner and shows the no-items text. A missing progress
        // layout skips both branches.
        if (mMenu_map != null && mMenu_map.size() > 0 && mProgressBarLayout != null) {
            // Tab order follows keySet order, and MenuPagerAdapter walks the same map's keySet, so
            // tab i shows the category at position i.
            for (String tabName : mMenu_map.keySet()) {
                mTabLayout.addTab(mTabLayout.newTab().setText(tabName));
            }

            mTabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            // The tab count is fixed here, and the adapter reports it as its page count.
            // The pages belong to the menu fragment shown in content_frame, so they go with it.
            mAdapter = new MenuPagerAdapter(mFragmentActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                    .getChildFragmentManager(), mTabLayout.getTabCount(), mMenu_map);
            if (mViewPager != null) {
                mViewPager.setAdapter(mAdapter);
                mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
                // Selecting a tab disables the cart bar until a scroll callback enables it again,
                // then moves the pager to the matching page.
                mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        if (mCartLayout !=null) {
                            //Disable the cartLayout. Will be enabled on scrolled
                            mCartLayout.setEnabled(false);
                        }
                        if (mViewPager != null)
                            mViewPager.setCurrentItem(tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });
            }
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                    // onPageScrolled fires many times during a swipe. Comparing against
                    // mPageLastScreen enables the bar only once, when the reported position
                    // changes, for example from 0 to 1.
                    if (mPageLastScreen != position) {
                        mPageLastScreen = position;
                        if (mCartLayout != null)
                            mCartLayout.setEnabled(true);//Enable it on scrolled to the next one
                    }
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    //Enable it on scrolled to the next one, even if no scrolling happens
                    if (state == ViewPager.SCROLL_STATE_IDLE) {

                        if (mCartLayout != null)
                            mCartLayout.setEnabled(true);
                    }
                }
            });
            // In non-ordering mode the bar is hidden and gets no click listener.
            if (HomeScreenActivity.isOrder) {
                if (itemPresentInCart)
                    mCartLayout.setVisibility(View.VISIBLE);
                mCartLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cartLayoutOnClick();
                    }
                });
            } else {
                mCartLayout.setVisibility(View.GONE);
            }
            // Applies the custom font by treating child 0 of the TabLayout as a group holding one
            // view per tab, then setting the typeface on each TextView inside those tab views.
            Typeface typeface = Typeface.createFromAsset(mFragmentActivity.getAssets(), FenviZaConstant.CUSTOM_FONT);
            ViewGroup vg = (ViewGroup) mTabLayout.getChildAt(0);
            int tabsCount = vg.getChildCount();
            for (int j = 0; j < tabsCount; j++) {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                int tabChildsCount = vgTab.getChildCount();
                for (int i = 0; i < tabChildsCount; i++) {
                    View tabViewChild = vgTab.getChildAt(i);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(typeface);
                    }
                }
            }
        } else if (mProgressBarLayout != null) {
            mProgressBar.setVisibility(View.GONE);
            mProgressText.setText(R.string.no_item_present);
        }
    }

    /**
     * A chosen later-order date skips the check. Otherwise the restaurant counts as offline only
     * when the stored preference is exactly 1; 0 or any other value means open.
     */
    public static boolean isRestaurantOffline() {
        if (sOrderForLater != null) {
            return false;
        }
        long orderHardOff = FenviZaApplication.getInstance().getSharedPreferenceLong(FenviZaConstant.ORDER_HARD_OFF);
        return orderHardOff == 1;
    }


    private void showLoyaltyPopup() {
        LoyaltyInfo loyaltyInfo = LoyaltyInfo.getInstance();
        loyaltyInfo.showPopup(mFragmentActivity);
    }

    @Override
    public void attachController(IMenuController controller, FragmentActivity mFragmentActivity) {
        this.mFragmentActivity = mFragmentActivity;
    }

    @Override
    public void invalidateView() {
        // Needs the adapter built by onCreate; with an empty menu, mAdapter stays null.
        mAdapter.notifyDataSetChanged();//Iterates across all the views and rebinds them
    }

    @Override
    public void calculateTotal() {
        // mModel exists only after onCreate returns.
        mModel.calculateTotal(this);
    }

    @Override
    public void cartLayoutOnClick() {
        // The closed-restaurant snackbar is shared statically with MenuFragment. The first offline
        // tap creates it; every tap shows it.
        if (isRestaurantOffline()) {
            if(MenuFragment.snack == null) {
                MenuFragment.snack = FenviZaApplication.getInstance().getRestaurantClosedSnackBar(
                        mFragmentActivity.findViewById(android.R.id.content), 0);
            }
            MenuFragment.snack.show();

            return;
        }
        // Opens the cart only when an activity is attached and the cart flag is set. The cast
        // requires the host to be a HomeScreenActivity.
        if (mFragmentActivity != null && itemPresentInCart) {
            ((HomeScreenActivity)mFragmentActivity).navigateFragments(9005);
            Fragment fragment = MenuCartFragment.newInstance();
            //Pass the order status and the order-for-later date
            Bundle b = new Bundle();
            b.putInt("status", MenuBaseUI.status);
            b.putSerializable("orderforlaterdate", MenuBaseUI.sOrderForLater);
            fragment.setArguments(b);
            // Replaces the content_frame fragment without adding it to the back stack, using the
            // same animation pair for enter, exit and pop.
            mFragmentActivity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                            R.anim.slide_in_right, R.anim.slide_out_left)
                    .replace(R.id.content_frame, fragment, "MENUCART_FRAGMENT_TAG")
                    .commit();
        }
    }

    @Override
    public void onCreate(Map<String, ArrayList<Menu>> menu_map) {
        mMenu_map = menu_map;
        // initView needs both the map and the attached activity; mModel is created after it.
        initView();
        mModel = new MenuModel(mFragmentActivity);
    }
    @Override
    public void onDatabaseOperationComplete(boolean complete) {
        if (complete) {
            //Once the operation completes, recalculate the cart total
            mModel.calculateTotal(this);
        }
    }

    @Override
    public void setOrderForLaterTime(Date selectedDate) {
        // Writes the static field, so the date affects every instance and isRestaurantOffline.
        this.sOrderForLater = selectedDate;
    }

    @Override
    public void onCartTotal(Double total) {

        // The bar shows only when the cart flag is set, the total is non-zero and ordering is on.
        // For example, a total of 0.0 with the flag set still hides the bar and shows the loyalty
        // popup. total is a Double, so a null value throws when it is unboxed for the comparison.
        if (itemPresentInCart && total != 0 && HomeScreenActivity.isOrder) {
            if (mCartLayout != null) {
                mCartLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mCartLayout != null) {
                mCartLayout.setVisibility(View.GONE);
            }
            showLoyaltyPopup();
        }

        if (mFragmentActivity != null) {
            TextView totalText = (TextView) mFragmentActivity.findViewById(R.id.total_cart_cost_frg);
            if (totalText != null) {
                totalText.setText("Total: " + mFragmentActivity.getResources().getString(R.string.Rs)
                        + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(total));
            }
        }
        // The first total reported hides the loading overlay and reveals the tabs and pager. Later
        // calls skip this block because the overlay is already gone.
        if (mProgressBarLayout != null && mProgressBarLayout.getVisibility() == View.VISIBLE) {
            mProgressBarLayout.setVisibility(View.GONE);
            mTabLayout.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAddComplete(ArrayList<Menu> menuArrayList) {//No action
    }

    @Override
    public void refreshAdapter() {//No action
    }
    @Override
    public void loadMinusCartDialog(ArrayList<MenuCart> cartList) {
        //No reason to show minus Dialog in base ui
    }

    @Override
    public void setCartCount(String menuCartCount) {//No action
    }

}
