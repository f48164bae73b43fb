/*
 * One page of the menu pager. It shows the item list passed under the "menu_map" argument in a
 * RecyclerView, asks DatabaseUtils to process that list, and swaps the result into the adapter
 * when the callback arrives. As a MenuModel listener it updates the host activity's cart bar,
 * total text and badge. It also fills a dialog that lists active cart entries. The static snackbar
 * is shared with MenuBaseUI.
 */
package com.fenviza.inrestoc.menu.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.cart.view.MenuCart;
import com.fenviza.inrestoc.cart.view.MenuCartAdapter;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.menu.model.MenuModel;
import com.fenviza.inrestoc.order.controller.LoyaltyInfo;
import com.fenviza.inrestoc.util.DatabaseUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment implements DatabaseUtils.DatabaseUtilCallback, MenuModel.IAddToCartListener {

    public List<Menu> menus;
    MenuAdapter adapter;
    View rootView;
    private DatabaseUtils mDatabaseUtil;
    private MenuModel menuModel;
    /**
     * Static, so a single closed-restaurant snackbar is created once and reused by both this class
     * and MenuBaseUI.
     */
    public static Snackbar snack;

    public Dialog minusMenuCartDialog;
    public RecyclerView minusCartListview;
    private MenuCartAdapter minusCartAdapter;
    public ProgressBar pgbrLoading;

    /**
     * Android recreates fragments through the no-argument constructor, so data must arrive through
     * the arguments Bundle.
     */
    public MenuFragment() {

    }

    /**
     * Re-reads the original argument list on each call and hands it to DatabaseUtils. The result
     * arrives in onDatabaseOperationComplete. Arguments must contain "menu_map".
     */
    private void getDataFromDB() {
        mDatabaseUtil.addMenuToCart((ArrayList) getArguments().getSerializable("menu_map"), true, false);
    }

    public void initUI() {
        getDataFromDB();
    }


    @Override
    public void onCartTotal(Double total) {

        // Callbacks can arrive after the fragment has detached, when getActivity returns null.
        if (getActivity() == null) {
            return;
        }
        RelativeLayout cartLayout = (RelativeLayout) getActivity().findViewById(R.id.bottom_layout);

        // Math.abs means a negative total is shown without its sign. The read-only menu has no
        // cart bar.
        if (MenuBaseUI.itemPresentInCart && HomeScreenActivity.isOrder) {

            TextView totalText = (TextView) getActivity().findViewById(R.id.total_cart_cost_frg);

            totalText.setText("Total: " + getActivity().getResources().getString(R.string.Rs) +
                    new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(Math.abs(total)));

            cartLayout.setVisibility(View.VISIBLE);

        } else {

            cartLayout.setVisibility(View.GONE);
        }
        if (!MenuBaseUI.itemPresentInCart) {
            LoyaltyInfo loyaltyInfo = LoyaltyInfo.getInstance();
            loyaltyInfo.showPopup(getActivity());
        } else {
            LoyaltyInfo.getInstance().hidePopup();
        }
    }

    @Override
    public void setCartCount(String menuCartCount) {
        if (getActivity() == null) {
            return;
        }
        final TextView cartCountLabel = (TextView) getActivity().findViewById(R.id.cartBadge_frg);
        if (cartCountLabel != null)
            cartCountLabel.setText(menuCartCount);
    }
    @Override
    public void loadMinusCartDialog(ArrayList<MenuCart> mListActiveCart) {

        // The spinner is hidden first in both cases. An empty list dismisses the dialog rather
        // than showing it empty.
        pgbrLoading.setVisibility(View.GONE);
        if (mListActiveCart.size() != 0) {
            minusCartAdapter.setItems(mListActiveCart);
            minusCartAdapter.notifyDataSetChanged();
            minusMenuCartDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            minusMenuCartDialog.show();

        } else {
            minusMenuCartDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu, container,
                false);
        return rootView;

    }

    /**
     * Set-up order matters. menuModel must exist before both adapters receive it, the dialog views
     * before loadMinusCartDialog can use them, and mDatabaseUtil before initUI calls
     * getDataFromDB.
     */
    @Override
    public void onActivityCreated(Bundle taskData) {
        super.onActivityCreated(taskData);

        final RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setNestedScrollingEnabled(false);
        rv.setHasFixedSize(false);
        menuModel = new MenuModel(getActivity());

        menus = (ArrayList) getArguments().getSerializable("menu_map");
        adapter = new MenuAdapter(menus, this, menuModel);
        rv.setAdapter(adapter);

        minusMenuCartDialog = new Dialog(getContext());
        minusMenuCartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        minusMenuCartDialog.setContentView(R.layout.minus_menu_cart);
        // The title id comes from com.payu.payuui's R class, so the minus_menu_cart layout must
        // contain a view with that id.
        TextView dialogText = (TextView) minusMenuCartDialog.findViewById(com.payu.payuui.R.id.dialog_title);
        Button button = (Button) minusMenuCartDialog.findViewById(R.id.dismiss_button);
        pgbrLoading = (ProgressBar) minusMenuCartDialog.findViewById(R.id.loading);


        dialogText.setText(getActivity().getResources().getString(R.string.minus_menu_cart));

        minusCartListview = (RecyclerView) minusMenuCartDialog.findViewById(R.id.minusCartListview);
        LinearLayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getActivity());
        minusCartListview.setLayoutManager(mLayoutManager);
        // Starts empty; loadMinusCartDialog later fills it through setItems.
        ArrayList<MenuCart> activeCart = new ArrayList<MenuCart>();
        minusCartAdapter = new MenuCartAdapter(activeCart, getActivity(), menuModel, this);
        minusCartListview.setAdapter(minusCartAdapter);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minusMenuCartDialog.dismiss();
            }
        });

        mDatabaseUtil = new DatabaseUtils(getActivity(), this);
        initUI();
        menuModel.setMenuCartCount(this);

    }

    /**
     * Replaces both the field and the adapter contents with the returned list. The complete flag
     * is not checked.
     */
    @Override
    public void onDatabaseOperationComplete(ArrayList<Menu> list, boolean complete) {
        this.menus = list;
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads by running the same database step over the original argument list again.
     */
    @Override
    public void refreshAdapter() {
        getDataFromDB();
    }

    @Override
    public void onAddComplete(ArrayList<Menu> menuArrayList) {//No action
    }

}
