/*
 * Serializable row model read by OrderDetailsAdapter. When sethyphen is true, the adapter draws
 * the condensed row, which shows the quantity inside the name and hides the cost.
 */
package com.fenviza.inrestoc.order.view;

import java.io.Serializable;

public class RefinedOrderItems implements Serializable{

    public String _id;
    public String menuItem;
    public int quantity;
    public double cost;
    public int itemId;
    public boolean sethyphen;

    /**
     * Cost comes before quantity in the arguments.
     */
    public RefinedOrderItems(String _id, String menuItem, double cost, int quantity, int itemId,boolean sethyphen){
        this._id = _id;
        this. menuItem = menuItem;
        this.quantity = quantity;
        this.itemId = itemId;
        this.cost = cost;
        this.sethyphen = sethyphen;
    }
}
