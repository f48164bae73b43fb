/*
 * Drives the menu screen. onCreate attaches the UI and switches the current outlet when needed. It
 * then sends up to three independent requests: the menu, valid coupons, and, in order mode, the
 * delivery addresses. MenuResponseListener returns the sorted menu through setMenuResponse and the
 * save result through onDatabaseOperationComplete, and both are forwarded to the UI. The static
 * fields FenviZaConstant.RestaurantID, MenuBaseUI.restId and HomeScreenActivity.isOrder decide
 * which outlet each request names, so their values at onCreate matter.
 */
package com.fenviza.inrestoc.menu.controller;

import android.database.Cursor;
import android.database.SQLException;
import android.os.Handler;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseThread;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.deliveryaddress.controller.GetAddressResponseListener;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.menu.view.IMenuUI;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;
import com.fenviza.inrestoc.network.FenviZaJsonArrayRequest;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;
import com.fenviza.inrestoc.util.IntentTools;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuController implements IMenuController{

    private IMenuUI mIMenuUI;
    private HomeScreenActivity mActivity;
    /**
     * Relative path ending in the restId query key; getCoupons appends the id.
     */
    private String COUPON_URL = "/client/getValidCoupons?restId=";
    /**
     * Null until setMenuResponse runs; after that it holds the last sorted map, or null if parsing
     * failed.
     */
    private Map<String,ArrayList<Menu>> mMenu_map;


    public MenuController(HomeScreenActivity mActivity){
        this.mActivity = mActivity;

    }

    @Override
    public Map<String,ArrayList<Menu>> getMenuMap(){
        return this.mMenu_map;
    }

    @Override
    public void onCreate() {
        // mIMenuUI must already be set through setUI, or this throws a NullPointerException.
        mIMenuUI.attachController(this, mActivity);
        // The menu is the outlet's chosen on the location screen: so are its charges, offers and
        // the order, which all go by RestaurantID.
        if (HomeScreenActivity.isOrder && MenuBaseUI.restId != null && !MenuBaseUI.restId.equals(FenviZaConstant.RestaurantID)) {
            FenviZaConstant.RestaurantID = MenuBaseUI.restId;
            // placeSpinner becomes the outlet's position in restIds; indexOf gives -1 if the id is
            // not listed.
            FenviZaApplication.placeSpinner = FenviZaApplication.getInstance().getB2cCategoryResult().restIds.indexOf(MenuBaseUI.restId);
            // getBillingDetails is called only when the outlet actually changed.
            mActivity.getBillingDetails();
        }
        // The requests are sent without waiting for one another, so their replies may arrive in
        // any order.
        getMenuFromServer();

        getCoupons();
        if(HomeScreenActivity.isOrder)
            getDeliveryAddresses();
    }

    @Override
    public void onDatabaseOperationComplete(boolean success) {
        mIMenuUI.onDatabaseOperationComplete(success);
    }

    @Override
    public void setMenuResponse(Map<String,ArrayList<Menu>> menu_map) {
        this.mMenu_map = menu_map;
        mIMenuUI.onCreate(mMenu_map);
    }

    @Override
    public void setUI(IMenuUI ui_reference) {
        this.mIMenuUI = ui_reference;
    }

    @Override
    public void getDataFromServer() {

    }

    @Override
    public void setErrorValues() {

    }

    @Override
    public void setNetworkErrorMessafe() {

    }

    @Override
    public void notifyUI(ArrayList<UserTimeline> list) {

    }

    private void getMenuFromServer(){
        String mRequestURL;
        // In order mode the URL uses MenuBaseUI.restId; otherwise it uses
        // FenviZaConstant.RestaurantID. Both append the stored menu version.
        if (HomeScreenActivity.isOrder)
            mRequestURL = FenviZaConstant.serverURL + "/admin/getMenutItems?restId=" + MenuBaseUI.restId +
            "&version=" + FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.OO_MENU_VERSION);

        else
            mRequestURL = FenviZaConstant.serverURL + "/admin/getMenutItems?restId=" + FenviZaConstant.RestaurantID +
                    "&version=" + FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.OO_MENU_VERSION);


        // Catering is appended after the version, giving, for example, "...&version=V&catering=1".
        if(ChooseDeliveryBaseUI.isCatering)
            mRequestURL+="&catering=1";


        // GET with a null body. The response listener gets this controller so it can hand back the
        // map and the save result.
        FenviZaJsonObjectRequest mRequest = new FenviZaJsonObjectRequest(Request.Method.GET, mRequestURL, null,
                new MenuResponseListener(mActivity, this), new MenuErrorListener(mActivity));
        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(mRequest);

    }

    private void getCoupons(){
        // Coupons always use FenviZaConstant.RestaurantID, even in order mode, where the menu uses
        // MenuBaseUI.restId.
        String myURL = FenviZaConstant.serverURL + COUPON_URL + FenviZaConstant.RestaurantID;

        // The raw coupon array is stored as text under COUPON_RESPONSE, which logout later resets
        // to null.
        FenviZaJsonArrayRequest mRequest = new FenviZaJsonArrayRequest(myURL, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.COUPON_RESPONSE, response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only auth failures are acted on: the user is sent to login and this screen
                // closes. Any other coupon error is ignored.
                if(error instanceof AuthFailureError) {
                    Toast.makeText(mActivity, "Please login again", Toast.LENGTH_SHORT).show();
                    IntentTools.startLoginScreen(mActivity);
                    mActivity.finish();
                }
            }
        });
        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(mRequest);
    }

    private void getDeliveryAddresses(){
        // The query runs on DatabaseThread, and the network request is posted back to the main
        // thread.
        DatabaseThread.execute(new Runnable() {
            @Override
            public void run() {

                Cursor mCursor = null;
                try {
                    mCursor = DatabaseWrapper.getInstance(mActivity).query("customer_table", null, null, null, null);

                    if (mCursor != null) {
                        // Only the first customer_table row is read; an empty table means no
                        // address request is sent.
                        if (mCursor.moveToFirst()) {

                            final String userName = mCursor.getString(mCursor.getColumnIndex("vUserName"));

                            // A Handler on the main looper, so the request is built and sent on
                            // the UI thread.
                            Handler mainHandler = new Handler(mActivity.getMainLooper());
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {

                                    String mRequestURL = FenviZaConstant.serverURL + "/client/getAddress";

                                    JSONObject jData = new JSONObject();
                                    try {
                                        // The mail value joins RestaurantUniqueID and the user
                                        // name with no separator, so "R1" and "ann" give "R1ann".
                                        jData.put("mail", FenviZaConstant.RestaurantUniqueID + userName);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    FenviZaJsonObjectRequest mRequest = new FenviZaJsonObjectRequest(Request.Method.POST, mRequestURL, jData,
                                            new GetAddressResponseListener(mActivity), new MenuErrorListener(mActivity));

                                    FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(mRequest);
                                }
                            };
                            mainHandler.post(runnable);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed on every path, including after an SQLException.
                    if (mCursor != null)
                        mCursor.close();
                }
            }
        });
    }
}
