/*
 * Serializable addon record for a menu item, with cost, quantity, selection limits and pricing
 * flags. The short constructor sets only cost, quantity, priceFlag and isCombo. It leaves mId,
 * name, categoryName and torqusId null and addonsMin and addonsMax at 0.
 */
package com.fenviza.inrestoc.menu.view;

import java.io.Serializable;

public class MenuAddons implements Serializable {
    public String mId;
    public double cost;
    public int quantity;
    public String name;
    public String categoryName;
    public int addonsMin;
    public int addonsMax;
    public String torqusId;
    public int priceFlag = 0;
    public int isCombo = 0;
    public MenuAddons (double cost, int quantity, int priceFlag, int isCombo) {
        this.cost = cost;
        this.quantity = quantity;
        this.priceFlag = priceFlag;
        this.isCombo = isCombo;
    }

    /**
     * Full constructor, copying every argument into its matching field.
     */
    public MenuAddons(String mId, double cost, int quantity, String name, String categoryName, int addonsMin, int addonsMax, String torqusId, int priceFlag, int isCombo) {
        this.mId = mId;
        this.cost = cost;
        this.quantity = quantity;
        this.name = name;
        this.categoryName = categoryName;
        this.addonsMin = addonsMin;
        this.addonsMax = addonsMax;
        this.torqusId = torqusId;
        this.priceFlag = priceFlag;
        this.isCombo = isCombo;
    }
}
