/*
 * Shows a list of coupons as RecyclerView rows and lets the user pick one. Each row has an offer
 * text and a check-box image. The list and the selection are set from outside through the two
 * setters. Each setter, and each tap on a row, calls notifyDataSetChanged, so every row is rebound
 * and its check box redrawn. Tapping a row that is not selected stores it as the selection and
 * reports its coupon code to the offer callback, which may be null.
 */
package com.fenviza.inrestoc.order.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenviza.inrestoc.R;

import java.util.ArrayList;

public class CouponCodeAdapter extends RecyclerView.Adapter<CouponCodeAdapter.CouponViewHolder> {

    /**
     * Replaced whole by setCouponInfoArrayList. getItemCount and onBindViewHolder read it, so it
     * must be set before the RecyclerView asks for items.
     */
    private ArrayList<CouponInfo> couponInfoArrayList;
    /**
     * The chosen coupon, or null for none. Row drawing compares against it by coupon code, while
     * the tap handler compares by object reference.
     */
    private CouponInfo selectedCoupon;
    private Context context;
    /**
     * May be null; the tap handler checks for that before calling it.
     */
    private IOrdersController.OfferCallback callback;

    public CouponCodeAdapter(Context context, IOrdersController.OfferCallback offerCallback) {
        this.context = context;
        this.callback = offerCallback;
    }

    public int getItemCount() {
        return couponInfoArrayList.size();
    }

    public CouponInfo getSelectedCoupon() {
        return selectedCoupon;
    }

    public void setCouponInfoArrayList(ArrayList<CouponInfo> couponInfoList) {
        couponInfoArrayList = couponInfoList;
        notifyDataSetChanged();
    }

    /**
     * Setting the selection here does not call the offer callback; only a tap on a row does.
     */
    public void setSelectedCoupon(CouponInfo couponInfo) {
        selectedCoupon = couponInfo;
        notifyDataSetChanged();
    }

    /**
     * Picks one of four texts. Min bill amount and discount percent each count as absent when
     * null, empty or the literal text "null". With neither present, the text is the currency
     * string, the discount amount and offer_string_4. With only a percent, it is the percent and
     * offer_string_3. With only a minimum, it is the amount, offer_string_2, the currency string
     * and the minimum. With both, it is the percent, offer_string_1, the currency string and the
     * minimum. For example, percent "10" and minimum "500" give 10, offer_string_1, the currency
     * string, then 500.
     */
    public void onBindViewHolder(CouponViewHolder holder, final int position) {
        if (couponInfoArrayList.get(position).getMinBillAmount() == null || couponInfoArrayList.get(position).getMinBillAmount().isEmpty() || couponInfoArrayList.get(position).getMinBillAmount().equals("null")) {
            if (couponInfoArrayList.get(position).getDiscountPercent() == null || couponInfoArrayList.get(position).getDiscountPercent().isEmpty() || couponInfoArrayList.get(position).getDiscountPercent().equals("null")) {
                holder.nameText.setText(context.getString(R.string.Rs) + couponInfoArrayList.get(position).getDiscountAmount() + context.getString(R.string.offer_string_4));
            } else {
                holder.nameText.setText(couponInfoArrayList.get(position).getDiscountPercent() + context.getString(R.string.offer_string_3));
            }
        } else if (couponInfoArrayList.get(position).getDiscountPercent() == null || couponInfoArrayList.get(position).getDiscountPercent().isEmpty() || couponInfoArrayList.get(position).getDiscountPercent().equals("null")) {
            holder.nameText.setText(context.getString(R.string.Rs) + couponInfoArrayList.get(position).getDiscountAmount() + context.getString(R.string.offer_string_2) + context.getString(R.string.Rs) + couponInfoArrayList.get(position).getMinBillAmount());
        } else {
            holder.nameText.setText(couponInfoArrayList.get(position).getDiscountPercent() + context.getString(R.string.offer_string_1) + context.getString(R.string.Rs) + couponInfoArrayList.get(position).getMinBillAmount());
        }
        holder.nameText.setSelected(true);
        // Matching by coupon code means an equal coupon from a newly set list still shows as
        // checked.
        if (selectedCoupon == null || !selectedCoupon.getCouponCode().equals(couponInfoArrayList.get(position).getCouponCode())) {
            holder.checkBox.setBackgroundResource(R.drawable.checkbox_unselect);
        } else {
            holder.checkBox.setBackgroundResource(R.drawable.checkbox_selected);
        }
        // The position is fixed at bind time. notifyDataSetChanged rebinds every row, so
        // listeners get current positions.
        holder.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Tapping the object that is already selected does nothing, so the callback fires
                // only when the selection changes.
                if (couponInfoArrayList.get(position) != selectedCoupon) {
                    selectedCoupon = couponInfoArrayList.get(position);
                    notifyDataSetChanged();
                    if (callback != null) {
                        callback.onOfferChanged(selectedCoupon.getCouponCode());
                    }
                }
            }
        });
    }

    /**
     * Rows are inflated from coupon_code_item without being attached; the RecyclerView attaches
     * them itself.
     */
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CouponViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_code_item, parent, false));
    }

    public static class CouponViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView nameText;
        ImageView checkBox;

        CouponViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.offer_container);
            nameText = (TextView) view.findViewById(R.id.offer_name);
            checkBox = (ImageView) view.findViewById(R.id.offer_selected_check_box);
        }
    }
}
