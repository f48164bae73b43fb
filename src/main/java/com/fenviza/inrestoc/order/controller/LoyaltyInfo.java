/*
 * Holds the restaurant's loyalty-program settings and the user's earned points as a lazily built
 * singleton. The constructor reads the settings from a JSON string stored in shared preferences
 * under "loyaltyInfo". When the status flag is true, it also starts a GET request for the user's
 * points. The answer arrives asynchronously, so earnedPoints and mInitSuccess stay at 0 and false
 * until the request succeeds. getStatus, showPopup and getRedeemablePoints all depend on that
 * result. refresh drops the instance and builds a new one, which rereads the preferences and
 * fetches the points again.
 */
package com.fenviza.inrestoc.order.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyInfo {
    private static final String API_GET_LOYALTY_POINTS = "/client/getUserLoyalty?restId=";
    /**
     * Created by the first getInstance call and replaced by refresh; getInstance uses no locking.
     */
    private static LoyaltyInfo sInstance;
    /**
     * The popup currently shown, or null once it is dismissed through the listener set in
     * showPopup.
     */
    PopupWindow popupWindow;
    /**
     * The application context, so the network request holds no activity.
     */
    private final Context context = FenviZaApplication.getInstance();
    private int couponClubbed;
    private boolean earnCond;
    private int earnPoints;
    private int earnedPoints;
    private int expireTime;
    private String maxRedeem;
    private int minAmt;
    private boolean mInitSuccess;
    private boolean redeemCond;
    private String redeemConditionMode;
    private String redeemValue;
    private boolean status;
    private int type;

    private LoyaltyInfo() {
        // With no stored settings, every field keeps its default, status stays false and no
        // request is sent.
        String sharedPreferenceItem = FenviZaApplication.getInstance().getSharedPreferenceItem("loyaltyInfo");
        if (sharedPreferenceItem == null) {
            return;
        }
        try {
            JSONObject loyaltyJson = new JSONObject(sharedPreferenceItem);
            status = loyaltyJson.optBoolean("status");
            type = loyaltyJson.optInt("type");
            earnPoints = loyaltyJson.optInt("earnPoints");
            minAmt = loyaltyJson.optInt("minAmt");
            expireTime = loyaltyJson.optInt("expireTime");
            maxRedeem = loyaltyJson.optString("maxRedeem");
            earnCond = loyaltyJson.optBoolean("earnCond");
            redeemCond = loyaltyJson.optBoolean("redeemCond");
            couponClubbed = loyaltyJson.optInt("couponClubbed");
            // maxRedeem must itself be JSON text with "mode" and "value" keys. If it is missing,
            // optString gives "" and parsing throws; the fields read before this line keep their
            // values, and mode and value stay null.
            JSONObject maxRedeemJson = new JSONObject(maxRedeem);
            redeemConditionMode = maxRedeemJson.optString("mode");
            redeemValue = maxRedeemJson.optString("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when parsing failed part way, as long as status was already read as true.
        if (status) {
            getUsersLoyaltyPoints();
        }
    }

    public static LoyaltyInfo getInstance() {
        if (sInstance == null) {
            sInstance = new LoyaltyInfo();
        }
        return sInstance;
    }

    private void getUsersLoyaltyPoints() {
        // The URL joins the server base, the endpoint and the default restaurant id. A response
        // without "points" yields 0.
        FenviZaNetworkReqManager.getInstance(context).sendRequest(new FenviZaJsonObjectRequest(Request.Method.GET, FenviZaConstant.serverURL + API_GET_LOYALTY_POINTS + FenviZaConstant.DefaultRestaurantID, null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                earnedPoints = response.optInt("points", 0);
                mInitSuccess = true;
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves earnedPoints unchanged, which is 0 for a fresh instance.
                mInitSuccess = false;
            }
        }));
    }

    /**
     * A response to the old instance's request still lands on the old object, not on the new one.
     */
    public static void refresh() {
        sInstance = null;
        getInstance();
    }

    public int getCouponClubbed() {
        return couponClubbed;
    }

    public int getEarnPoints() {
        return earnPoints;
    }

    public int getEarnedPoints() {
        return earnedPoints;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public String getMaxRedeem() {
        return maxRedeem;
    }

    public int getMinAmt() {
        return minAmt;
    }

    /**
     * Returns -1 when the bill is below minAmt. Otherwise it returns the lower of earned points and
     * the cap. redeemValue must be integer text, or Integer.parseInt throws.
     */
    public int getRedeemablePoints(double bill) {
        // With minAmt 200, mode "percentage", value 10 and a bill of 450.0, the cap is 45.0, so 30
        // earned points give 30 and 80 give 45. Any other mode uses value as a flat cap. The int
        // cast truncates, so a cap of 45.9 counts as 45.
        double cap;
        if (bill < minAmt) {
            return -1;
        }
        if ("percentage".equals(redeemConditionMode)) {
            cap = (bill * Integer.parseInt(redeemValue)) / 100.0d;
        } else {
            cap = Integer.parseInt(redeemValue);
        }
        return earnedPoints <= ((int) cap) ? earnedPoints : (int) cap;
    }

    public boolean getStatus() {
        // True only when the program is on and the points request has succeeded.
        return status && mInitSuccess;
    }

    public int getType() {
        return type;
    }

    public void hidePopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void showPopup(Context activityContext) {
        // Before the points arrive, or when there are none, any open popup is closed instead of
        // shown.
        if (!mInitSuccess || earnedPoints <= 0) {
            hidePopup();
            return;
        }
        // activityContext must be an Activity, because showAtLocation below casts it to reach the
        // decor view.
        View contentView = LayoutInflater.from(activityContext).inflate(R.layout.loyaltyinfo_popup, null);
        // The window is built anew for the given context on each call, replacing any open one.
        hidePopup();
        final PopupWindow window = new PopupWindow(activityContext);
        popupWindow = window;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                // Clears the field only while it still holds this window, so dismissing an older
                // window does not drop a newer one.
                if (popupWindow == window) {
                    popupWindow = null;
                }
            }
        });
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.getContentView().findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                window.dismiss();
            }
        });
        ((TextView) popupWindow.getContentView().findViewById(R.id.loyalty_value)).setText(String.format(activityContext.getString(R.string.loyalty_count), String.valueOf(earnedPoints)));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.DialogAnimation);
        // A y offset of 17 pixels.
        popupWindow.showAtLocation(((Activity) activityContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 17);
    }
}
