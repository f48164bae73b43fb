package com.fenviza.inrestoc.ordertypeselector.controller;

/**
 * A delivery area of an outlet with its minimum order amount (mda), delivery charge and the bill
 * amount from which delivery is free.
 */
public class DeliveryGroup {
    public String area;
    public double mda;
    public double dCharge;
    public double dThreshold;

    public DeliveryGroup(String area, double mda, double dCharge, double dThreshold) {
        this.area = area;
        this.mda = mda;
        this.dCharge = dCharge;
        this.dThreshold = dThreshold;
    }
}
