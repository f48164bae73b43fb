/*
 * Holds the fields parsed from a coupon response: value, type, minimum and maximum amounts,
 * message and status, all set by the constructor.
 */
package com.fenviza.inrestoc.cart.view;

public class Coupon {

    public int value;
    public int type;
    public int minAmount;
    public int maxAmount;
    public String msg;
    public int status;

    public Coupon(int value, int type, int minAmount, int maxAmount, String msg, int status) {
        this.value = value;
        this.type = type;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.msg = msg;
        this.status = status;
    }
}
