/*
 * Holds the data for one coupon: its code, its discount amount and percent, and its minimum bill,
 * all kept as text, plus a checked flag that starts false. The coupon adapter reads these strings
 * to build row text. It treats null, empty or "null" values as absent.
 */
package com.fenviza.inrestoc.order.controller;

public class CouponInfo {
    private String couponCode;
    private String discountAmount;
    private String discountPercent;
    /**
     * Not read by the coupon adapter, which tracks the selection itself.
     */
    private boolean isChecked = false;
    private String minBillAmount;

    public String getCouponCode() {
        return couponCode;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public String getMinBillAmount() {
        return minBillAmount;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setCouponCode(String code) {
        couponCode = code;
    }

    public void setDiscountAmount(String amount) {
        discountAmount = amount;
    }

    public void setDiscountPercent(String percent) {
        discountPercent = percent;
    }

    public void setMinBillAmount(String amount) {
        minBillAmount = amount;
    }
}
