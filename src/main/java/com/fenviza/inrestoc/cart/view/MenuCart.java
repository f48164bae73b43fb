package com.fenviza.inrestoc.cart.view;

import com.fenviza.inrestoc.menu.view.ItemTax;
import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuCustomization;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * MenuCart class to represent and hold shopping cart product
 * 
 */
public class MenuCart implements Serializable {

	/**
	 * Cart Product Title
	 */
	public String title;
	/**
	 * Cart Product Description
	 */
	public String description;
	/**
	 * Cart Product Menu Id
	 */
	public String menuId;
	/**
	 * Cart Product Cost
	 */
	public double cost;
	/**
	 * Cart Product Quantity
	 */
	public int quantity;
	/**
	 * Cart Product Torqus Id
	 */
	public String torqusId;
	/**
	 * Array of Selected/Customer Selected Addons {@link MenuAddons} available
	 * for
	 * this Cart Product
	 */
	public MenuAddons[] addons = null;
	/**
	 * Array of Selected/Customer Selected Customizations
	 * {@link MenuCustomization} available for this Cart Product
	 */
	public MenuCustomization[] customizations = null;
	/**
	 * Boolean variable to indicate if this product + addons has customizations
	 */
	public boolean hasCustomizations = false;
	/**
	 * Cart Product Minimum Quantity
	 */
	public int minQuantity;

	/**
	 * The list starts empty rather than null, but setTaxes can replace it with any list, including
	 * null. getTaxes returns this same list, so callers that change it change the cart item.
	 */
	public ArrayList<ItemTax> taxes = new ArrayList<ItemTax>();

	public int pos_idine_sitemCode;

	public String pos_itemId;

	public String pos_idine_uom;

	/**
	 * These defaults are always overwritten by the constructor.
	 */
	public int priceFlag = 0;
	public int isCombo = 0;

	/**
	 * Method Constructor
	 * 
	 * @param title
	 * @param description
	 * @param menuId
	 * @param cost
	 * @param quantity
	 * @param torqusId
	 * @param priceFlag
	 * @param isCombo
	 */
	public MenuCart(String title, String description, String menuId,
                    double cost, int quantity, String torqusId, int priceFlag, int isCombo) {
		// The constructor leaves minQuantity and the pos fields at 0 or null, and addons and
		// customizations at null, until their setters are called. hasCustomizations is not derived
		// from the arrays and must be kept in step with them separately.
		this.title = title;
		this.description = description;
		this.menuId = menuId;
		this.cost = cost;
		this.quantity = quantity;
		this.torqusId = torqusId;
		this.priceFlag = priceFlag;
		this.isCombo = isCombo;
	}

	/**
	 * Method to get Item to Addon Details
	 * 
	 * @return
	 */
	public MenuAddons[] getAddons() {
		// This returns the stored array itself, which is null if none was set.
		return addons;
	}

	public MenuCustomization[] getCustomizations() {
		return customizations;
	}

	/**
	 * Method to get the Minimum Quantity
	 * 
	 * @return minQuantity
	 */
	public int getMinQuantity() {
		return minQuantity;
	}

	public int getPosIdineSitemCode() {
		return pos_idine_sitemCode;
	}

	public String getPos_idine_uom() {
		return pos_idine_uom;
	}

	public String getPos_itemId() {
		return pos_itemId;
	}

	public ArrayList<ItemTax> getTaxes() {
		return taxes;
	}

	/**
	 * Method to set the Item to Addon Details
	 * 
	 * @param addons
	 */
	public void setAddons(MenuAddons[] addons) {
		this.addons = addons;
	}

	public void setCustomizations(MenuCustomization[] customizations) {
		this.customizations = customizations;
	}

	/**
	 * Method to set the Minimum Quantity
	 * 
	 * @param minQuantity
	 */
	public void setMinQuantity(int minQuantity) {
		this.minQuantity = minQuantity;
	}

	public void setPosIdineSitemCode(int pos_idine_sitemCode) {
		this.pos_idine_sitemCode = pos_idine_sitemCode;
	}

	public void setPosIdineUom(String pos_idine_uom) {
		this.pos_idine_uom = pos_idine_uom;
	}

	public void setPos_itemId(String pos_itemId) {
		this.pos_itemId = pos_itemId;
	}

	public void setTaxes(ArrayList<ItemTax> taxes) {
		this.taxes = taxes;
	}

}
