/*
 * Serializable tax entry holding a name, amount, percent and id. The constructor leaves orderID
 * null; only setOrderID fills it.
 */
package com.fenviza.inrestoc.order.view;

import java.io.Serializable;

public class Taxes implements Serializable{

    public String name;
    public double amount;
    public double percent;
    public String _id;

    public Taxes(String name, double amount, double percent,String _id){
        this.name = name;
        this.amount = amount;
        this.percent = percent;
        this._id = _id;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String orderID;
}
