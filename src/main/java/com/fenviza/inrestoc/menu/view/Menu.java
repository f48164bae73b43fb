/*
 * Serializable menu item record holding catalog fields, the chosen quantity, addons and
 * customizations. Being Serializable lets lists of items travel in fragment argument Bundles.
 * Items sort by menuIndex, which stays 0 until setMenuIndex is called.
 */
package com.fenviza.inrestoc.menu.view;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

public class Menu implements Serializable, Comparable<Menu> {

    /**
     * Orders by menuIndex only, so two different items with equal indices compare as 0. For
     * example, indices 3 and 5 give -1. Explicit comparisons are used instead of subtraction, so
     * extreme int values cannot overflow.
     */
    @Override
    public int compareTo(@NonNull Menu menu) {
        if (this.menuIndex > menu.getMenuIndex()) {
            return 1;
        } else if (this.menuIndex < menu.getMenuIndex()) {
            return -1;
        }
        return 0;
    }

    /**
     * Keys and a category label exposed for other code; nothing in this class reads them.
     */
    public static final String MENU_INDEX = "index";
    public static final String FEATURED_ITEM = "featured_item";
    public static final String RECOMMENDED_CATEGORY = "RECOMMENDED";
    public String custString;
    private int menuIndex;
    public int spicy_index;
    public int menu_type;
    public int avail_time;
    public String menuId;
    public String title;
    public String description;
    public int food_type;
    public int is_avail;
    public String pos_itemId;
    public String pos_idine_uom;
    /**
     * Both arrays start null rather than empty, so readers must null-check them before iterating.
     */
    public MenuAddons[] addons = null;
    public MenuCustomization[] customizations = null;
    public int pos_idine_sitemCode;
    public double cost;
    public float discount;
    public int cuisine;
    public String categoryName;
    String imageUrl;
    /**
     * The constructor does not touch these counters, so they change only through setters or direct
     * field writes.
     */
    public int quantity = 0;
    public int minQuantity = 0;
    public int total_quantity = 0;
    public int categoryRating;
    public int priceFlag = 0;
    public int isCombo = 0;
    /**
     * Raw list that starts empty; this class fixes no element type.
     */
    public ArrayList taxes = new ArrayList();

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCustString() {
        return custString;
    }

    public String getTitle() {
        return title;
    }

    public MenuAddons[] getAddons() {
        return addons;
    }

    public MenuCustomization[] getCustomizations() {
        return customizations;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getMinQuantity() {
        return minQuantity;
    }

    /**
     * Copies each argument into its field. itemId goes to pos_itemId, iDIneItemCode to
     * pos_idine_sitemCode and mUom to pos_idine_uom. Quantities, menuIndex, imageUrl, torqusId,
     * addons and customizations keep their defaults for the setters to fill.
     */
    public Menu(String title, String description, String id, int mIsAvail, String categoryName, int categoryRating
            , int cuisineType, int menuType, int foodType, int spicyIndex, int availTime, double cost,
                float discount, String itemId, int iDIneItemCode, String mUom, int priceFlag, int isCombo) {
        this.title = title;
        this.description = description;
        this.menuId = id;
        this.is_avail = mIsAvail;
        this.categoryName = categoryName;
        this.categoryRating = categoryRating;
        this.cuisine = cuisineType;
        this.menu_type = menuType;
        this.food_type = foodType;
        this.spicy_index = spicyIndex;
        this.avail_time = availTime;
        this.cost = cost;
        this.discount = discount;
        this.pos_itemId = itemId;
        this.pos_idine_sitemCode = iDIneItemCode;
        this.pos_idine_uom = mUom;
        this.priceFlag = priceFlag;
        this.isCombo = isCombo;
    }

    public int getCategoryRating() {
        return categoryRating;
    }

    public String torqusId;

    public String getTorqusId() {
        return torqusId;
    }

    public void setCustomizations(MenuCustomization[] customizations) {
        this.customizations = customizations;
    }

    public void setCustString(String custString) {
        this.custString = custString;
    }

    public void setAddons(MenuAddons[] addons) {
        this.addons = addons;
    }
    public void setMinQuantity(int minQuantity) {
        this.minQuantity = minQuantity;
    }
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTorqusId(String torqusId) {
        this.torqusId = torqusId;
    }
    public int getMenuIndex() {
        return menuIndex;
    }

    /**
     * Sets the only key compareTo uses; if it is never assigned, every item compares equal at 0.
     */
    public void setMenuIndex(int menuIndex) {
        this.menuIndex = menuIndex;
    }
}
