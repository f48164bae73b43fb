/*
 * Handles a successful Volley JSON response for a coupon request. The JSON is parsed into a
 * Coupon, which is passed to the owning cart fragment together with the flag given at
 * construction.
 */
package com.fenviza.inrestoc.cart.view;

import com.android.volley.Response;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.fragments.MenuCartFragment;

import org.json.JSONObject;

/**
 * ApplyCouponResponseListener class implements Response.Listener and listens to
 * the server response for Online Ordering Coupon
 *
 * @see Response.Listener
 */
public class ApplyCouponResponseListener implements Response.Listener<JSONObject> {
    /**
     * Passed unchanged to couponApplied, so the fragment receives the value this listener was
     * built with.
     */
    private boolean forMultipleOffers;
    private MenuCartFragment menuCartFragment;

    public ApplyCouponResponseListener(MenuCartFragment menuCartFragment, boolean forMultipleOffers) {
        this.menuCartFragment = menuCartFragment;
        this.forMultipleOffers = forMultipleOffers;
    }

    @Override
    public void onResponse(JSONObject response) {
        Coupon coupon = FenviZaJSONParser.parseCouponData(response);
        menuCartFragment.couponApplied(coupon, forMultipleOffers);
    }
}
