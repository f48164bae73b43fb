/*
 * Shows the cart stored in the local database, prices it and sends it to the server as an order.
 * calculateTotal rebuilds the item list and subcost on a background thread, then a billing pass
 * (getBillingDetails, or getTorqusBillingDetails when the TORQUS_WLA preference is 1) sets
 * totalcost and draws the bill. Coupons and the loyalty checkbox change discountAmt,
 * discountPercent and appliedPoints and re-run billing, so these fields are state shared by the
 * asynchronous steps. Placing an order checks minimums, items and address, builds the body in
 * takeOrder, and posts it at once for cash or after a payment result returns.
 */
package com.fenviza.inrestoc.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.cart.view.Coupon;
import com.fenviza.inrestoc.cart.view.MenuCart;
import com.fenviza.inrestoc.cart.view.MenuCartAdapter;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.credimax.CredimaxPayActivity;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.delivery.controller.DeliveryErrorListener;
import com.fenviza.inrestoc.delivery.controller.DeliveryResponseListener;
import com.fenviza.inrestoc.delivery.controller.view.AddressSelector4Adapter;
import com.fenviza.inrestoc.deliveryaddress.data.Address;
import com.fenviza.inrestoc.menu.view.Billing;
import com.fenviza.inrestoc.menu.view.ItemTax;
import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;
import com.fenviza.inrestoc.menu.view.MenuCustItem;
import com.fenviza.inrestoc.menu.view.MenuCustomization;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.order.controller.CouponCodeAdapter;
import com.fenviza.inrestoc.order.controller.IOrdersController;
import com.fenviza.inrestoc.order.controller.LoyaltyInfo;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.ordertypeselector.view.SelectLocationBaseUI;
import com.fenviza.inrestoc.paypal.PayPalConfig;
import com.fenviza.inrestoc.eldeno.EldeNoHelper;
import com.fenviza.inrestoc.paytm.PaymentMethodDialog;
import com.fenviza.inrestoc.paytm.PaytmHelper;
import com.fenviza.inrestoc.payu.PayUInteractor;
import com.fenviza.inrestoc.razorpay.RazorpayHelper;
import com.fenviza.inrestoc.util.Utils;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cart fragment screen - All the payment and checkout related business logic
 * are handled here
 */
public class MenuCartFragment extends Fragment implements IOrdersController.OfferCallback {
    /**
     * Static, so a code entered on one cart screen outlives that fragment instance; initUI and the
     * coupon reset paths set it back to null, and takeOrder sends it as couponCode only when no
     * coupon is selected in the offers list.
     */
    private static String couponText;
    /**
     * Static order type, taken from the "status" argument when one is given; a fragment created
     * without arguments keeps the value left by an earlier instance. Types 3 and 5 hide the
     * address list and skip the place-order validations, and the value is also sent as "type" and
     * decides when the Delivery Charge row is waived.
     */
    private static int type = 2;
    /**
     * Public static and written only by successResponse; CouponVerifyTask puts it in the
     * verifyCoupon URL and makeUpdateorderApiCallforPaypal sends it as orderId, so both read
     * whatever id was stored last.
     */
    public static String orderID = "";
    /**
     * Root view inflated in onCreateView; most lookups go through it, though sub_total_val,
     * comments, billing_layout and grand_total_val are looked up on the activity instead.
     */
    private View baseview;
    /**
     * Inline progress layout shown by showProgress and hidden by dismissProgress and
     * makeUpdateorderApiCallforPaypal; it is null until initUI runs, hence the null checks around
     * it.
     */
    private LinearLayout progressBar_op;
    private MenuCartAdapter adapter;
    /**
     * Cart subtotal before discount, points, taxes and charges. calculateTotal zeroes it on the UI
     * thread and adds to it inside its background task, so its value is only complete once that
     * task's onPostExecute runs; coupon checks, loyalty points and both billing passes read it.
     */
    private double subcost = 0;
    /**
     * Grand total written by the billing passes; checkMinimumOrderforDelivery compares against it
     * instead of subcost when the mdaApplyOn preference is 1, and takeOrder sends it as totalCost,
     * the figure the payment methods charge.
     */
    private double totalcost = 0;
    /**
     * Gets only entries named deliveryCharge, one per drawn Delivery Charge row, and is cleared at
     * the start of each billing pass; takeOrder copies its first entry into the order body for
     * types other than 3.
     */
    ArrayList<Billing> billingItems = new ArrayList<>();
    /**
     * Created on the first getAddressDetails result and refreshed on later ones; the place-order
     * check asks it whether an address is selected and takeOrder reads the selected address from
     * it.
     */
    private AddressSelector4Adapter addressSelector4Adapter;
    private TextView apply_code;
    private ImageView clear_coupon;
    private LinearLayout online_payment_layout,cod_layout;
    /**
     * comments is looked up on the activity rather than on baseview; coupon holds the typed promo
     * code and drives the clear icon through textWatcher.
     */
    private EditText comments, coupon;
    /**
     * Replaced only when calculateTotal(true) finishes; calculateTotal(false), run after a coupon
     * in TORQUS_WLA mode, leaves it as is. takeOrder builds menuItems from this list, not from the
     * adapter.
     */
    private ArrayList<MenuCart> menuCartListOnlyForRequestBody;
    /**
     * Shared by coupon validation and order placement, each setting its own message;
     * dismissProgress closes it whichever of the two opened it.
     */
    private ProgressDialog couponProgressDialog;
    /**
     * Raw map, null until a billing pass meets a row whose name contains "mda"; entries are stored
     * under the row names, and checkMinimumOrderforDelivery reads mda_0 to mda_6, one per weekday.
     */
    private Map mda;
    /**
     * Minimum last compared by checkMinimumOrderforDelivery, kept so the place-order toast can
     * show it.
     */
    private double mda_amt;
    private CheckBox applyLoyaltyPoints;
    /**
     * Points LoyaltyInfo allows for the current subcost, set to 0 when it reports a negative
     * value; appliedPoints is what the bill and the order actually use and is 0 while the checkbox
     * is unchecked.
     */
    private int redeemablePoints;
    private int appliedPoints;
    /**
     * couponApplied sets discountAmt and discountPercent together, the percent being the amount as
     * a share of subcost; TORQUS_WLA code discounts each item by the percent before taxing it,
     * while the other billing pass subtracts the amount.
     */
    private double discountAmt = 0;
    private double discountPercent = 0;
    private LinearLayout loyaltyViewParent, couponsViewParent;
    private CouponCodeAdapter couponCodeAdapter;
    /**
     * Stays at 0 when PAYMENT_SUPPORT is neither 0 nor 1 until a payment row is tapped; takeOrder
     * branches on it and copies it into the body, where each online payment method later writes
     * its own payment_mode value.
     */
    private int payment_mode;
    /**
     * Set from the DeliveryChargeThreshold billing row; for types below 4 a nonzero threshold that
     * subcost reaches or passes hides the Delivery Charge row and keeps it out of totalcost.
     */
    private double deliveryThreshold = 0;
    /**
     * Sums built by calculateTotal in TORQUS_WLA mode from item_tax rows: rows named
     * packagingCharge go to torqusPackCharge, the rest to torqusTax. They are shown as Total Tax
     * and Packaging Charge and sent as wlaTax and wlaPackCharge.
     */
    private double torqusTax = 0;
    private double torqusPackCharge = 0;
    private TextView redeemError;
    /**
     * Set by navigateToPayUModule, which starts the flow through it.
     */
    private PayUInteractor payUInteractor = null;
    /**
     * Order body saved by takeOrder when paying online; showPaymentOptions gets the same object,
     * so values the payment initializers put on either reference appear in both, and
     * onActivityResult adds payment_details to it before sending it on.
     */
    private JSONObject storereqForPaymentCallback = null;

    /**
     * Creates the fragment without arguments, so onActivityCreated leaves the static type
     * unchanged.
     */
    public static MenuCartFragment newInstance() {
        return new MenuCartFragment();
    }

