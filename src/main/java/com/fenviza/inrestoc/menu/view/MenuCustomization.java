/*
 * Serializable customization group holding its option items. isMultiselect and isMandatory are int
 * flags set by the constructor. isSelected starts false and changes only through setIsSelected or
 * a direct field write.
 */
package com.fenviza.inrestoc.menu.view;

import java.io.Serializable;

public class MenuCustomization implements Serializable {
    public int isMultiselect;
    public MenuCustItem[] custItems;
    public String cust_name;
    public String mId;
    public int isMandatory;
    public String torqusId;
    public boolean isSelected = false;

    public MenuCustomization(int isMulti, String name, MenuCustItem[] list, String id, int mIsMandatory, String torqusCustId) {
        isMultiselect = isMulti;
        cust_name = name;
        custItems = list;
        mId = id;
        isMandatory = mIsMandatory;
        torqusId = torqusCustId;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
