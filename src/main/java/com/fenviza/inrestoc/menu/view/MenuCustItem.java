/*
 * Serializable option inside a customization group, tied to its group through mParentID. The
 * single constructor copies every field, so the 0 defaults for priceFlag and isCombo are always
 * overwritten.
 */
package com.fenviza.inrestoc.menu.view;

import java.io.Serializable;

public class MenuCustItem implements Serializable{
    public String mId;
    public double cost;
    public int quantity;
    public String name;
    public String mParentID;
    public String torqusId;
    public int priceFlag = 0;
    public int isCombo = 0;

    public MenuCustItem(String mId, double cost, int quantity, String name, String mParentID, String torqusId, int priceFlag, int isCombo) {
        this.mId = mId;
        this.cost = cost;
        this.quantity = quantity;
        this.name = name;
        this.mParentID = mParentID;
        this.torqusId = torqusId;
        this.priceFlag = priceFlag;
        this.isCombo = isCombo;
    }

}