    /**
     * Only inflates the layout and keeps it in baseview; views are wired later in
     * onActivityCreated through initUI.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseview = inflater.inflate(R.layout.fragment_menu_cart, container, false);
        return baseview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // refresh the options menu
        getActivity().invalidateOptionsMenu();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Sets up the cart screen and starts the jobs that price the cart, wire the views, load saved
     * addresses and show offers. The order matters for the adapter, which must exist before
     * calculateTotal's result arrives, and for the views, which initUI assigns before any
     * background result is posted back.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //show info dialog
        FenviZaApplication.getInstance().showInfoDialog(getActivity());

        // Without arguments the static type keeps its previous value, 2 on first load.
        if (getArguments() != null) {
            type = getArguments().getInt("status");
        }

        ((HomeScreenActivity) getActivity()).getSupportActionBar().setTitle(R.string.menu);
        ((HomeScreenActivity) getActivity()).getSupportActionBar().setSubtitle(SelectLocationBaseUI.subTitle);

        RecyclerView rv = baseview.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setNestedScrollingEnabled(false);
        // The adapter starts with an empty list so that calculateTotal's onPostExecute has an
        // adapter to fill; the real items arrive through setItems.
        ArrayList<MenuCart> menuCartList = new ArrayList<>();
        adapter = new MenuCartAdapter(menuCartList, this);
        rv.setAdapter(adapter);
        // Launched before initUI, but its onPostExecute runs later on the main thread after this
        // method returns, so apply_code, applyLoyaltyPoints and the other fields it touches are
        // assigned by then.
        calculateTotal(true);
        initUI();
        // Loads the address list in the background; for types 3 and 5 initUI hides that list, but
        // it is still loaded.
        getAddressDetails();
        // Needs couponsViewParent, which initUI sets just above.
        getOfferDetails();
        // Paired with RazorpayHelper.INSTANCE.destroy in onDestroyView.
        RazorpayHelper.INSTANCE.init(this);
    }

     /**
     * Calculate the total cost of cart
     */
    public void calculateTotal(final boolean refresh) {
        // Each call recomputes these sums from nothing; subcost and the TORQUS_WLA taxes are then
        // built up inside doInBackground.
        subcost = 0;
        totalcost = 0;
        torqusTax = 0;
        torqusPackCharge = 0;

        // Reads each cart row with its customizations, add-ons and taxes into MenuCart objects,
        // pricing as it goes; the list goes to onPostExecute and is null if the cart table could
        // not be read.
        new AsyncTask<Void, Void, ArrayList<MenuCart>>() {
             protected ArrayList<MenuCart> doInBackground(Void... arg0) {

                ArrayList<MenuCart> menuCartList = null;
                Cursor cursor = null;
                try {
                    // Only rows with a positive quantity count as being in the cart.
                    cursor = DatabaseWrapper.getInstance(getActivity())
                            .query("menucart_table", null,
                                    "iQuantity > ?", new String[]{"0"},
                                    null);
                    // A null cursor leaves menuCartList null, which onPostExecute treats
                    // differently from an empty cart.
                    if (cursor != null) {
                        menuCartList = new ArrayList<>();
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                String vTitle = cursor.getString(cursor.getColumnIndex("vTitle"));
                                String vDescription = cursor.getString(cursor.getColumnIndex("vDescription"));
                                int iQuantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                                int iMinQuantity = cursor.getInt(cursor.getColumnIndex("iMinQuantity"));
                                String vID = cursor.getString(cursor.getColumnIndex("vID"));
                                double iCost = cursor.getDouble(cursor.getColumnIndex("iCost"));
                                String pos_itemId = cursor.getString(cursor.getColumnIndex("iPosItemId"));
                                int posIdineSitemCode = cursor.getInt(cursor.getColumnIndex("iPosCode"));
                                String posIdineUom = cursor.getString(cursor.getColumnIndex("iPosUom"));
                                String torqusId = cursor.getString(cursor.getColumnIndex("vTorqusId"));
                                int priceFlag = cursor.getInt(cursor.getColumnIndex("iPriceFlag"));
                                int isCombo = cursor.getInt(cursor.getColumnIndex("iIsCombo"));

                                // per item price used for Torqus taxes
                                double addonsPrice = 0;
                                // In TORQUS_WLA mode the item's price is collected in addonsPrice
                                // so taxes can be worked out per item before it joins subcost;
                                // otherwise the price goes straight into subcost.
                                if (FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA) == 1) {
                                    addonsPrice = (iQuantity * iCost) + 0;
                                } else {
                                    // Example: iCost 120 and iQuantity 2 add 240.
                                    subcost += (iQuantity * iCost);
                                }

                                ArrayList<ItemTax> itemTaxes = new ArrayList<>();

                                // A customization counts when it has a chosen quantity or is
                                // mandatory, so a mandatory one is read even with no selected
                                // items.
                                Cursor custCursor = DatabaseWrapper.getInstance(getActivity())
                                        .query("menuCustomizations_table", null, "vMenuId = ? AND ( iQuantity > ? OR bMandatory = ? )",
                                                new String[]{vID, "0", "1"}, null);

                                MenuCustomization[] menuCustomizations = null;
                                if (custCursor != null) {
                                    if( custCursor.getCount() > 0) {
                                        // One slot per customization row, but a slot is filled
                                        // only when that customization has items with a positive
                                        // quantity; the rest stay null, and takeOrder skips null
                                        // slots.
                                        menuCustomizations = new MenuCustomization[custCursor.getCount()];
                                        custCursor.moveToFirst();
                                        int menuCustInd = 0;
                                        while (!custCursor.isAfterLast()) {
                                            String vCustId = custCursor.getString(custCursor.getColumnIndex("vItemId"));
                                            String vMenuitem = custCursor.getString(custCursor.getColumnIndex("vMenuitem"));

                                            // Selected items of this customization, matched
                                            // through vCustId to the customization's vItemId.
                                            Cursor custItemsCursor = DatabaseWrapper.getInstance(getActivity())
                                                    .query("custItems_table", null,
                                                            "iQuantity > ? AND vCustId = ?",
                                                            new String[]{"0", vCustId}, null);

                                            MenuCustItem[] menuCustItems = null;
                                            if (custItemsCursor != null) {
                                                if( custItemsCursor.getCount() > 0) {
                                                    // custItemInd advances for every row read, in step
                                                    // with the row count used to size this array.
                                                    menuCustItems = new MenuCustItem[custItemsCursor.getCount()];
                                                    custItemsCursor.moveToFirst();
                                                    int custItemInd = 0;
                                                    while(!custItemsCursor.isAfterLast()) {
                                                        double cost = custItemsCursor.getDouble(custItemsCursor.getColumnIndex("iCost"));
                                                        int qty = custItemsCursor.getInt(custItemsCursor.getColumnIndex("iQuantity"));
                                                        int custPriceFlag = custItemsCursor.getInt(custItemsCursor.getColumnIndex("iPriceFlag"));
                                                        int custIsCombo = custItemsCursor.getInt(custItemsCursor.getColumnIndex("iIsCombo"));

                                                        if (qty > 0) {
                                                            if (FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA) == 1) {
                                                                // Only items with priceFlag 1 add to the TORQUS_WLA
                                                                // item price; items with other flags are still kept
                                                                // in menuCustItems and sent with the order.
                                                                if(custPriceFlag == 1) {
                                                                    addonsPrice += qty * cost * iQuantity;
                                                                }
                                                            } else {
                                                                // Each item is priced per unit of the main item:
                                                                // cost 10 and qty 2 on a main iQuantity of 3 add 60.
                                                                subcost += qty * cost * iQuantity;
                                                            }

                                                            menuCustItems[custItemInd] = new MenuCustItem(custItemsCursor.getString(custItemsCursor.getColumnIndex("vItemId")),
                                                                    cost,
                                                                    qty,
                                                                    custItemsCursor.getString(custItemsCursor.getColumnIndex("vMenuitem")),
                                                                    custItemsCursor.getString(custItemsCursor.getColumnIndex("vCustId")),
                                                                    custItemsCursor.getString(custItemsCursor.getColumnIndex("vTorqusId")),
                                                                    custPriceFlag, custIsCombo);
                                                        }
                                                        custItemInd++;
                                                        custItemsCursor.moveToNext();
                                                    }

                                                    // iSelect is stored as the customization's
                                                    // selectable maximum.
                                                    int selectableMax = custCursor.getInt(custCursor.getColumnIndex("iSelect"));
                                                    menuCustomizations[menuCustInd] = new MenuCustomization(selectableMax, vMenuitem, menuCustItems, vCustId, 1, custCursor.getString(custCursor.getColumnIndex("vTorqusId")));
                                                }
                                                custItemsCursor.close();
                                            }
                                            menuCustInd++;
                                            custCursor.moveToNext();
                                        }
                                    }
                                }

                                // Add-ons chosen for this menu item, read like customizations but
                                // kept in a flat array that records each add-on's category name.
                                Cursor addOnsCursor = DatabaseWrapper.getInstance(getActivity())
                                        .query("menuAddOns_table", null,
                                                "vMenuId = ? AND iQuantity > ?",
                                                new String[]{vID, "0"}, null);

                                MenuAddons[] menuAddons = null;
                                LinkedHashMap<String, ArrayList<MenuAddons>> addonsMap = null;
                                if (addOnsCursor != null) {
                                    if (addOnsCursor.getCount() > 0) {
                                        // LinkedHashMap keeps categories, and the add-ons within
                                        // each, in cursor order, which the first-combo rule
                                        // applied below depends on.
                                        addonsMap = new LinkedHashMap<>();
                                        // menuAddonsInd advances only when an add-on is stored, so
                                        // any unused slots sit at the end of the array as nulls.
                                        menuAddons = new MenuAddons[addOnsCursor.getCount()];
                                        addOnsCursor.moveToFirst();
                                        int menuAddonsInd = 0;
                                        while (!addOnsCursor.isAfterLast()) {
                                            double cost = addOnsCursor.getDouble(addOnsCursor.getColumnIndex("iCost"));
                                            int qty = addOnsCursor.getInt(addOnsCursor.getColumnIndex("iQuantity"));
                                            String vCtgName = addOnsCursor.getString(addOnsCursor.getColumnIndex("vCtgName"));
                                            String vId = addOnsCursor.getString(addOnsCursor.getColumnIndex("vItemId"));
                                            int custPriceFlag =  addOnsCursor.getInt(addOnsCursor.getColumnIndex("iPriceFlag"));
                                            int custIsCombo = addOnsCursor.getInt(addOnsCursor.getColumnIndex("iIsCombo"));

                                            if (qty > 0) {
                                                if (FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA) == 1) {
                                                    if (addonsMap.containsKey(vCtgName)) {
                                                        ArrayList<MenuAddons> sAddOns = addonsMap.get(vCtgName);
                                                        sAddOns.add(new MenuAddons(cost, qty, custPriceFlag, custIsCombo));
                                                    } else {
                                                        ArrayList<MenuAddons> storeAddons = new ArrayList<>();
                                                        storeAddons.add(new MenuAddons(cost, qty, custPriceFlag, custIsCombo));
                                                        addonsMap.put(vCtgName, storeAddons);
                                                    }

                                                } else {
                                                    // Outside TORQUS_WLA mode every add-on is charged:
                                                    // cost 15 and qty 2 on iQuantity 3 add 90.
                                                    subcost += qty * cost * iQuantity;
                                                }

                                                menuAddons[menuAddonsInd] = new MenuAddons(vId, cost, qty,
                                                        addOnsCursor.getString(addOnsCursor.getColumnIndex("vMenuitem")),
                                                        vCtgName,
                                                        addOnsCursor.getInt(addOnsCursor.getColumnIndex("iMin")),
                                                        addOnsCursor.getInt(addOnsCursor.getColumnIndex("iMax")),
                                                        addOnsCursor.getString(addOnsCursor.getColumnIndex("vTorqusId")),
                                                        custPriceFlag, custIsCombo);
                                                menuAddonsInd++;
                                            }
                                            addOnsCursor.moveToNext();
                                        }

                                        // Per category, priceFlag 1 add-ons are summed until the
                                        // first add-on with priceFlag 0 and isCombo 9, which is
                                        // added and ends that category. Example with iQuantity 2
                                        // and the list [flag 1 cost 20 qty 1, flag 0 combo 9 cost
                                        // 30 qty 1, flag 1 cost 5 qty 1]: 40 plus 60, and the
                                        // cost-5 add-on is not counted. Add-ons with flag 0 and
                                        // any other isCombo add nothing.
                                        if (FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA) == 1) {
                                            for (ArrayList<MenuAddons> addonsPerCategory : addonsMap.values()) {
                                                for (int k = 0; k < addonsPerCategory.size(); k++) {
                                                    if (addonsPerCategory.get(k).priceFlag == 1) {
                                                        addonsPrice += addonsPerCategory.get(k).cost * addonsPerCategory.get(k).quantity * iQuantity;
                                                    } else if (addonsPerCategory.get(k).priceFlag == 0 && addonsPerCategory.get(k).isCombo == 9) {
                                                        addonsPrice += addonsPerCategory.get(k).cost * addonsPerCategory.get(k).quantity * iQuantity;
                                                        // only the first combo add-on of a category is counted
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // subcost receives the full item price; the coupon discount is
                                // applied only when working out the taxes.
                                if (FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA) == 1) {
                                    subcost += addonsPrice;
                                    // Tax base after the coupon: addonsPrice 200 with
                                    // discountPercent 10 gives 180. discountPercent comes from the
                                    // last couponApplied, which is why a coupon change re-runs
                                    // this method.
                                    double discountedPrice = addonsPrice - discountPercent / 100 * addonsPrice;
                                    String menuId = cursor.getString(cursor.getColumnIndex("vID"));
                                    // The tax lookup uses the id cut at its first underscore when
                                    // Utils.hexChecker('_', menuId) is true, otherwise the whole
                                    // id.
                                    if (Utils.hexChecker('_', menuId)) {
                                        int index = menuId.indexOf('_');
                                        menuId = menuId.substring(0, index);
                                    }

                                    Cursor taxCursor = null;
                                    try {
                                        taxCursor = DatabaseWrapper.getInstance(getActivity())
                                                .query("item_tax", null,
                                                        "vMenuId = ?",
                                                        new String[]{menuId}, null);
                                        if (taxCursor != null) {
                                            if (taxCursor.getCount() > 0) {
                                                taxCursor.moveToFirst();
                                                while (!taxCursor.isAfterLast()) {
                                                    // Every tax row is kept in itemTaxes whatever its
                                                    // value, since takeOrder sends that list as
                                                    // torqusTaxes; only positive values feed the totals.
                                                    double iValue = taxCursor.getDouble(taxCursor.getColumnIndex("iValue"));
                                                    int iMode = taxCursor.getInt(taxCursor.getColumnIndex("iMode"));
                                                    String vName = taxCursor.getString(taxCursor.getColumnIndex("vName"));
                                                    itemTaxes.add(new ItemTax(vName, iValue, iMode));

                                                    if (iValue > 0 || iValue > 0) {
                                                        if(iMode == 0) {
                                                            // percentage of the discounted item price
                                                            if(vName.equals("packagingCharge")) {
                                                                // With discountedPrice 180 and iValue 5 this adds 9.
                                                                torqusPackCharge += iValue * discountedPrice / 100;
                                                            } else {
                                                                torqusTax += iValue * discountedPrice / 100;
                                                            }
                                                        } else {
                                                            if(vName.equals("packagingCharge")) {
                                                                // A fixed amount per unit that ignores the discount:
                                                                // iValue 5 on iQuantity 2 adds 10.
                                                                torqusPackCharge += iValue * iQuantity;
                                                            } else {
                                                                torqusTax += iValue * iQuantity;
                                                            }
                                                        }

                                                    }
                                                    taxCursor.moveToNext();
                                                }
                                            }
                                        }
                                    } finally {
                                        if (taxCursor != null) {
                                            taxCursor.close();
                                        }
                                    }
                                }

                                // The MenuCart keeps the unit cost and quantity; customization and
                                // add-on prices live only in the attached arrays and in the
                                // running totals.
                                MenuCart menuCart = new MenuCart(vTitle, vDescription, vID, iCost, iQuantity,
                                        torqusId, priceFlag, isCombo);
                                menuCart.setCustomizations(menuCustomizations);
                                menuCart.setAddons(menuAddons);
                                menuCart.setTaxes(itemTaxes);
                                menuCart.setMinQuantity(iMinQuantity);
                                menuCart.setPos_itemId(pos_itemId);
                                menuCart.setPosIdineSitemCode(posIdineSitemCode);
                                menuCart.setPosIdineUom(posIdineUom);
                                menuCart.hasCustomizations = Utils.isCustomizedItem(getActivity(), vID);

                                menuCartList.add(menuCart);

                                // The per-item customization and add-on cursors are closed once
                                // the item is built; the custItems cursors are closed inside the
                                // customization loop.
                                if (custCursor != null) {
                                    custCursor.close();
                                }
                                if (addOnsCursor != null) {
                                    addOnsCursor.close();
                                }

                                cursor.moveToNext();
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return menuCartList;
            }

             protected void onPostExecute(ArrayList<MenuCart> menuCartList) {

                // Only an empty list returns to the menu; a null list, from a missing cursor or an
                // early failure, carries on to the billing steps with the adapter's old contents.
                if ((menuCartList != null) && (menuCartList.size() == 0)) {
                    ((HomeScreenActivity) getActivity()).fallBackToMenuFragment();
                    return;
                }
                // couponApplied calls with refresh false so the coupon it has just applied is not
                // cleared here; with true, the list is replaced and any coupon is reset.
                if (refresh) {
                    /*
                     * setting menuList, as this will get updated at the order placed time, in
                     * order to make AddOrder api call
                     */
                    menuCartListOnlyForRequestBody = menuCartList;
                    adapter.setItems(menuCartListOnlyForRequestBody);
                    adapter.notifyDataSetChanged();
                    // reset any applied coupon
                    couponText = null;
                    discountAmt = 0;
                    discountPercent = 0;
                    apply_code.setText("Apply Code");
                    apply_code.setBackgroundResource(R.drawable.rounded_corner_grey);
                    apply_code.setEnabled(true);
                    // Also clears the offers-list selection, so takeOrder falls back to
                    // couponText, now null.
                    invalidateCouponCodeAdapter();
                }
                // Runs before billing: it unchecks the loyalty box and derives redeemablePoints
                // from the new subcost, so billing uses points worked out for this cart.
                calculateRedeemablePoints();
                setSubCostView();  //sub-total
                // Picks the billing pass by TORQUS_WLA and sets totalcost and the grand total
                // view.
                getBillingDetails();
            }
        }.execute();
    }

    /**
     * Looks the view up through the activity and does nothing if it is absent; the text is the
     * R.string.Rs string followed by subcost in DECIMAL_FORMAT.
     */
    private void setSubCostView() {
        TextView subTotal = (TextView) getActivity().findViewById(R.id.sub_total_val);
        if (subTotal != null) {
            subTotal.setText(getActivity().getResources().getString(R.string.Rs)
                    + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(subcost));
        }
    }

    /**
     * Shows the scheduled time only when MenuBaseUI.sOrderForLater is set; otherwise the view
     * keeps its layout visibility.
     */
    private void checkOrderForLater() {
        if (MenuBaseUI.sOrderForLater != null) {
            TextView tv = (TextView) baseview.findViewById(R.id.order_for_later_time);
            tv.setVisibility(View.VISIBLE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(MenuBaseUI.sOrderForLater);
            // Two-digit day, month and four-digit year, then 12-hour time with an AM/PM marker,
            // both from the same instant; the prefix leaves two spaces after "for".
            String orderForLaterTime = "Orders for " + " "
                    + new SimpleDateFormat("dd.MM.yyyy").format(new Date(calendar.getTimeInMillis()))
                    + " at " + new SimpleDateFormat("hh:mm a")
                    .format(new Date(calendar.getTimeInMillis()));
            tv.setText(orderForLaterTime);
        }
    }

    /**
     * Binds views and listeners once per view creation: payment choice, the pickup-style layout
     * for types 3 and 5, the place-order flow, address, coupon and loyalty controls. Listeners
     * read fields at click time, so they act on whatever totals and coupon state the async tasks
     * have left.
     */
    private void initUI() {
        TextView place_order = (TextView) baseview.findViewById(R.id.place_order);
        progressBar_op = (LinearLayout) baseview.findViewById(R.id.progressBar_op);
        apply_code = (TextView) baseview.findViewById(R.id.apply_code);
        clear_coupon = baseview.findViewById(R.id.clear_coupon);
        coupon = (EditText) baseview.findViewById(R.id.coupon_code);
        // textWatcher only toggles the clear icon; typing does not reset an applied coupon.
        coupon.addTextChangedListener(textWatcher);
        online_payment_layout = (LinearLayout) baseview.findViewById(R.id.online_payment_layout);
        cod_layout = (LinearLayout) baseview.findViewById(R.id.cod_layout);
        comments = (EditText) getActivity().findViewById(R.id.comments);

        loyaltyViewParent = baseview.findViewById(R.id.loyalty_parent);
        // Wires the loyalty checkbox before calculateTotal's result arrives, because that result
        // calls calculateRedeemablePoints, which uses it.
        setLoyaltyPointsView();

        couponsViewParent = baseview.findViewById(R.id.multiple_offers_parent);
        couponText = null;  // Reset coupon text
        checkOrderForLater();
        // 1 - online only; 0 - cash only; otherwise both
        int paymentOptions = FenviZaApplication.getInstance()
                .getSharedPreferenceInt(FenviZaConstant.PAYMENT_SUPPORT);
        // With any other value both rows stay visible, neither checkbox image is set here, and
        // payment_mode keeps its field value until a row is tapped.
        switch (paymentOptions) {
            case 1:
                cod_layout.setVisibility(View.GONE);
                online_payment_layout.findViewById(R.id.online_payment_img)
                        .setBackgroundResource(R.drawable.checkbox_selected);
                cod_layout.findViewById(R.id.cod_img)
                        .setBackgroundResource(R.drawable.checkbox_unselect);
                payment_mode = 1;   // ONLINE
                break;

            case 0:
                online_payment_layout.setVisibility(View.GONE);
                online_payment_layout.findViewById(R.id.online_payment_img)
                        .setBackgroundResource(R.drawable.checkbox_unselect);
                cod_layout.findViewById(R.id.cod_img)
                        .setBackgroundResource(R.drawable.checkbox_selected);
                payment_mode = 0;   // COD
                break;

            default:
                break;
        }
        // Types 3 and 5 need no delivery address, so the list and its title are hidden, the cash
        // label changes and the place-order button gets its enabled colour at once.
        if ((type == 3)
                || (type == 5)) {
            RecyclerView rv = (RecyclerView) baseview.findViewById(R.id.address_list);
            rv.setVisibility(View.GONE);
            RelativeLayout addressTitle = (RelativeLayout) baseview.findViewById(R.id.address_title);
            addressTitle.setVisibility(View.GONE);
            TextView codText = (TextView) cod_layout.findViewById(R.id.cod_text);
            codText.setText("Cash on Pickup");
            enablePlaceOrderUI();
        }


        // Both branches end in takeOrder; types 3 and 5 only check that the cart is not empty,
        // while the others first read the address table off the main thread and run the
        // minimum-order checks.
        place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so a second tap cannot start another order; each early return
                // below enables it again.
                place_order.setEnabled(false);
                if ((type == 3)
                        || (type == 5)) {
                    if (adapter != null && adapter.getItemCount() == 0) {
                        // no items in the cart
                        place_order.setEnabled(true);
                        Toast.makeText(getContext(),
                                "Please add items to your cart.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The button stays disabled here; dismissProgress, the payment failure dialog
                    // or the offline path in takeOrder enable it again.
                    takeOrder();
                } else {
                    // Place order layout validations
                    new AsyncTask<Void, Void, Boolean>() {

                        @Override
                        protected Boolean doInBackground(Void... voids) {
                            boolean result = false;
                            Cursor cursor = null;
                            try {
                                // True when at least one saved address exists; a read failure also
                                // yields false, which sends the user to the address form.
                                cursor = DatabaseWrapper.getInstance(getActivity())
                                        .query("deliveryaddress_table",
                                                null, null, null, null);
                                if (cursor != null) {
                                    result = cursor.moveToFirst();
                                }
                            } catch(SQLException e) {
                                e.printStackTrace();
                            } finally {
                                if(cursor != null) {
                                    cursor.close();
                                }
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(Boolean isAddressPresent) {
                            // The three minimum checks all call checkMinimumOrderforDelivery and
                            // differ only in their gate: TORQUS_WLA mode, the MDA_CHECK
                            // preference, or a non-null mda map. Example: subcost 180 against a
                            // minimum of 200 fails with a toast showing mda_amt, which that call
                            // has just set.
                            if(FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA) == 1
                                    && !checkMinimumOrderforDelivery()) {
                                place_order.setEnabled(true);
                                String max = getActivity().getResources().getString(R.string.Rs)
                                        + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(mda_amt);
                                Toast.makeText(getContext(), "We don't accept orders below " + max, Toast.LENGTH_SHORT).show();
                                return;
                            } else if (FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.MDA_CHECK)
                                    && !checkMinimumOrderforDelivery()) {
                                place_order.setEnabled(true);
                                String max = getActivity().getResources().getString(R.string.Rs)
                                        + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(mda_amt);
                                Toast.makeText(getContext(),
                                        "We don't accept orders below " + max,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            } else if (mda != null && (!checkMinimumOrderforDelivery())) {
                                place_order.setEnabled(true);
                                String max = getActivity().getResources().getString(R.string.Rs)
                                        + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(mda_amt);
                                Toast.makeText(getContext(),
                                        "We don't accept orders below " + max,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            } else if ((adapter != null && adapter.getItemCount() == 0)) {
                                // no items in the cart
                                place_order.setEnabled(true);
                                Toast.makeText(getContext(),
                                        "Please add items to your cart.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // With no saved address the address form replaces this fragment and
                            // receives subcost and the city; no order is placed.
                            if(!isAddressPresent) {
                                int addressFragment = 9001;
                                ((HomeScreenActivity) getActivity()).navigateFragments(addressFragment);
                                Fragment address_view = DeliveryAddressFragment.newInstance();
                                Bundle extra = new Bundle();
                                extra.putDouble("total_cost", subcost);
                                extra.putString("city", SelectLocationBaseUI.cityName);
                                address_view.setArguments(extra);
                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                        .replace(R.id.content_frame, address_view,
                                                "DELIVERY_ADDRESS_FRAGMENT");
                                ft.commit();
                            } else {
                                // Mandatory to select at least one address to proceed for order
                                if (addressSelector4Adapter != null
                                        && !addressSelector4Adapter.checkToEnableOrder()) {
                                    // Reached when the adapter reports no selected address; while
                                    // the adapter is still null the check is passed.
                                    place_order.setEnabled(true);
                                    Toast.makeText(getContext(),
                                            "Please Select a Delivery Address to Proceed", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // takeOrder only starts a background task, so the button is
                                // enabled here before the body is built; showProgress, reached
                                // later for cash or online placement, disables it again.
                                takeOrder();
                                place_order.setEnabled(true);
                            }
                        }
                    }.execute();
                }
            }
        });

        ((TextView)baseview.findViewById(R.id.add_new_addr)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same navigation as the no-address path of the place-order check, passing subcost
                // and the city to the address form.
                int addressFragment = 9001;
                ((HomeScreenActivity) getActivity()).navigateFragments(addressFragment);
                Fragment address_view = DeliveryAddressFragment.newInstance();
                Bundle extra = new Bundle();
                extra.putDouble("total_cost", subcost);
                extra.putString("city", SelectLocationBaseUI.cityName);
                address_view.setArguments(extra);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.content_frame, address_view,
                                "DELIVERY_ADDRESS_FRAGMENT");
                ft.commit();
            }
        });

        // Reads the field at click time into the static couponText before validation; a failed
        // check later sets couponText back to null.
        apply_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponText = coupon.getText().toString();
                // Spaces are stripped only for this emptiness test: "  " is rejected, while " AB "
                // is sent with its spaces.
                if (couponText.replaceAll(" ", "").length() == 0) {
                    Toast.makeText(getActivity(), "Please enter a promo code.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Validation runs asynchronously; the button stays disabled until couponApplied
                // re-enables it on failure, and the offers-list selection is cleared so a typed
                // code and a selected offer are not both active.
                applyCoupon(couponText, false);
                apply_code.setEnabled(false);
                invalidateCouponCodeAdapter();
            }
        });

        clear_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearCoupon empties the field, resets the discount and re-runs billing; the
                // offers-list selection is cleared afterwards.
                clearCoupon();
                invalidateCouponCodeAdapter();
            }
        });

        // Only the visuals and payment_mode change; takeOrder reads payment_mode when the order is
        // placed.
        cod_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                online_payment_layout.findViewById(R.id.online_payment_img)
                        .setBackgroundResource(R.drawable.checkbox_unselect);
                cod_layout.findViewById(R.id.cod_img).setBackgroundResource(R.drawable.checkbox_selected);
                payment_mode = 0;
            }
        });
        // Selecting online here sends the order through showPaymentOptions instead of posting it
        // directly.
        online_payment_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                online_payment_layout.findViewById(R.id.online_payment_img).setBackgroundResource(R.drawable.checkbox_selected);
                cod_layout.findViewById(R.id.cod_img).setBackgroundResource(R.drawable.checkbox_unselect);
                payment_mode = 1;
            }
        });
        // Created here and reused for both coupon and order progress; touching outside it does not
        // close it.
        couponProgressDialog = new ProgressDialog(getActivity());
        couponProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Clears the offer chosen in the offers list, if that list exists, so takeOrder falls back to
     * couponText.
     */
    final void invalidateCouponCodeAdapter() {
        if (couponCodeAdapter != null) {
            couponCodeAdapter.setSelectedCoupon(null);
        }
    }

    /**
     * Shows the loyalty row only when LoyaltyInfo reports the programme on and a positive point
     * balance; the checkbox listener is registered only in that case, so otherwise changing the
     * checkbox leaves appliedPoints as it is.
     */
    private void setLoyaltyPointsView() {

        applyLoyaltyPoints = baseview.findViewById(R.id.apply_loyalty_points);
        redeemError = baseview.findViewById(R.id.redeem_error);

        if (!LoyaltyInfo.getInstance().getStatus() || LoyaltyInfo.getInstance().getEarnedPoints() <= 0) {
            //Hide if not enabled
            loyaltyViewParent.setVisibility(View.GONE);
        } else {

            loyaltyViewParent.setVisibility(View.VISIBLE);
            // Checking sets appliedPoints to redeemablePoints and unchecking sets 0; either way
            // billing is re-run, where the points may be capped.
            applyLoyaltyPoints.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // coupon and points cannot be clubbed
                        if (discountAmt > 0 && LoyaltyInfo.getInstance().getCouponClubbed() == 0) {
                            clearCoupon();
                            invalidateCouponCodeAdapter();
                        }

                        // getBillingDetails may lower this: with subcost 120, discount 30 and 100
                        // redeemable points it applies 90.
                        appliedPoints = redeemablePoints;
                    } else {
                        appliedPoints = 0;
                    }
                    getBillingDetails();
                }
            });

            // Tapping anywhere on the row toggles the checkbox, which fires the listener above.
            baseview.findViewById(R.id.loyalty_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    applyLoyaltyPoints.setChecked(!applyLoyaltyPoints.isChecked());
                }
            });

            // When coupons and points can be combined (1), the divider shows the and-text instead
            // of its default.
            int clubbed = LoyaltyInfo.getInstance().getCouponClubbed();
            if (clubbed == 1) {
                TextView orTextView = baseview.findViewById(R.id.or_divider);
                orTextView.setText(getActivity().getString(R.string.and_divider_text));
            }
        }

    }

    /**
     * Re-derives redeemablePoints from the current subcost after each cart pricing and leaves the
     * checkbox unchecked, so points have to be chosen again after the cart changes.
     */
    private void calculateRedeemablePoints() {
        //Calculate Redeemable Points
        if (applyLoyaltyPoints.isChecked()) {
            // With the listener registered, unchecking also zeroes appliedPoints and triggers a
            // billing pass.
            applyLoyaltyPoints.setChecked(false);

        }
        if (LoyaltyInfo.getInstance().getStatus() && LoyaltyInfo.getInstance().getEarnedPoints() > 0) {
            redeemablePoints = LoyaltyInfo.getInstance().getRedeemablePoints(subcost);
            String redeemText;
            // A negative value is treated as a cart below LoyaltyInfo's minimum: the error with
            // getMinAmt is shown, the checkbox is disabled and 0 points are offered.
            if (redeemablePoints < 0) {
                redeemText = String.format(getActivity().getString(R.string.insuf_cart_value),
                        String.valueOf(LoyaltyInfo.getInstance().getMinAmt()));
                redeemError.setText(redeemText);
                redeemError.setVisibility(View.VISIBLE);
                applyLoyaltyPoints.setEnabled(false);
                redeemablePoints = 0;
            } else {
                applyLoyaltyPoints.setEnabled(true);
                redeemError.setVisibility(View.GONE);
            }
            // The label shows the points redeemable now against the total earned.
            redeemText = String.format(getActivity().getString(R.string.redeem_points),
                    String.valueOf(redeemablePoints), String.valueOf(LoyaltyInfo.getInstance().getEarnedPoints()));
            ((TextView) baseview.findViewById(R.id.loyalty_text)).setText(redeemText);
        }
    }

    /**
     * Returns false when the bill is below the configured minimum, storing that minimum in mda_amt
     * for the caller's message. The MDA_CHECK preference, when set, decides alone using MDA_COST;
     * otherwise a per-weekday value from mda is used, and a missing map or missing day lets the
     * order through.
     */
    private boolean checkMinimumOrderforDelivery() {
        Double bill;
        bill = subcost;
        // mdaApplyOn 1 compares the grand total after discount, points and charges; otherwise the
        // subtotal is used.
        if(FenviZaApplication.getInstance().getSharedPreferenceInt("mdaApplyOn") == 1) {
            bill = totalcost;
        }
        if(FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.MDA_CHECK)){
             // Example: MDA_COST 200 with bill 180 returns false; with bill 200 it returns true,
             // since only a minimum strictly above the bill blocks the order.
             mda_amt =Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.MDA_COST));
            if (mda_amt > bill){
                return false;
            }else return true;
        }
        Calendar cal = Calendar.getInstance();
        if(mda== null) {
            return true;
        }
        // Calendar.SUNDAY maps to mda_0 through Calendar.SATURDAY to mda_6, using the device's
        // current day.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                if(mda.get("mda_0") == null) {
                    return true;
                }
                // Example on a Sunday: mda_0 of 150 with bill 120 returns false and leaves 150 in
                // mda_amt.
                mda_amt = (double) mda.get("mda_0");
                if(mda_amt > bill) {
                    return false;
                }
                break;
            case Calendar.MONDAY:
                if(mda.get("mda_1") == null) {
                    return true;
                }
                mda_amt = (double) mda.get("mda_1");
                if(mda_amt > bill) {
                    return false;
                }
                break;
            case Calendar.TUESDAY:
                if(mda.get("mda_2") == null) {
                    return true;
                }
                mda_amt = (double) mda.get("mda_2");
                if(mda_amt > bill) {
                    return false;
                }
                break;
            case Calendar.WEDNESDAY:
                if(mda.get("mda_3") == null) {
                    return true;
                }
                mda_amt = (double) mda.get("mda_3");
                if(mda_amt > bill) {
                    return false;
                }
                break;
            case Calendar.THURSDAY:
                if(mda.get("mda_4") == null) {
                    return true;
                }
                mda_amt = (double) mda.get("mda_4");
                if(mda_amt > bill) {
                    return false;
                }
                break;
            case Calendar.FRIDAY:
                if(mda.get("mda_5") == null) {
                    return true;
                }
                mda_amt = (double) mda.get("mda_5");
                if(mda_amt > bill) {
                    return false;
                }
                break;
            case Calendar.SATURDAY:
                if(mda.get("mda_6") == null) {
                    return true;
                }
                mda_amt = (double) mda.get("mda_6");
                if(mda_amt > bill) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Closes progress and shows a non-cancelable dialog; dismissProgress has already enabled place
     * order, and the OK button enables it as well.
     */
    private void showPaymentFailureDialog() {
        dismissProgress();
        new AlertDialog.Builder(getActivity()).setCancelable(false)
                .setMessage("Oops, Transaction failed !")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        baseview.findViewById(R.id.place_order).setEnabled(true);
                    }
                }).show();
    }

    /**
     * Posts the order body to /client/addOrder; forPaymentOnly is handed to
     * DeliveryResponseListener, and the error listener gets this fragment and its activity.
     */
    private void makeAddorderApiCall(JSONObject jsonObjRequest, boolean forPaymentOnly) {

        String url = FenviZaConstant.serverURL + "/client/addOrder";

        FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(url, jsonObjRequest,
                new DeliveryResponseListener(this, forPaymentOnly),
                new DeliveryErrorListener(this, (HomeScreenActivity) getActivity()));
        FenviZaNetworkReqManager.getInstance(getActivity()).sendRequest(request);
    }
    /**
     * Sends the payment confirmation with restId and the stored orderID to
     * /client/verifyPaypalPayment; on a JSONException the partly built object is still sent.
     */
    private void makeUpdateorderApiCallforPaypal(String confirmation) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("restId",FenviZaConstant.RestaurantID);
            jsonObject.put("orderId", orderID);
            JSONObject paypalInfo = new JSONObject();
            // The confirmation arrives as the pretty-printed string from onActivityResult and is
            // parsed back into an object here.
            JSONObject _confirmation = new JSONObject(confirmation);
            paypalInfo.put("confirmation",_confirmation);
            jsonObject.put("paypalPaymentInfo",paypalInfo);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        // Only the inline progress layout is hidden here; the dialog from showProgress stays open.
        progressBar_op.setVisibility(View.GONE);
        String url = FenviZaConstant.serverURL + "/client/verifyPaypalPayment";
        FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(url, jsonObject,
                new DeliveryResponseListener(this, true),
                new DeliveryErrorListener(this, (HomeScreenActivity) getActivity()));

        FenviZaNetworkReqManager.getInstance(getActivity()).sendRequest(request);



    }

    /**
     * Reloads the whole address table off the main thread on each call; a later call refreshes the
     * existing adapter instead of creating one.
     */
    public void getAddressDetails() {

        new AsyncTask<Void, Void, ArrayList<Address>>() {

            protected ArrayList<Address> doInBackground(Void... params) {
                ArrayList<Address> al = new ArrayList<>();
                Cursor cursor = null;
                try {
                    cursor = DatabaseWrapper.getInstance(getActivity())
                            .query("deliveryaddress_table",
                                    null, null, null, null);
                    if (cursor != null) {
                        // moveToNext on a fresh cursor moves to the first row, so this loop visits
                        // every row, and none when the table is empty.
                        while (cursor.moveToNext()) {
                            Address adressDetails = new Address();
                            adressDetails.setName(cursor.getString(cursor.getColumnIndex("vName")));
                            adressDetails.setPincode(cursor.getString(cursor.getColumnIndex("vPincode")));
                            adressDetails.setAddress(cursor.getString(cursor.getColumnIndex("vAddress")));
                            adressDetails.setLandmark(cursor.getString(cursor.getColumnIndex("vLandmark")));
                            adressDetails.setCity(cursor.getString(cursor.getColumnIndex("vCity")));
                            adressDetails.setState(cursor.getString(cursor.getColumnIndex("vState")));
                            adressDetails.setPhno(cursor.getString(cursor.getColumnIndex("vPhonenumber")));
                            adressDetails.setId(cursor.getString(cursor.getColumnIndex("vID")));
                            // iSet is copied as the address's selected flag.
                            adressDetails.setSelected(cursor.getInt(cursor.getColumnIndex("iSet")));
                            al.add(adressDetails);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return al;
            }

            protected void onPostExecute(final ArrayList<Address> addressArray) {
                // The first result creates and attaches the adapter; later results replace its
                // items.
                if ((addressSelector4Adapter == null) && (baseview != null)) {
                    RecyclerView rv;
                    rv = (RecyclerView) baseview.findViewById(R.id.address_list);
                    rv.setLayoutManager(new LinearLayoutManager(getActivity()));
                    rv.setNestedScrollingEnabled(false);
                    addressSelector4Adapter = new AddressSelector4Adapter(addressArray, MenuCartFragment.this);
                    rv.setAdapter(addressSelector4Adapter);
                } else {
                    addressSelector4Adapter.setItems(addressArray);
                    addressSelector4Adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    /**
     * Only recolours the button; whether it is enabled is not changed.
     */
    public void enablePlaceOrderUI() {
        TextView place_order = (TextView) baseview.findViewById(R.id.place_order);
        place_order.setBackgroundColor(getActivity().getResources()
                .getColor(R.color.primary_dark));
    }

    /**
     * Starts a coupon check for a typed code or an offer, clearing loyalty points first when they
     * cannot be combined with a coupon; the outcome reaches couponApplied through
     * CouponVerifyTask.
     */
    private void applyCoupon(String coupon, boolean fromOffer) {
        if (applyLoyaltyPoints.isChecked() && LoyaltyInfo.getInstance().getCouponClubbed() == 0) {
            //reset loyalty points as they cannot be clubbed with a coupon
            clearLoyaltyPoints();
        }

        if (Utils.isInternetAvailable(getContext())) {  // If no internet, dont show wait dialog
            couponProgressDialog.setMessage(getActivity()
                    .getResources().getString(R.string.validating_coupon));
            couponProgressDialog.show();
        }
        // The task starts even offline; its request then fails and the task returns null to
        // FenviZaJSONParser.parseVerifyCoupon.
        new CouponVerifyTask(coupon, fromOffer).execute();
    }

    /**
     * Shows the offers list only when the saved COUPON_RESPONSE preference holds something other
     * than null, an empty string, "null" or "[]"; the list is parsed by
     * FenviZaJSONParser.parseCoupons and the adapter gets this fragment as its callback.
     */
    private void getOfferDetails() {
        if (FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.COUPON_RESPONSE) != null
                && !FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.COUPON_RESPONSE).isEmpty()
                && !FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.COUPON_RESPONSE).equals("null")
                && !FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.COUPON_RESPONSE).equals("[]")) {
            couponsViewParent.setVisibility(LinearLayout.VISIBLE);
            RecyclerView multipleCouponsView = baseview.findViewById(R.id.multiple_offers_list);
            multipleCouponsView.setLayoutManager(new LinearLayoutManager(getActivity()));
            multipleCouponsView.setNestedScrollingEnabled(false);
            couponCodeAdapter = new CouponCodeAdapter(getContext(), MenuCartFragment.this);
            multipleCouponsView.setAdapter(couponCodeAdapter);
            couponCodeAdapter.setCouponInfoArrayList(FenviZaJSONParser.parseCoupons(FenviZaApplication
                    .getInstance().getSharedPreferenceItem(FenviZaConstant.COUPON_RESPONSE)));
            couponCodeAdapter.notifyDataSetChanged();
        } else {
            couponsViewParent.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * Called when an offer is chosen from the list: the old coupon is cleared, which re-runs
     * billing, before the new code is checked with fromOffer set.
     */
    @Override
    public void onOfferChanged(String code) {
        clearCoupon();
        applyCoupon(code, true);
    }

    /**
     * Applies a verified coupon, or resets the discount when the result is null, its status is not
     * 200, or subcost is below minAmount. dismissProgress first closes the coupon dialog and also
     * enables place order.
     */
    public void couponApplied(Coupon coupon, boolean fromOffer) {
        dismissProgress();

        // Each failure branch clears couponText and both discount fields and re-enables
        // apply_code, but leaves the typed code in the field.
        if (coupon == null) {
            discountAmt = 0;
            couponText = null;
            discountPercent = 0;
            apply_code.setEnabled(true);
            invalidateCouponCodeAdapter();
            Toast.makeText(getActivity(), "Offer not valid.",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (coupon.status != 200) {
            discountAmt = 0;
            couponText = null;
            discountPercent = 0;
            apply_code.setEnabled(true);
            invalidateCouponCodeAdapter();
            Toast.makeText(getActivity(), coupon.msg, Toast.LENGTH_SHORT).show();
            return;
        } else if (subcost < coupon.minAmount) {
            discountAmt = 0;
            couponText = null;
            discountPercent = 0;
            String min = getActivity().getResources().getString(R.string.Rs)
                    + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(coupon.minAmount);
            Toast.makeText(getActivity(),
                    "Minimum Bill Amount to avail this offer should be " + min,
                    Toast.LENGTH_SHORT).show();
            apply_code.setEnabled(true);
            invalidateCouponCodeAdapter();
            return;
        } else {
            // Type 0 is a percentage of subcost. Example: value 10 on subcost 1500 gives 150 and
            // 10 percent; with maxAmount 100 the amount is capped at 100 and the percent becomes
            // about 6.67, so the TORQUS_WLA per-item discounts add up to the capped amount. A
            // maxAmount of 0 means no cap.
            if (coupon.type == 0) { //Percentage
                discountAmt = (double) coupon.value * subcost / 100;
                discountPercent = coupon.value;

                if (coupon.maxAmount > 0 && discountAmt > (double) coupon.maxAmount) {
                    discountAmt = (double) coupon.maxAmount;
                    discountPercent = discountAmt / subcost * 100;
                }
            } else {
                // Any other type is a flat amount and the percent is derived from it: value 50 on
                // subcost 400 gives 12.5 percent.
                discountAmt = (double) coupon.value;
                discountPercent = (double) coupon.value / subcost * 100;
            }
        }
        Toast.makeText(getActivity(), "Offer Applied!",
                Toast.LENGTH_SHORT).show();

        // Offers chosen from the list leave the apply button and clear icon as they are; typed
        // codes lock the button as Applied!.
        if (!fromOffer) {
            apply_code.setEnabled(false);
            apply_code.setBackgroundResource(R.drawable.button_selector_ab_light);
            apply_code.setText("Applied!");
            clear_coupon.setVisibility(View.VISIBLE);
        }

        // Torqus taxes depend on the discount, so the totals are recalculated
        if (FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA) == 1) {
            // With refresh false the cart list and the coupon just applied are kept; only totals
            // and taxes are recomputed, and that task then runs billing.
            calculateTotal(false);
        } else {
            // Outside TORQUS_WLA mode the discount is subtracted in the billing pass, so no
            // re-pricing is needed.
            getBillingDetails();
        }
    }

    /**
     * Resets the coupon UI and discount fields and re-runs billing; the offers-list selection is
     * left for callers to clear.
     */
    private void clearCoupon() {
        apply_code.setEnabled(true);
        clear_coupon.setVisibility(View.INVISIBLE);
        couponText = null;
        discountAmt = 0.0;
        discountPercent = 0;
        // Emptying the field also makes textWatcher hide the clear icon.
        coupon.setText(null);
        apply_code.setText("Apply Code");
        apply_code.setBackgroundResource(R.drawable.rounded_corner_grey);
        getBillingDetails();
    }

    /**
     * Unchecking fires the checkbox listener when it is registered, which zeroes appliedPoints;
     * the explicit billing call follows.
     */
    private void clearLoyaltyPoints() {
        applyLoyaltyPoints.setChecked(false);
        getBillingDetails();
    }

    /**
     * Builds the bill from billing_table plus the current discount, points and catering charges,
     * computes totalcost and redraws billing_layout and the grand total. In TORQUS_WLA mode it
     * hands over to getTorqusBillingDetails, whose taxes are already absolute amounts.
     */
    private void getBillingDetails() {
        if(FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA) == 1) {
            getTorqusBillingDetails();
        } else {
            new AsyncTask<Void, Void, ArrayList<Billing>>() {

                @Override
                protected ArrayList<Billing> doInBackground(Void... voids) {
                    ArrayList<Billing> billingItems = null;
                    Cursor cursor = null;
                    try {
                        // Every row is read; filtering by type and threshold happens later in
                        // onPostExecute.
                        cursor = DatabaseWrapper.getInstance(getActivity())
                                .query("billing_table", null, null, null, null);
                        if (cursor != null) {
                            billingItems = new ArrayList<>();
                            if (cursor.moveToFirst()) {
                                while (!cursor.isAfterLast()) {
                                    String vName = cursor.getString(cursor.getColumnIndex("vName"));
                                    double iValue = cursor.getDouble(cursor.getColumnIndex("iValue"));
                                    // When DC_CHECK is set, the threshold and Delivery Charge
                                    // values come from preferences, parsed as doubles, instead of
                                    // from the table.
                                    if (FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.DC_CHECK) && vName.equalsIgnoreCase("DeliveryChargeThreshold")) {
                                        iValue = Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_THRESHOLD));
                                    }

                                    // Delivery Charge rows are dropped when MenuBaseUI.status is 4
                                    // or more.
                                    if (vName.equalsIgnoreCase("Delivery Charge") && (MenuBaseUI.status >= 4)) {
                                        cursor.moveToNext();
                                        continue;
                                    }
                                    if (FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.DC_CHECK) && vName.equalsIgnoreCase("Delivery Charge")) {
                                        iValue = Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE));
                                        if (MenuBaseUI.status >= 4) {
                                            cursor.moveToNext();
                                            continue;
                                        }
                                    }

                                    billingItems.add(new Billing(vName, iValue));
                                    cursor.moveToNext();
                                }
                            }

                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // The discount is added as a positive row and negated only when drawn.
                    if (discountAmt != 0.0) {
                        billingItems.add(new Billing("Discount", discountAmt));
                    }
                    // Points are capped so the amount after discount does not go below zero.
                    // Example: subcost 120, discount 30 and 100 redeemable points give diff -10,
                    // so ceil(90) = 90 points apply; with 50 points diff is 40 and all 50 apply.
                    // The capped appliedPoints is also what takeOrder sends.
                    if (appliedPoints != 0) {
                        double diff = subcost - discountAmt - (double) redeemablePoints;
                        if (diff < 0) {
                            appliedPoints = (int) Math.ceil(subcost - discountAmt);
                        } else {
                            appliedPoints = redeemablePoints;
                        }
                        billingItems.add(new Billing("Loyalty Points", appliedPoints));
                    }
                    // Catering adds fixed rows on top of the table: Buffet Charge 150 for status 6
                    // and Delivery Charge 50 for status 4.
                    if(ChooseDeliveryBaseUI.isCatering) {
                        if (MenuBaseUI.status == 6) {
                            billingItems.add(new Billing("Buffet Charge", 150));
                        }
                        if (MenuBaseUI.status == 4) {
                            billingItems.add(new Billing("Delivery Charge", 50));
                        }
                    }
                    return billingItems;
                }

                @Override
                protected void onPostExecute(ArrayList<Billing> billingItems) {
                    // The field list is rebuilt on each pass, so takeOrder sees only the delivery
                    // charge of the latest bill.
                    MenuCartFragment.this.billingItems.clear();
                    // Discount and points are taken off before percentages are applied, so those
                    // rows are charged on the reduced amount.
                    double grandtotal = subcost - discountAmt;
                    grandtotal -= appliedPoints;
                    totalcost = grandtotal;
                    if (billingItems != null) {
                        LinearLayout billingLayout = (LinearLayout) getActivity().findViewById(R.id.billing_layout);
                        billingLayout.removeAllViews();
                        for (int i = 0; i < billingItems.size(); i++) {
                            // The threshold row is stored, not drawn; it is read as the list is
                            // walked, so a Delivery Charge row ahead of it is compared with the
                            // previous value of deliveryThreshold.
                            if (billingItems.get(i).name.equalsIgnoreCase("DeliveryChargeThreshold")) {
                                deliveryThreshold = billingItems.get(i).value;
                                continue;
                            }
                            // Any row whose name contains mda is a minimum-order value: it goes
                            // into the map and is never drawn or totalled.
                            if(billingItems.get(i).name.contains("mda")) {
                                if (mda == null) {
                                    mda = new LinkedHashMap();
                                }
                                mda.put(billingItems.get(i).name, billingItems.get(i).value);
                                continue;
                            }
                            // Delivery Charge is hidden for types 3, 5 and 6, and for types below
                            // 4 once a nonzero threshold is met. Example: threshold 300 and
                            // subcost 350 on type 2 hide it; subcost 250 shows it.
                            if (billingItems.get(i).name.equalsIgnoreCase("Delivery Charge")
                                    && (type == 3 || type == 5 || type == 6 || (type < 4 && deliveryThreshold != 0 && subcost >= deliveryThreshold))) {
                                continue;
                            }
                            // Zero-valued rows, including a discount or points of 0, are not
                            // drawn.
                            if (billingItems.get(i).value == 0) {
                                continue;
                            } else if (billingItems.get(i).name.equalsIgnoreCase("Packaging Charge")
                                    && FenviZaConstant.DefaultRestaurantID == "58898aacd64503af3355005a"
                                    && type == 2) {
                                continue;
                            } else if (ChooseDeliveryBaseUI.isCatering && billingItems.get(i).name.equalsIgnoreCase("Packaging Charge")) {
                                continue;
                            }
                            View billItem = getActivity().getLayoutInflater().inflate(R.layout.each_tax_item, null);
                            TextView item_name = (TextView) billItem.findViewById(R.id.item_name);
                            TextView item_price = (TextView) billItem.findViewById(R.id.item_price);
                            String name = billingItems.get(i).name;
                            item_name.setText(" " + name);
                            double cost = billingItems.get(i).value;
                            // Delivery Charge is an absolute amount and is recorded for the order
                            // body.
                            if (name.equalsIgnoreCase("Delivery Charge")) {
                                MenuCartFragment.this.billingItems.add(new Billing("deliveryCharge", cost));
                            } else {
                                // Discount and points are drawn negated; they are already in
                                // grandtotal, so they are not added again below.
                                if (name.equalsIgnoreCase("Discount") || name.equalsIgnoreCase("Loyalty Points")) {
                                    cost = -cost;
                                } else if (!name.equalsIgnoreCase("Buffet Charge")) {
                                    // Remaining rows other than Buffet Charge are percentages of
                                    // grandtotal. Example: subcost 500, discount 50 and no points
                                    // give grandtotal 450; a 5 percent row adds 22.5, and a
                                    // Delivery Charge of 40 makes totalcost 512.5.
                                    cost = grandtotal * cost / 100;
                                }
                            }
                            // Math.abs drops the sign so the minus can be added as a prefix for
                            // discount and points.
                            String mTempTotal = getActivity().getResources().getString(R.string.Rs)
                                    + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(Math.abs(cost));
                            if (name.contains("Discount") || name.contains("Loyalty Points")) {
                                mTempTotal = "- " + mTempTotal;
                            }
                            item_price.setText(mTempTotal);
                            billingLayout.addView(billItem);
                            if (!name.contains("Discount") && !name.contains("Loyalty Points")) {
                                totalcost += cost;
                            }
                        }
                    }
                    // grand_total_val is looked up on the activity and skipped when absent.
                    TextView grand_total = (TextView) getActivity().findViewById(R.id.grand_total_val);
                    if(grand_total != null) {
                        grand_total.setText(getActivity().getResources().getString(R.string.Rs)
                                + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalcost));
                    }
                }
            }.execute();
        }
    }

    /**
     * Billing for TORQUS_WLA mode: the discount and the item taxes and packaging charges summed by
     * calculateTotal are shown as absolute amounts next to delivery and minimum-order rows from
     * billing_table, and totalcost is subcost less the discount plus each drawn charge.
     */
    private void  getTorqusBillingDetails() {
        new AsyncTask<Void, Void, ArrayList<Billing>>() {
             protected ArrayList<Billing> doInBackground(Void... voids) {
                ArrayList<Billing> billingItems = new ArrayList<>();
                 // These three rows come first and are drawn only when nonzero.
                 billingItems.add(new Billing("Discount", discountAmt));
                 billingItems.add(new Billing("Total Tax", torqusTax));
                 billingItems.add(new Billing("Packaging Charge", torqusPackCharge));
                Cursor cursor = null;
                try {
                    // Only rows whose names contain Delivery or mda are read, so other
                    // billing_table rows play no part in this mode.
                    cursor = DatabaseWrapper.getInstance(getActivity()).rawQuery
                            (" select * from billing_table" +
                                    " where vName like '%Delivery%' or vName like '%mda%'", null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                String vName = cursor.getString(cursor.getColumnIndex("vName"));
                                double iValue = cursor.getDouble(cursor.getColumnIndex("iValue"));
                                if (FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.DC_CHECK) && vName.equalsIgnoreCase("DeliveryChargeThreshold")) {
                                    iValue = Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_THRESHOLD));
                                }

                                if (vName.equalsIgnoreCase("Delivery Charge") && (MenuBaseUI.status >= 4)) {
                                    cursor.moveToNext();
                                    continue;
                                }
                                if (FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.DC_CHECK) && vName.equalsIgnoreCase("Delivery Charge")) {
                                    iValue = Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE));
                                    if (MenuBaseUI.status >= 4) {
                                        cursor.moveToNext();
                                        continue;
                                    }
                                }
                                billingItems.add(new Billing(vName, iValue));
                                cursor.moveToNext();
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                 // Catering with status 4 adds the fixed Delivery Charge of 50 here as well; no
                 // Buffet Charge row is added in this pass.
                 if (ChooseDeliveryBaseUI.isCatering) {
                     if (MenuBaseUI.status == 4) {
                         billingItems.add(new Billing("Delivery Charge", 50));
                     }
                 }
                return billingItems;
            }

            protected void onPostExecute(ArrayList<Billing> billingItems) {
                MenuCartFragment.this.billingItems.clear();
                // Example: subcost 200, discount 20, Total Tax 9 and Packaging Charge 4 give
                // totalcost 193, plus any Delivery Charge drawn.
                totalcost = subcost;
                totalcost -= discountAmt;
                if (billingItems != null) {
                    LinearLayout billingLayout = (LinearLayout) getActivity().findViewById(R.id.billing_layout);
                    billingLayout.removeAllViews();
                    for (int i = 0; i < billingItems.size(); i++) {
                        if(billingItems.get(i).name.contains("mda")) {
                            if (mda == null) {
                                mda = new LinkedHashMap();
                            }
                            mda.put(billingItems.get(i).name, billingItems.get(i).value);
                            continue;
                        } else if (billingItems.get(i).name.equalsIgnoreCase("DeliveryChargeThreshold")) {
                            deliveryThreshold = billingItems.get(i).value;
                            continue;
                        }
                        // Same delivery rules as getBillingDetails, using the threshold stored
                        // earlier in this walk or in a previous pass.
                        if (billingItems.get(i).name.equalsIgnoreCase("Delivery Charge")
                                && (type == 3 || type == 5 || type == 6 || (type < 4 && deliveryThreshold != 0 && subcost >= deliveryThreshold))) {
                            continue;
                        }
                        if (billingItems.get(i).value == 0) {
                            continue;
                        }
                        View billItem = getActivity().getLayoutInflater().inflate(R.layout.each_tax_item, null);
                        TextView item_name = (TextView) billItem.findViewById(R.id.item_name);
                        TextView item_price = (TextView) billItem.findViewById(R.id.item_price);
                        String name = billingItems.get(i).name;
                        item_name.setText(" " + name);
                        double cost = billingItems.get(i).value;
                        if (name.equalsIgnoreCase("Delivery Charge")) {
                            // As in the other pass, only Delivery Charge is copied to the field
                            // list for the order body.
                            MenuCartFragment.this.billingItems.add(new Billing("deliveryCharge", cost));
                        }
                        String mTempTotal = getActivity().getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(Math.abs(cost));
                        if (name.contains("Discount") || name.contains("Loyalty Points")) {
                            mTempTotal = "- " + mTempTotal;
                        }
                        item_price.setText(mTempTotal);
                        billingLayout.addView(billItem);
                        if (!name.contains("Discount") && !name.contains("Loyalty Points")) {
                            totalcost += cost;
                        }
                    }
                }
                TextView grand_total = (TextView) getActivity().findViewById(R.id.grand_total_val);
                if(grand_total != null) {
                    grand_total.setText(getActivity().getResources().getString(R.string.Rs)
                            + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalcost));
                }
            }
        }.execute();
    }

    /**
     * Opens the PayPal payment screen for the body's totalCost as a sale in
     * FenviZaConstant.isPaypalCurrencyCode; the result returns to onActivityResult with request
     * code 123.
     */
    private void navigateToPayPalModule(JSONObject jsonObjectRequest) {

          double totalCost = 0.0;
        try {
            // If totalCost is missing, the payment is created for 0.0.
            totalCost = jsonObjectRequest.getDouble("totalCost");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Creating a paypalPayment
           PayPalPayment payment = new PayPalPayment(BigDecimal.valueOf(totalCost),
                   FenviZaConstant.isPaypalCurrencyCode, "Total Cost : ",
                   PayPalPayment.PAYMENT_INTENT_SALE);

            // Creating Paypal Payment activity intent
             Intent intent = new Intent(getActivity(), PaymentActivity.class);

        // putting the paypal configuration to the intent
            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, PayPalConfig.config);

        // Putting paypal payment to the intent
            intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);

        // Starting the intent activity for result
        // the request code will be used on the method onActivityResult
            startActivityForResult(intent, 123);
    }

    /**
     * Builds the order JSON from the cart list, coupon, points, comments and customer row on a
     * background thread, then sends it for cash or opens the online payment flow. It relies on
     * calculateTotal(true) having filled menuCartListOnlyForRequestBody and on a billing pass
     * having set totalcost.
     */
    private void takeOrder() {
        Utils.hideSoftKeyboard(baseview);
        // Points are sent only while the box is checked, whatever appliedPoints held before.
        if(!applyLoyaltyPoints.isChecked()) {
            appliedPoints = 0;
        }
        // The comment text is read on the UI thread before the task starts, as views are touched
        // only from the main thread.
        final String mComments = comments.getText().toString();
        //Store this json request body for payment callback
        new AsyncTask<Void, Void, JSONObject>() {
            protected JSONObject doInBackground(Void... voids) {
                JSONObject cust_order_details = new JSONObject();
                Cursor cursor = null;
                try {
                    JSONArray menuItems = new JSONArray();
                    if (menuCartListOnlyForRequestBody != null) {
                        if (menuCartListOnlyForRequestBody.size() > 0) {
                            for (int i = 0; i < menuCartListOnlyForRequestBody.size(); i++) {
                                JSONObject menuitem = new JSONObject();
                                menuitem.put("vTitle",
                                        menuCartListOnlyForRequestBody.get(i).title);
                                // In TORQUS_WLA mode the item goes out under its torqusId;
                                // otherwise the cart id is cut at its first underscore when
                                // Utils.hexChecker('_', id) is true, the same rule the tax lookup
                                // uses.
                                String vId = menuCartListOnlyForRequestBody.get(i).menuId;

                                // Torqus related pos ID handling
                                if(FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA) == 1) {
                                    vId = menuCartListOnlyForRequestBody.get(i).torqusId;
                                } else if (Utils.hexChecker('_', vId)) {
                                    int index = vId.indexOf('_');
                                    vId = vId.substring(0, index);
                                }

                                menuitem.put("vID", vId);
                                menuitem.put("iCost",
                                        menuCartListOnlyForRequestBody.get(i).cost);
                                menuitem.put("iQuantity",
                                        menuCartListOnlyForRequestBody.get(i).quantity);
                                menuitem.put("pos_itemId",
                                        menuCartListOnlyForRequestBody.get(i).pos_itemId);
                                menuitem.put("pos_idine_sitemCode",
                                        menuCartListOnlyForRequestBody.get(i).pos_idine_sitemCode);
                                menuitem.put("pos_idine_uom",
                                        menuCartListOnlyForRequestBody.get(i).pos_idine_uom);

                                menuitem.put("priceFlag",
                                        menuCartListOnlyForRequestBody.get(i).priceFlag);
                                menuitem.put("isCombo",
                                        menuCartListOnlyForRequestBody.get(i).isCombo);

                                // Per-item price used only for the TORQUS_WLA discount_amount:
                                // unit cost times quantity, plus the priced customizations and
                                // add-ons added below.
                                double menuItemPrice = menuCartListOnlyForRequestBody.get(i).cost *
                                        menuCartListOnlyForRequestBody.get(i).quantity;

                                MenuCustomization[] mCustomizations =
                                        menuCartListOnlyForRequestBody.get(i).getCustomizations();
                                // Null slots left by calculateTotal for customizations without
                                // selected items are skipped.
                                if (mCustomizations != null) {
                                    if (mCustomizations.length > 0) {
                                        JSONArray custArray = new JSONArray();
                                        for (int j = 0; j < mCustomizations.length; j++) {
                                            if (mCustomizations[j] != null) {
                                                JSONObject custJsonObject = new JSONObject();
                                                JSONObject itemType = new JSONObject();
                                                itemType.put("name", mCustomizations[j].cust_name);
                                                custJsonObject.put("itemType", itemType);

                                                JSONArray customizedMenu = new JSONArray();
                                                for (int k = 0; k < mCustomizations[j].custItems.length; k++) {
                                                    if (mCustomizations[j].custItems[k] != null) {
                                                        JSONObject custItem = new JSONObject();
                                                        String menuId = mCustomizations[j].custItems[k].mId;
                                                        // Torqus related pos ID handling
                                                        if(FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA) == 1) {
                                                            menuId = mCustomizations[j].custItems[k].torqusId;
                                                        } else if (Utils.hexChecker('_', menuId)) {
                                                            int index = menuId.indexOf('_');
                                                            menuId = menuId.substring(0, index);
                                                        }

                                                        custItem.put("menuId", menuId);
                                                        custItem.put("menuitem",
                                                                mCustomizations[j].custItems[k].name);
                                                        custItem.put("quantity",
                                                                mCustomizations[j].custItems[k].quantity);
                                                        custItem.put("cost",
                                                                mCustomizations[j].custItems[k].cost);
                                                        custItem.put("priceFlag",
                                                                mCustomizations[j].custItems[k].priceFlag);
                                                        custItem.put("isCombo",
                                                                mCustomizations[j].custItems[k].isCombo);
                                                        // Only priceFlag 1 customization items add to the
                                                        // item price, per unit of the main item: cost 10 and
                                                        // qty 2 with main quantity 3 add 60.
                                                        if(FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA) == 1) {
                                                            if( mCustomizations[j].custItems[k].priceFlag == 1) {
                                                                double custItemQty = mCustomizations[j].custItems[k].quantity;
                                                                double custItemCost = mCustomizations[j].custItems[k].cost;
                                                                double custItemPrice = custItemQty * custItemCost;
                                                                menuItemPrice += custItemPrice * menuCartListOnlyForRequestBody.get(i).quantity;
                                                            }
                                                        }
                                                        customizedMenu.put(custItem);
                                                    }
                                                }
                                                custJsonObject.put("custItems", customizedMenu);
                                                custArray.put(custJsonObject);
                                            }
                                        }
                                        // customization is left out when every slot was null.
                                        if (custArray.length() > 0)
                                            menuitem.put("customization", custArray);
                                    }
                                }
                                MenuAddons[] mAddons = menuCartListOnlyForRequestBody.get(i).getAddons();
                                if (mAddons != null) {
                                    if (mAddons.length > 0) {
                                        JSONArray jArray = new JSONArray();
                                        // Add-ons are regrouped by category, in order, to apply
                                        // the same first-combo rule as calculateTotal.
                                        LinkedHashMap<String, ArrayList<MenuAddons>> addonsMap  = new LinkedHashMap<>();
                                        for (int j = 0; j < mAddons.length; j++) {
                                            if (mAddons[j] != null) {
                                                JSONObject jsonObject = new JSONObject();
                                                String menuId = mAddons[j].mId;

                                                // Torqus related pos ID handling
                                                if(FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA) == 1) {
                                                    menuId = mAddons[j].torqusId;
                                                } else if (Utils.hexChecker('_', menuId)) {
                                                    int index = menuId.indexOf('_');
                                                    menuId = menuId.substring(0, index);
                                                }

                                                jsonObject.put("menuId", menuId);
                                                jsonObject.put("menuitem",
                                                        mAddons[j].name);
                                                jsonObject.put("quantity",
                                                        mAddons[j].quantity);
                                                jsonObject.put("cost",
                                                        mAddons[j].cost);
                                                jsonObject.put("priceFlag",
                                                        mAddons[j].priceFlag);
                                                jsonObject.put("isCombo",
                                                        mAddons[j].isCombo);

                                                if(FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA) == 1) {
                                                    ArrayList<MenuAddons> sAddOns;
                                                    if(addonsMap.containsKey(mAddons[j].categoryName)) {
                                                        sAddOns = addonsMap.get(mAddons[j].categoryName);
                                                        sAddOns.add(new MenuAddons(mAddons[j].cost, mAddons[j].quantity, mAddons[j].priceFlag, mAddons[j].isCombo));
                                                    } else {
                                                        sAddOns = new ArrayList<>();
                                                        sAddOns.add(new MenuAddons(mAddons[j].cost, mAddons[j].quantity, mAddons[j].priceFlag, mAddons[j].isCombo));
                                                    }
                                                    // Re-putting the same list keeps the category's
                                                    // position in the LinkedHashMap.
                                                    addonsMap.put(mAddons[j].categoryName, sAddOns);
                                                }
                                                jArray.put(jsonObject);
                                            }
                                        }
                                        if (jArray.length() > 0) {
                                            menuitem.put("addons", jArray);
                                        }
                                        // Example with main quantity 2: one category [flag 1 cost
                                        // 20 qty 1] gives addonsCost 40; with unit cost 100 the
                                        // item price is 240, and a 10 percent coupon sends
                                        // discount_amount 24.
                                        if (FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA) == 1) {
                                            double totalAddonsPerCategory;
                                            double totalAddons = 0.0;
                                            for(ArrayList<MenuAddons> addonLisPerCategory: addonsMap.values()) {
                                                totalAddonsPerCategory = 0.0;
                                                for(int k = 0; k < addonLisPerCategory.size(); k++) {
                                                    if(addonLisPerCategory.get(k).priceFlag == 1) {
                                                        double custItemQty = addonLisPerCategory.get(k).quantity;
                                                        double custItemCost = addonLisPerCategory.get(k).cost;
                                                        double custItemPrice = custItemQty * custItemCost;
                                                        totalAddonsPerCategory += custItemPrice * menuCartListOnlyForRequestBody.get(i).quantity;
                                                    } else if(addonLisPerCategory.get(k).priceFlag == 0 && addonLisPerCategory.get(k).isCombo == 9) {
                                                        double custItemQty = addonLisPerCategory.get(k).quantity;
                                                        double custItemCost = addonLisPerCategory.get(k).cost;
                                                        double custItemPrice = custItemQty * custItemCost;
                                                        totalAddonsPerCategory += custItemPrice * menuCartListOnlyForRequestBody.get(i).quantity;
                                                        // only the first combo add-on of a category is counted
                                                        break;
                                                    }
                                                }
                                                totalAddons += totalAddonsPerCategory;
                                            }
                                            menuitem.put("addonsCost", totalAddons);
                                            menuItemPrice += totalAddons;
                                        }
                                    }
                                }
                                if (FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA) == 1) {
                                    // The tax rows collected by calculateTotal are serialised with
                                    // Gson and sent as they are, zero-valued ones included.
                                    menuitem.put("torqusTaxes", new JSONArray(new Gson().toJson(menuCartListOnlyForRequestBody.get(i).taxes)));
                                    menuitem.put("discount_amount", menuItemPrice * discountPercent/100);
                                }
                                menuItems.put(menuitem);
                            }
                        }
                    }
                    // wlaTax and wlaPackCharge are the cart-wide sums from calculateTotal.
                    if(FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA) == 1) {
                        cust_order_details.put("wlaTax", torqusTax);
                        cust_order_details.put("wlaPackCharge", torqusPackCharge);
                    }
                    cust_order_details.put("menuItems", menuItems);
                    if (MenuBaseUI.sOrderForLater != null) {
                        cust_order_details.put("orderForLaterTime",
                                MenuBaseUI.sOrderForLater);
                    }

                    // A coupon chosen in the offers list wins over the typed couponText; otherwise
                    // couponText is sent, which is null after any reset.
                    if (couponCodeAdapter != null && couponCodeAdapter.getSelectedCoupon() != null) {
                        cust_order_details.put("couponCode",
                                couponCodeAdapter.getSelectedCoupon().getCouponCode());
                    } else {
                        cust_order_details.put("couponCode", couponText);
                    }
                    if (!TextUtils.isEmpty(mComments)) {
                        cust_order_details.put("comments", mComments);
                    }
                    // discount and loyaltyPoints are the values the last billing pass used;
                    // torqus_sub_total is sent in every mode.
                    cust_order_details.put("discount", discountAmt);
                    cust_order_details.put("loyaltyPoints", appliedPoints);
                    cust_order_details.put("payment_mode", payment_mode);
                    cust_order_details.put("torqus_sub_total", subcost);

                    // Customer fields, ids, type, source and totalCost are added only when
                    // customer_table has a row; later code that reads username, email, phno or
                    // totalCost from this body depends on that.
                    cursor = DatabaseWrapper.getInstance(getActivity()).query("customer_table",
                            null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            cust_order_details.put("username",
                                    cursor.getString(cursor.getColumnIndex("vCustomerName")));
                            cust_order_details.put("email",
                                    cursor.getString(cursor.getColumnIndex("vUserName")));
                            // mailid joins RestaurantUniqueID directly to the vUserName value,
                            // with no separator.
                            cust_order_details.put("mailid", FenviZaConstant.RestaurantUniqueID +
                                    cursor.getString(cursor.getColumnIndex("vUserName")));
                            cust_order_details.put("phno", cursor.getString(cursor.getColumnIndex("vPhoneNumber")));
                            cust_order_details.put("_id", cursor.getString(cursor.getColumnIndex("vID")));
                            cust_order_details.put("restId", FenviZaConstant.RestaurantID);
                            cust_order_details.put("mrestId", FenviZaConstant.DefaultRestaurantID);
                            cust_order_details.put("type", type);
                            cust_order_details.put("source", 1);
                            // totalcost as left by the last billing pass; the payment methods
                            // charge this figure.
                            cust_order_details.put("totalCost", totalcost);
                            // Address fields are sent for every type except 3, using the address
                            // selected in addressSelector4Adapter; locality repeats the landmark.
                            if (type != 3) {
                                Address mAddrDetails = addressSelector4Adapter.getSelectedAddr();
                                JSONObject addr = null;
                                if (mAddrDetails != null) {
                                    cust_order_details.put("addr_id", mAddrDetails.getId());
                                    addr = new JSONObject();
                                    addr.put("name", mAddrDetails.getName());
                                    addr.put("pincode", mAddrDetails.getPincode());
                                    addr.put("address", mAddrDetails.getAddress());
                                    addr.put("landmark", mAddrDetails.getLandmark());
                                    addr.put("city", mAddrDetails.getCity());
                                    addr.put("state", mAddrDetails.getState());
                                    addr.put("locality", mAddrDetails.getLandmark());
                                    cust_order_details.put("addr", addr);
                                }
                                {
                                    // Adds the first recorded delivery charge under its name
                                    // deliveryCharge, so at most one such key is sent.
                                    if (billingItems != null) {
                                        if (!billingItems.isEmpty())
                                            cust_order_details.put(billingItems.get(0).name, billingItems.get(0).value);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // JSON and database errors are only printed, so the body returned may be partly
                // built.
                return cust_order_details;
            }

            // Without a network nothing is sent and the button is enabled again; payment_mode 1
            // goes through the online options with the body saved for later callbacks, and any
            // other mode is posted straight to addOrder with forPaymentOnly true.
            protected void onPostExecute(JSONObject result) {
                if (Utils.isInternetAvailable(getContext())) {
                    //here ask the user to select payment mode
                    if (payment_mode == 1) {
                        storereqForPaymentCallback = result;
                        showPaymentOptions(result);
                    } else {
                        showProgress();
                        makeAddorderApiCall(result, true);
                    }
                } else {
                    baseview.findViewById(R.id.place_order).setEnabled(true);
                    Toast.makeText(getContext(), getActivity().getResources()
                            .getString(R.string.could_not_connect), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Dispatches on Utils.getPaymentOptions: 0 means no online method, each listed value starts
     * one method directly, and any other value, such as 5, opens PaymentMethodDialog. Direct
     * starts show progress after launching; the dialog path shows it only when a method is picked.
     */
    private void showPaymentOptions(JSONObject requestBody) {
        int paymentOptions = Utils.getPaymentOptions();
        boolean shouldShowProgress = true;
        switch (paymentOptions) {
            // Place order is enabled again and payment_mode stays 1, so a retry with payment still
            // set to online gets the same message.
            case 0:
                shouldShowProgress = false;
                baseview.findViewById(R.id.place_order).setEnabled(true);
                Toast.makeText(getActivity(),
                        "There are no online payment options available. Please select cash option",
                        Toast.LENGTH_SHORT).show();
                break;
            case 1:
                initializePaytmTransaction(requestBody);
                break;
            case 2:
                initializeEldenoTransaction(requestBody);
                break;
            case 4:
                initializePayPalTransaction(requestBody);
                break;
            case 8:
                navigateToPayUModule(requestBody);
                break;
            case 16:
                initializeCredimaxTransaction(requestBody);
                break;
            case 32:
                initializeRazorpayTransaction(requestBody);
                break;
            default:
                // more than one option, let the user choose
                shouldShowProgress = false;
                PaymentMethodDialog dialog = new PaymentMethodDialog(getActivity(), paymentOptions);
                dialog.setCallback(new PaymentMethodDialog.PaymentMethodDialogCallback() {
                    @Override
                    public void onPaymentMethodClicked(@NotNull PaymentMethodDialog.Payment payment) {
                        // The chosen method is identified by the image id of the clicked entry.
                        showProgress();
                        switch (payment.getMImageId()) {
                            case R.drawable.payu_image:
                                navigateToPayUModule(requestBody);
                                break;
                            case R.drawable.paytm_image:
                                initializePaytmTransaction(requestBody);
                                break;
                            case R.drawable.paypal_image:
                                initializePayPalTransaction(requestBody);
                                break;
                            case R.drawable.eldeno_image:
                                initializeEldenoTransaction(requestBody);
                                break;
                            case R.drawable.credimax_image:
                                initializeCredimaxTransaction(requestBody);
                                break;
                            case R.drawable.razorpay_image:
                                initializeRazorpayTransaction(requestBody);
                                break;
                        }
                        // The dialog is dismissed after the chosen method has been started.
                        dialog.dismiss();
                    }

                    @Override
                    public void onPaymentDialogDismiss() {
                        // When the dialog reports dismissal, place order is enabled again.
                        baseview.findViewById(R.id.place_order).setEnabled(true);
                    }
                });
                dialog.show();
                break;
        }
        // For PayPal this is a second showProgress call, since initializePayPalTransaction shows
        // progress too.
        if (shouldShowProgress) {
            showProgress();
        }
    }

    /**
     * Receives results from payment screens, dispatching on the request code; success paths add
     * payment_details to storereqForPaymentCallback before sending it on, and failures show the
     * failure dialog or only clear progress.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 expects a JSON string under payu_response whose status is compared with
        // SUCCESS ignoring case.
        if (requestCode == 100) {
            if (data != null) {
                data.getStringExtra("result");
                Log.i("", "robin payuData : " + data.getStringExtra("payu_response"));
                try {
                    JSONObject payuData = new JSONObject(data.getStringExtra("payu_response"));
                    if (payuData.getString("status").equalsIgnoreCase("SUCCESS")) {
                        // The payment data object is nested into the saved body as it is, then
                        // posted to addOrder.
                        storereqForPaymentCallback.put("payment_details", payuData);
                        makeAddorderApiCall(storereqForPaymentCallback, true);
                    } else {
                       showPaymentFailureDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissProgress();
                }
            } else {
                // A result without data is reported in a toast and only progress is cleared.
                Toast.makeText(getActivity(), "Transaction is tampered !",
                        Toast.LENGTH_LONG).show();
                dismissProgress();
            }
        }
        // Request code 123 matches navigateToPayPalModule. On success the confirmation is printed
        // with an indent of 4, stored in the body and sent to the verify call; cancellation and
        // invalid extras only clear progress.
        if(requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);

                if (confirm != null) {
                    try {
                        String paymentDetails = confirm.toJSONObject().toString(4);
                        Log.i("paymentExample", paymentDetails);
                        storereqForPaymentCallback.put("payment_details", paymentDetails);
                        // This path calls verify rather than addOrder, because
                        // initializePayPalTransaction already posted the order before the payment
                        // screen opened.
                        makeUpdateorderApiCallforPaypal(paymentDetails);
                    } catch (JSONException e) {
                        Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                        dismissProgress();
                    }
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i("paymentExample", "The user canceled.");
                dismissProgress();
            }
            else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                Log.i("paymentExample", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
                dismissProgress();
            }
        }
        // A RESULT_OK with pt_response_code "100" counts as success; payment_details then carries
        // status 0, the transaction id, pgType eldeno and the body's totalCost.
        if(requestCode == 1000) {
            if(resultCode == Activity.RESULT_OK) {
                String responseCode = data.getStringExtra("pt_response_code");
                if(responseCode.equals("100")) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("status", 0);
                        jsonObject.put("uId", data.getStringExtra("pt_transaction_id"));
                        jsonObject.put("pgType", "eldeno");
                        jsonObject.put("netAmountDebit", storereqForPaymentCallback.getDouble("totalCost"));
                        storereqForPaymentCallback.put("payment_details", jsonObject);
                        makeAddorderApiCall(storereqForPaymentCallback, true);
                    } catch (JSONException e) {
                        Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                        dismissProgress();
                    }
                } else {
                    showPaymentFailureDialog();
                }
            } else {
                showPaymentFailureDialog();
            }
        }
        // Request code 9999 matches initializeCredimaxTransaction; any result other than RESULT_OK
        // shows the failure dialog.
        if(requestCode == 9999) {
            if(resultCode == Activity.RESULT_OK) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", 0);
                    jsonObject.put("uId", data.getStringExtra("transactionId"));
                    jsonObject.put("pgType", "credimax");
                    jsonObject.put("netAmountDebit", storereqForPaymentCallback.getDouble("totalCost"));
                    storereqForPaymentCallback.put("payment_details", jsonObject);
                    makeAddorderApiCall(storereqForPaymentCallback, true);
                } catch (JSONException e) {
                    Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                    dismissProgress();
                }
            } else {
                showPaymentFailureDialog();
            }
        }
        // Same shape as the other gateways, using the paymentId extra and pgType razorpay.
        if(requestCode == 9837) {
            if(resultCode == Activity.RESULT_OK) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", 0);
                    jsonObject.put("uId", data.getStringExtra("paymentId"));
                    jsonObject.put("pgType", "razorpay");
                    jsonObject.put("netAmountDebit", storereqForPaymentCallback.getDouble("totalCost"));
                    storereqForPaymentCallback.put("payment_details", jsonObject);
                    makeAddorderApiCall(storereqForPaymentCallback, true);
                } catch (JSONException e) {
                    Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                    dismissProgress();
                }
            } else {
                showPaymentFailureDialog();
            }
        }
    }

    /**
     * payment_mode 6 is written on the saved body, the same object as requestBody here; the amount
     * is passed as text in DECIMAL_FORMAT.
     */
    private void initializeCredimaxTransaction(JSONObject requestBody) {
        try {
            storereqForPaymentCallback.put("payment_mode", 6);
            Intent credimaxIntent = new Intent(getActivity(), CredimaxPayActivity.class);
            credimaxIntent.putExtra("totalCost", new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT)
                    .format(requestBody.getDouble("totalCost")));
            startActivityForResult(credimaxIntent, 9999);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * EldeNoHelper gets this fragment and the body with payment_mode 5, and starts its screen with
     * the application context.
     */
    private void initializeEldenoTransaction(JSONObject requestBody) {
        try {
            requestBody.put("payment_mode", 5);
            EldeNoHelper eldeNoHelper = new EldeNoHelper(this, requestBody);
            eldeNoHelper.showEldeNoActivity(FenviZaApplication.getInstance());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The order is posted first with forPaymentOnly false and payment_mode 10, then the payment
     * screen opens; onActivityResult later verifies the payment against the orderID that
     * successResponse stored.
     */
    private void initializePayPalTransaction(JSONObject requestBody) {
        try {
            showProgress();
            storereqForPaymentCallback.put("payment_mode", 10);
            makeAddorderApiCall(storereqForPaymentCallback, false);
            navigateToPayPalModule(requestBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the helper's response object, not the saved body, is posted to addOrder; on
     * failure progress is cleared and the message shown.
     */
    private void initializePaytmTransaction(JSONObject requestBody) {
        try {
            requestBody.put("payment_mode", 3);
           PaytmHelper paytmHelper = new PaytmHelper(getContext(), requestBody);
           paytmHelper.setCallback(new PaytmHelper.PaytmCallback() {
               @Override
                public void onSuccessResponse(@NotNull JSONObject response) {
                   Toast.makeText(getActivity(), "Transaction Successful", Toast.LENGTH_SHORT).show();
                   makeAddorderApiCall(response, true);
               }

               @Override
                public void onFailureResponse(@NotNull String message) {
                   dismissProgress();
                   Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
               }
            });
           // The checksum step starts the flow with the body's totalCost.
           paytmHelper.generateChecksum(requestBody.getDouble("totalCost"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * payment_mode 7 goes on the saved body, and the helper receives that same object.
     */
    private void initializeRazorpayTransaction(JSONObject requestBody) {
        try {
            storereqForPaymentCallback.put("payment_mode", 7);
            RazorpayHelper.INSTANCE.startPayment(this, requestBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lands in the catch, starting nothing, when the body lacks totalCost, username, email or
     * phno; username fills two parameters.
     */
    private void navigateToPayUModule(JSONObject requestBody) {
        try {
            requestBody.put("payment_mode", 1);    //1 = PayU
            payUInteractor = new PayUInteractor(this, requestBody.getDouble("totalCost"),
                    requestBody.getString("username"), requestBody.getString("username"),
                    requestBody.getString("email"), requestBody.getString("phno"));
            payUInteractor.navigateToBaseActivity();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the order id in the static orderID; when isServerCall is false nothing else happens,
     * otherwise the cart tables are emptied in the background and a success dialog leads to the
     * user orders screen.
     */
    public void successResponse(String orderId, boolean isServerCall) {
        orderID = orderId;
        if(!isServerCall) return;
        new AsyncTask<Void, Void, Long>() {
            protected Long doInBackground(Void... arg0) {
                // All five cart tables are cleared, so the next calculateTotal finds an empty
                // cart.
                long ret = DatabaseWrapper.getInstance(getActivity())
                        .delete("menucart_table", null, null);
                DatabaseWrapper.getInstance(getActivity()).delete("menuCustomizations_table", null, null);
                DatabaseWrapper.getInstance(getActivity()).delete("custItems_table", null, null);
                DatabaseWrapper.getInstance(getActivity()).delete("menuAddOns_table", null, null);
                DatabaseWrapper.getInstance(getActivity()).delete("item_tax", null, null);
                return ret;
            }

            protected void onPostExecute(Long result) {
                // The fragment may be detached by the time the task ends, so the dialog is shown
                // only while an activity is attached.
                if (getActivity() != null) {
                    dismissProgress();
                    new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                            .setTitle("Order Success !")
                            .setMessage("Your order is placed successfully. You will be contacted by our representative as soon as possible.\nHave a great day!")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (getActivity() != null) {
                                        ((HomeScreenActivity) getActivity()).navigateFragments(R.id.nav_item_user_orders);
                                        ((HomeScreenActivity) getActivity()).navigateActionBarTitle(R.id.nav_item_user_orders, false);
                                    }
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setCancelable(false)
                            .show();
                }
            }
        }.execute();
    }

    /**
     * Ends any progress state: enables place order, hides the inline progress and closes the
     * shared dialog if it is showing; coupon results and payment failures both come through here.
     */
    public void dismissProgress() {
        baseview.findViewById(R.id.place_order).setEnabled(true);
        if (progressBar_op != null) {
            progressBar_op.setVisibility(View.GONE);
        }
        if (couponProgressDialog != null && couponProgressDialog.isShowing()) {
            couponProgressDialog.dismiss();
        }
    }

    /**
     * Shows placing_order in the shared dialog, replacing any coupon message; it needs baseview
     * and couponProgressDialog, so it can only run after initUI.
     */
    private void showProgress() {
        baseview.findViewById(R.id.place_order).setEnabled(false);
        if (progressBar_op != null) {
            progressBar_op.setVisibility(View.VISIBLE);
        }
        couponProgressDialog.setMessage(getActivity()
                .getResources().getString(R.string.placing_order));
        couponProgressDialog.show();
    }


    /**
     * Posts the code and subtotal to verifyCoupon over a plain HttpURLConnection off the main
     * thread and hands the parsed result to couponApplied; a failure, including a status other
     * than 200, ends as a null response.
     */
    private class CouponVerifyTask extends AsyncTask<Void, Void, JSONObject> {

        private boolean isFromOffer;
        /**
         * Shadows the fragment's static couponText, so the code checked is the one passed in, not
         * whatever the field holds later.
         */
        private String couponText;

        CouponVerifyTask(String couponText, boolean isFromOffers) {
            this.couponText = couponText;
            isFromOffer = isFromOffers;
        }

        protected JSONObject doInBackground(Void... params) {
            JSONObject response = null;
            try {
                JSONObject request = new JSONObject();
                request.put("couponCode", this.couponText);
                // subTotal is read when the task runs, so it is the subcost at that moment.
                request.put("subTotal", subcost);

                // The path carries orderID and RestaurantID.
                URL url = new URL(FenviZaConstant.serverURL + "/client/verifyCoupon/" + orderID
                        + "/" + FenviZaConstant.RestaurantID);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setDoOutput(true);
                client.setDoInput(true);
                // Redirects are not followed, so a redirect status takes the error branch.
                client.setInstanceFollowRedirects(false);
                client.setRequestMethod("POST");
                client.setRequestProperty("Content-Type", "application/json");

                if (Utils.HTTPLogger.ENABLE_LOG) {
                    Utils.HTTPLogger.requestLog(url.toString(), request.toString());
                }

                // The body is written as the bytes of the JSON text.
                DataOutputStream wr = new DataOutputStream(client.getOutputStream());
                wr.writeBytes(request.toString());
                wr.flush();
                wr.close();

                String responseMessage = client.getResponseMessage();
                int responseCode = client.getResponseCode();
                int status = client.getResponseCode();
                BufferedReader in;
                // Only status 200 reads the body; it is read line by line and joined without line
                // breaks before parsing.
                if (status == HttpURLConnection.HTTP_OK) {
                    in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    if ((responseCode == 200) || (responseCode == 201)) {
                        String temp, result = "";
                        while ((temp = in.readLine()) != null) {
                            result += temp;
                        }
                        if (Utils.HTTPLogger.ENABLE_LOG) {
                            Utils.HTTPLogger.responseLog(result, responseCode, responseMessage);
                        }
                        response = new JSONObject(result);
                        in.close();
                        return response;
                    } else {
                        response = null;
                        return response;
                    }
                } else {
                    in = new BufferedReader(new InputStreamReader(client.getErrorStream()));
                    // Only the first line of the error stream is read, for logging; the exception
                    // thrown next is caught below and becomes a null result.
                    String errResponse = in.readLine();
                    if (Utils.HTTPLogger.ENABLE_LOG) {
                        Utils.HTTPLogger.errLog(responseCode, responseMessage, errResponse);
                    }
                    in.close();
                    client.disconnect();
                    throw new Exception(String.valueOf(status));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // response is still null when anything above failed before it was assigned,
                // including invalid JSON.
                return response;
            }
        }

        /**
         * Runs on the main thread; parseVerifyCoupon receives the response, null included, and
         * couponApplied handles both outcomes.
         */
        protected void onPostExecute(JSONObject response) {
            Coupon coupon = FenviZaJSONParser.parseVerifyCoupon(response);
            couponApplied(coupon, isFromOffer);
        }
    }

    /**
     * Shows the clear icon whenever the coupon field has text and hides it when the field is
     * empty.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.toString().length() > 0) {
                clear_coupon.setVisibility(View.VISIBLE);
            } else {
                clear_coupon.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Releases the Razorpay helper before the view goes away, matching its init in
     * onActivityCreated.
     */
    @Override
    public void onDestroyView() {
        RazorpayHelper.INSTANCE.destroy(this);
        super.onDestroyView();
    }
}
