/*
 * Serializable value holder for one ordered menu item: id, name, unit cost, quantity, item id and
 * the addon and customization arrays chosen for it.
 */
package com.fenviza.inrestoc.order.view;

import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuCustomization;

import java.io.Serializable;

public class OrderItems implements Serializable{

    public String _id;
    public String menuItem;
    public int quantity;
    public double cost;
    public int itemId;
    public MenuAddons[] addons;
    public MenuCustomization[] customizations;

    /**
     * Price comes before quantity in the arguments and is stored as cost. The arrays are kept by
     * reference, not copied.
     */
    public OrderItems(String id, String menuItem, double price, int quantity, int itemId, MenuAddons[] addonsSelected, MenuCustomization[] customizationSelected){
        this._id = id;
        this. menuItem = menuItem;
        this.quantity = quantity;
        this.itemId = itemId;
        this.cost = price;
        this.addons = addonsSelected;
        this.customizations =customizationSelected;
    }
}
