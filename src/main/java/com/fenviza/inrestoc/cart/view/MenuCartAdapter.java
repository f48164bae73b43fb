/*
 * Shows the lines of a food cart in a RecyclerView and lets the user change a line's quantity or
 * its chosen customizations and add-ons, keeping menucart_table and its option tables in the local
 * database in step. Binding builds each row's option summary and price from the MenuCart arrays.
 * The plus and minus buttons rewrite the stored quantity on an AsyncTask. The edit link loads the
 * menu's offered options from the database, opens displayCustomDialog, and on SAVE passes the
 * choices to updateMenuToCart. Every write then refreshes totals through MenuModel with its
 * listener, or through MenuCartFragment, depending on which constructor built the adapter. The
 * dialog and updateMenuToCart share the fields totalCost, dialog and addonsByCategory, so the
 * dialog must fill addonsByCategory before a save reads it.
 */
package com.fenviza.inrestoc.cart.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.MenuCartFragment;
import com.fenviza.inrestoc.menu.model.MenuModel;
import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuCustItem;
import com.fenviza.inrestoc.menu.view.MenuCustomization;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A cart line id is either a plain menu id or, as the comments below state, a menu id followed by
 * '_' and a count. Wherever Utils.hexChecker('_', id) holds, the code cuts the id at its first '_'
 * to get the base id, so "42_3" is looked up as "42". Option rows stored under the base id are the
 * source that gets copied into a line's own option rows.
 */
public class MenuCartAdapter extends RecyclerView.Adapter<MenuCartAdapter.MenuViewHolder>{

    /**
     * The displayed lines. Position i in onBindViewHolder indexes this list, and setItems swaps
     * the whole reference.
     */
    List<MenuCart> items;
    /**
     * Comes from the fragment's getContext() in the first constructor or from the activity in the
     * second. It is used for string resources, database access, dialogs and toasts.
     */
    Context mContext;
    /**
     * The option dialog that is currently open. Save and cancel set it back to null, which lets
     * the guard at the top of displayCustomDialog open the next one.
     */
    Dialog dialog;
    /**
     * The running unit price shown in the open dialog. It starts from the price passed to
     * displayCustomDialog, and every option listener adds or subtracts the cost of what it
     * toggles.
     */
    double totalCost = 0;
    /**
     * Set only by the first constructor. It receives calculateTotal(true) whenever mModel is null.
     */
    private MenuCartFragment mMenuCartFragemnt;
    /**
     * Set only by the second constructor, together with listener. When it is non-null, the minus
     * and save paths refresh totals through it instead of the fragment.
     */
    private MenuModel mModel;
    /**
     * A non-null listener also hides each row's add button in onBindViewHolder.
     */
    private MenuModel.IAddToCartListener listener;

    /**
     * Caches the views of one inflated row so binding does no repeated lookups. Every view is
     * searched inside the R.id.cv card.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView titleText;
        TextView descriptionText;
        TextView priceText;
        TextView countText;
        ImageView minusButton;
        ImageView addButton;
        TextView otherItemsText;
        TextView editAddonText;
        MenuViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv);
            titleText = cardView.findViewById(R.id.name);
            descriptionText = cardView.findViewById(R.id.desc);
            priceText = cardView.findViewById(R.id.price);
            countText = cardView.findViewById(R.id.count);
            ImageView ft = cardView.findViewById(R.id.food_type);
            minusButton = cardView.findViewById(R.id.minus_menu);
            addButton = cardView.findViewById(R.id.add_menu);
            otherItemsText = cardView.findViewById(R.id.otherItems);
            editAddonText = cardView.findViewById(R.id.edit_addon);
        }
    }

    /**
     * Fragment mode: mModel and listener stay null, so every refresh goes to
     * menuCartFragment.calculateTotal(true).
     */
    public MenuCartAdapter(List<MenuCart> items, MenuCartFragment menuCartFragment) {
        this.items = items;
        mContext = menuCartFragment.getContext();
        this.mMenuCartFragemnt = menuCartFragment;
    }

    /**
     * Model mode: mMenuCartFragemnt stays null. With a non-null listener the add button is hidden,
     * so addMenuToCart, which refreshes only through the fragment, is not reached from the rows.
     */
    public MenuCartAdapter(List<MenuCart> items, Activity mContext, MenuModel model, MenuModel.IAddToCartListener listener){
        this.items = items;
        this.mContext = mContext;
        this.mModel = model;
        this.listener = listener;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout parameters are resolved.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menucart_items, viewGroup, false);
        MenuViewHolder pvh = new MenuViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder menuViewHolder, final int i) {
        // Holders are recycled, so every view below gets both its visible and its gone state set
        // on each bind; otherwise a reused row would keep another line's text.
        menuViewHolder.titleText.setText(items.get(i).title);

        // A null or empty description hides the view, and a non-empty one shows it again, so old
        // text from a recycled row never stays visible.
        String menuDesc = items.get(i).description;
        if (menuDesc!= null) {
            if(menuDesc.isEmpty()) {
                menuViewHolder.descriptionText.setVisibility(View.GONE);
            } else {
                menuViewHolder.descriptionText.setText(menuDesc);
                menuViewHolder.descriptionText.setVisibility(View.VISIBLE);
            }
        } else {
            menuViewHolder.descriptionText.setVisibility(View.GONE);
        }

        // Collects one text line per chosen option, customizations first and then add-ons, for the
        // otherItemsText summary.
        String customItems = "";
        MenuCustomization[] customization;
        double customizationCost = 0.00;

        // Each chosen customization item adds its cost once, whatever its quantity. Zero-cost
        // items are listed by name only, the others with the currency string and the cost
        // formatted by FenviZaConstant.DECIMAL_FORMAT.
        if(items.get(i).getCustomizations() != null && items.get(i).getCustomizations().length > 0) {
            customization = items.get(i).getCustomizations();
            for(int k = 0; k < customization.length; k++) {
                // Null customizations and customizations without an item array are skipped, so
                // they add neither cost nor text.
                if(customization[k] != null && customization[k].custItems != null) {
                    for (int l = 0; l < customization[k].custItems.length; l++) {
                        customizationCost += customization[k].custItems[l].cost;
                        if(customization[k].custItems[l].cost == 0.00 || customization[k].custItems[l].cost == 0) {
                            customItems += customization[k].custItems[l].name + "\n";
                        } else {
                            customItems += customization[k].custItems[l].name + " " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(customization[k].custItems[l].cost) + "\n";
                        }
                    }
                }
            }
        }

        MenuAddons[] addons;
        double addonsCost = 0.00;

        // Add-ons are priced per unit, so an add-on costing 15 with quantity 2 adds 30 to
        // addonsCost. Its summary line always shows the quantity.
        if(items.get(i).getAddons() != null && items.get(i).getAddons().length > 0) {
            addons = items.get(i).getAddons();
            if (addons != null) {
                for (int k = 0; k < addons.length; k++) {
                    if(addons[k] != null) {
                        addonsCost += (addons[k].cost * addons[k].quantity);
                        if (addons[k].cost == 0.00 || addons[k].cost == 0) {
                            customItems += addons[k].name + " (Qty:" + addons[k].quantity + ") " + "\n";
                        } else {
                            customItems += addons[k].name + " (Qty:" + addons[k].quantity + ") " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(addons[k].cost) + "\n";
                        }
                    }
                }
            }
        }

        // Because && binds tighter than ||, the summary and edit link show when the text is
        // non-empty and either array is present, or whenever hasCustomizations is set, even if the
        // text is empty.
        if (((items.get(i).getAddons() != null) || (items.get(i).getCustomizations() != null)) && (!customItems.isEmpty()) || items.get(i).hasCustomizations) {
            menuViewHolder.editAddonText.setVisibility(View.VISIBLE);
            menuViewHolder.otherItemsText.setVisibility(View.VISIBLE);
            menuViewHolder.otherItemsText.setText(customItems);
        } else {
            menuViewHolder.editAddonText.setVisibility(View.GONE);
            menuViewHolder.otherItemsText.setVisibility(View.GONE);
            menuViewHolder.otherItemsText.setText(null);
        }

        // Worked example: a base cost of 100, customization items of 20 and 10, and an add-on of
        // 15 with quantity 2 give a unitPrice of 160; with a line quantity of 3 the row shows 480.
        // unitPrice is final so the edit listener can pass it to the dialog.
        final double unitPrice = items.get(i).cost + customizationCost + addonsCost;
        menuViewHolder.priceText.setText(mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(unitPrice * items.get(i).quantity));
        if(listener != null) {
            menuViewHolder.addButton.setVisibility(View.GONE);
        }
        // Each handler reads items at the position i captured when the row was bound, looking it
        // up at click time.
        menuViewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addMenuToCart(items.get(i));
            }
        });

        menuViewHolder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                minusMenuFromCart(items.get(i));
            }
        });

        // The two fields live in this listener instance. doInBackground fills them and
        // onPostExecute hands them to the dialog; they stay null when the database has no rows for
        // the menu.
        menuViewHolder.editAddonText.setOnClickListener(new View.OnClickListener() {

            MenuCustomization[] customizations = null;
            MenuAddons[] addons = null;

            @Override
            public void onClick(View v) {

                // The database reads run in doInBackground off the main thread. onPostExecute runs
                // on the main thread, which is where the dialog can be built.
                new AsyncTask<Void, Void, String>() {

                    @Override
                    protected String doInBackground(Void... voids) {
                        // Options are stored under the base menu id, so a line such as "42_3"
                        // reads those of "42".
                        String MID = items.get(i).menuId;
                        if(Utils.hexChecker('_', MID)) {
                            MID = items.get(i).menuId.substring(0, items.get(i).menuId.indexOf('_'));
                        }
                        Cursor cursor = null;

                        String menuIdAvailable = null;
                        try {
                            // Walks every cart row whose vID equals the base id and loads the
                            // customizations and add-ons stored under it. A later row's results
                            // replace an earlier row's arrays.
                            cursor = DatabaseWrapper.getInstance(mContext).query("menucart_table", null, "vID = ?", new String[]{MID}, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                while (!cursor.isAfterLast()) {
                                    menuIdAvailable = cursor.getString(cursor.getColumnIndex("vID"));
                                    Cursor custList = null;
                                    // The array has one slot per customization row. j advances for
                                    // every row, so a customization with no items leaves its slot
                                    // null.
                                    custList = DatabaseWrapper.getInstance(mContext).query("menuCustomizations_table", null, "vMenuId = ?", new String[]{menuIdAvailable}, null);
                                    if (custList != null && custList.getCount() > 0) {
                                        customizations = new MenuCustomization[custList.getCount()];
                                        custList.moveToFirst();
                                        int j = 0;
                                        while (!custList.isAfterLast()) {
                                            MenuCustItem[] custItem = null;
                                            String mID = custList.getString(custList.getColumnIndex("vItemId"));
                                            String custMenuName = custList.getString(custList.getColumnIndex("vMenuitem"));
                                            // Items belong to a customization through vCustId,
                                            // which equals that customization's vItemId.
                                            Cursor custItemsList = DatabaseWrapper.getInstance(mContext).query("custItems_table", null, "vCustId = ?", new String[]{mID}, null);
                                            if (custItemsList != null && custItemsList.getCount() > 0) {
                                                custItem = new MenuCustItem[custItemsList.getCount()];
                                                custItemsList.moveToFirst();
                                                int k = 0;
                                                while (!custItemsList.isAfterLast()) {
                                                    MenuCustItem item = new MenuCustItem(custItemsList.getString(custItemsList.getColumnIndex("vItemId")), custItemsList.getDouble(custItemsList.getColumnIndex("iCost")),
                                                            custItemsList.getInt(custItemsList.getColumnIndex("iQuantity")), custItemsList.getString(custItemsList.getColumnIndex("vMenuitem")),
                                                            custItemsList.getString(custItemsList.getColumnIndex("vCustId")), custItemsList.getString(custItemsList.getColumnIndex("vTorqusId")),
                                                            custItemsList.getInt(custItemsList.getColumnIndex("iPriceFlag")), custItemsList.getInt(custItemsList.getColumnIndex("iIsCombo")));
                                                    custItem[k] = item;
                                                    custItemsList.moveToNext();
                                                    k++;
                                                }
                                                custItemsList.close();

                                                // only customizations with items are kept; other slots stay null
                                                MenuCustomization cust = new MenuCustomization(custList.getInt(custList.getColumnIndex("iSelect")), custMenuName, custItem, mID, custList.getInt(custList.getColumnIndex("bMandatory")), custList.getString(custList.getColumnIndex("vTorqusId")));
                                                customizations[j] = cust;
                                            } else if (custItemsList != null) {
                                                custItemsList.close();
                                            }
                                            j++;
                                            custList.moveToNext();
                                        }
                                    }
                                    // Every add-on row under the menu is kept, in cursor order,
                                    // and regrouped by category in displayCustomDialog.
                                    Cursor addonList = DatabaseWrapper.getInstance(mContext).query("menuAddOns_table", null, "vMenuId = ?", new String[]{menuIdAvailable}, null);
                                    if (addonList != null && addonList.getCount() > 0) {
                                        addons = new MenuAddons[addonList.getCount()];

                                        addonList.moveToFirst();
                                        int k = 0;
                                        while (!addonList.isAfterLast()) {
                                            MenuAddons item = new MenuAddons(addonList.getString(addonList.getColumnIndex("vItemId")), addonList.getDouble(addonList.getColumnIndex("iCost")),
                                                    addonList.getInt(addonList.getColumnIndex("iQuantity")), addonList.getString(addonList.getColumnIndex("vMenuitem")),
                                                    addonList.getString(addonList.getColumnIndex("vCtgName")), addonList.getInt(addonList.getColumnIndex("iMin")),
                                                    addonList.getInt(addonList.getColumnIndex("iMax")), addonList.getString(addonList.getColumnIndex("vTorqusId")),
                                                    addonList.getInt(addonList.getColumnIndex("iPriceFlag")), addonList.getInt(addonList.getColumnIndex("iIsCombo")));
                                            addons[k] = item;
                                            k++;
                                            addonList.moveToNext();
                                        }
                                    }
                                    // The add-on and customization cursors are closed for each
                                    // cart row here; the outer cursor is closed in the finally
                                    // block.
                                    if (addonList != null) {
                                        addonList.close();
                                    }
                                    if (custList != null) {
                                        custList.close();
                                    }
                                    cursor.moveToNext();
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        // onPostExecute ignores this id and uses only the arrays filled above.
                        return menuIdAvailable;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        // The line is read again at the bound position. unitPrice is the per-unit
                        // price that already includes the line's current options, not that price
                        // times the quantity.
                        MenuCart mItem = items.get(i);
                        displayCustomDialog(mItem, addons, customizations, unitPrice);
                    }
                }.execute();
            }
        });
        menuViewHolder.countText.setText(Integer.toString(items.get(i).quantity));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only the reference is replaced; the RecyclerView is not told here, so the caller has to
     * trigger a refresh.
     */
    public void setItems(List<MenuCart> items2){
        items = items2;
    }

    /**
     * Lowers a line's stored quantity by one in the background, never below the line's
     * minQuantity. At zero it removes or zeroes the line's option rows, then refreshes the totals.
     */
    private void minusMenuFromCart(final MenuCart menuCart) {
        new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... params) {

                int totalQuantity;

                Cursor cursor = null;
                try {
                    // A missing row or a SQLException counts as a stored quantity of 0.
                    cursor = DatabaseWrapper.getInstance(mContext).query("menucart_table", null, "vID = ?", new String[]{menuCart.menuId}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        totalQuantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                    } else {
                        totalQuantity = 0;
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    totalQuantity = 0;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Dropping below minQuantity sets the count to 1, so the write below stores 0 and
                // the line goes straight to zero. For example, with minQuantity 5 a stored 5
                // becomes 0, while a stored 6 becomes 5.
                if(totalQuantity - 1 < menuCart.minQuantity) {
                    totalQuantity = 1;
                }

                // The whole row is rewritten from menuCart, not only iQuantity, so any column put
                // here takes the MenuCart value.
                ContentValues values = new ContentValues();

                values.put("vTitle", menuCart.title);
                values.put("vDescription", menuCart.description);
                values.put("vID", menuCart.menuId);
                values.put("iCost", menuCart.cost);
                values.put("iQuantity", totalQuantity - 1);
                values.put("iPosItemId", menuCart.getPos_itemId());
                values.put("iPosCode", menuCart.getPosIdineSitemCode());
                values.put("iPosUom", menuCart.getPos_idine_uom());
                values.put("vTorqusId", menuCart.torqusId);
                values.put("iPriceFlag", menuCart.priceFlag);
                values.put("iIsCombo", menuCart.isCombo);

                // Matches on the full line id. The affected-row count is returned to
                // onPostExecute, which does not use it.
                long id = DatabaseWrapper.getInstance(mContext).update("menucart_table", values, "vID = ?", new String[]{menuCart.menuId});
                // At zero, a '_' line loses its option rows and then its cart row. A base-id line
                // keeps its rows with iQuantity set to 0, because those rows are the source that
                // edits of other lines copy from.
                if((totalQuantity - 1) == 0) {
                    if(Utils.hexChecker('_', menuCart.menuId)) {
                        /** Delete from MENU_ADDONS_TBL and MENU_CUSTOMIZATION_TBL and MENU_CUSTOMIZATION_ITEMS_TBL when equal menuIDs get 0.
                         * we are adding vMenuID with menu count to unique menuID*/
                        long addonsCount = DatabaseWrapper.getInstance(mContext).delete("menuAddOns_table", "vMenuId = ?", new String[]{menuCart.menuId});
                        Log.i("jordan","MENU_ADDONS of menu ID deleted : " + menuCart.menuId + "No. of MENU_ADDONS" + addonsCount);

                        long customizationCount =  DatabaseWrapper.getInstance(mContext).delete("menuCustomizations_table", "vMenuId = ?", new String[]{menuCart.menuId});
                        Log.i("jordan","MENU_CUSTOMIZATION of menu ID deleted : " + menuCart.menuId + "No. of MENU_CUSTOMIZATION" + customizationCount);

                        long customizationItemCount =  DatabaseWrapper.getInstance(mContext).delete("custItems_table", "vMenuId = ?", new String[]{menuCart.menuId});
                        Log.i("jordan","MENU_CUSTOMIZATION_ITEMS of menu ID deleted : " + menuCart.menuId + "No. of MENU_CUSTOMIZATION_ITEMS" + customizationItemCount);

                        DatabaseWrapper.getInstance(mContext).delete("menucart_table", "vID = ?", new String[]{menuCart.menuId});
                        Log.i("jordan","MENU_ID deleted : " + menuCart.menuId);
                    } else {
                        ContentValues quantityValue = new ContentValues();
                        quantityValue.put("iQuantity", 0);

                        long addonsCount = DatabaseWrapper.getInstance(mContext).update("menuAddOns_table",quantityValue, "vMenuId = ?", new String[]{menuCart.menuId});
                        Log.i("morgan","morgan minus MENU_ADDONS : " + addonsCount );

                        long customizationCount =  DatabaseWrapper.getInstance(mContext).update("menuCustomizations_table",quantityValue, "vMenuId = ?", new String[]{menuCart.menuId});
                        Log.i("morgan","morgan minus MENU_ADDONS : " + customizationCount );

                        long customizationItemCount =  DatabaseWrapper.getInstance(mContext).update("custItems_table",quantityValue, "vMenuId = ?", new String[]{menuCart.menuId});
                        Log.i("morgan","morgan minus MENU_ADDONS : " + customizationItemCount );
                    }
                }
                // Runs after every change, including the deletions, so the total is recomputed
                // from what is left in the tables.
                Utils.updateTotalQuantity(mContext, menuCart.menuId);

                return id;
            }

            @Override
            protected void onPostExecute(Long aLong) {
                // Model mode recounts the cart and recomputes the overall total and the per-menu
                // total for the base id. Fragment mode recomputes through the fragment.
                if(mModel != null) {
                    mModel.setMenuCartCount(listener);
                    mModel.calculateTotal(listener);
                    if(Utils.hexChecker('_', menuCart.menuId)) {
                        mModel.calculateMinusMenuTotal(menuCart.menuId.substring(0, menuCart.menuId.indexOf('_')), listener);
                    } else {
                        mModel.calculateMinusMenuTotal(menuCart.menuId, listener);
                    }
                } else {
                    mMenuCartFragemnt.calculateTotal(true);
                }
            }
        }.execute();
    }

    /**
     * Raises a line's stored quantity by one in the background and refreshes the fragment's total.
     * The only caller is the row's add button.
     */
    private void addMenuToCart(final MenuCart menuCart) {

        new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... params) {

                int totalQuantity;
                Cursor cursor = null;
                try {
                    cursor = DatabaseWrapper.getInstance(mContext).query("menucart_table", null, "vID = ?", new String[]{menuCart.menuId}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        totalQuantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                    } else {
                        totalQuantity = 0;
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    totalQuantity = 0;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // With catering on, a count below minQuantity jumps straight to it. For example,
                // with minQuantity 10 a stored 0 becomes 1 and then 10, while a stored 12 becomes
                // 13.
                totalQuantity++;
                if(ChooseDeliveryBaseUI.isCatering && menuCart.minQuantity > totalQuantity) {
                    totalQuantity = menuCart.minQuantity;
                }

                ContentValues values = new ContentValues();
                values.put("vTitle", menuCart.title);
                values.put("vDescription", menuCart.description);
                values.put("vID", menuCart.menuId);
                values.put("iCost", menuCart.cost);
                values.put("iPosItemId", menuCart.getPos_itemId());
                values.put("iPosCode", menuCart.getPosIdineSitemCode());
                values.put("iPosUom", menuCart.getPos_idine_uom());
                values.put("iQuantity", totalQuantity);
                values.put("vTorqusId", menuCart.torqusId);
                values.put("iPriceFlag", menuCart.priceFlag);
                values.put("iIsCombo", menuCart.isCombo);
                // An update is used when the new count is positive, and insertorreplace otherwise;
                // the row keeps the same columns either way.
                long id = -1;
                if(totalQuantity > 0) {
                    id =  DatabaseWrapper.getInstance(mContext).update("menucart_table", values, "vID = ?", new String[]{menuCart.menuId});
                } else {
                    id = DatabaseWrapper.getInstance(mContext).insertorreplace("menucart_table", null, values);
                }
                Utils.updateTotalQuantity(mContext, menuCart.menuId);

                return id;
            }

            @Override
            protected void onPostExecute(Long aLong) {
                // Refreshes only through the fragment; the add button is hidden in the
                // listener-based mode.
                mMenuCartFragemnt.calculateTotal(true);
            }
        }.execute();
    }

    /**
     * Checks the selected add-ons against each category's limits in addonsByCategory. It returns
     * false after showing a toast for the first category whose selected count falls outside
     * min..max, and true when the line has no add-ons.
     */
    private boolean checkAddonCount(MenuCart currentCartItem, ArrayList<String> tempAddsonList) {
        if(currentCartItem.addons != null && currentCartItem.addons.length > 0) {
            for (Map.Entry<String, ArrayList<MenuAddons>> entry : addonsByCategory.entrySet()) {
                // The limits come from the category's first entry, and a category with both limits
                // at 0 is skipped as unrestricted. For example, with min 1, max 2 and three
                // matches, it shows "Sauces range is (Min. 1 - Max. 2)" and returns false.
                int min = Integer.valueOf(entry.getValue().get(0).addonsMin);
                int max = Integer.valueOf(entry.getValue().get(0).addonsMax);

                if (min == 0 && max == 0) {
                    continue;
                } else {
                    ArrayList<MenuAddons> addonses = entry.getValue();
                    int count = 0;
                    for (int k = 0; k < addonses.size(); k++) {
                        for (int j = 0; j < tempAddsonList.size(); j++) {
                            // A match is an entry in tempAddsonList equal, ignoring case, to the
                            // add-on's mId.
                            if (addonses.get(k).mId.equalsIgnoreCase(tempAddsonList.get(j))) {
                                count++;
                            }
                        }
                    }
                    if (count < min || count > max) {
                        Toast.makeText(mContext, entry.getKey() + " range is (Min. " + min + " - Max. " + max + ")", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Groups add-ons by categoryName. LinkedHashMap keeps categories in the order they first
     * appear in the addons array. displayCustomDialog fills it and updateMenuToCart later reads
     * iMin and iMax from it, so it must still hold the dialog's groups when a save runs.
     */
    LinkedHashMap<String, ArrayList<MenuAddons>> addonsByCategory = new LinkedHashMap();

    /**
     * Builds and shows the option dialog for one cart line: radio or checkbox groups for
     * customizations, then one Add-ons section per category. It preselects what the line already
     * has and keeps a live price, and on SAVE it validates and passes the choices to
     * updateMenuToCart.
     */
    final void displayCustomDialog(final MenuCart cart, final MenuAddons[] addons, final MenuCustomization[] customizations, Double price){
        // A second tap while the dialog is open does nothing, so only one dialog and one set of
        // selection lists exist at a time.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // The selection state for this dialog. tempValues holds the parent customization ids of
        // chosen items and may repeat; tempItemIds holds the chosen customization item ids;
        // tempAddsonList holds "mId|category" keys of chosen add-ons; mandatoryList holds the ids
        // of mandatory groups; tempItemQuantity maps each add-on key to its quantity.
        final ArrayList<String> tempValues = new ArrayList<>();
        final ArrayList<String> tempItemIds = new ArrayList<>();
        final ArrayList<String> tempAddsonList = new ArrayList<>();
        final ArrayList<String> mandatoryList = new ArrayList<>();
        final LinkedHashMap<String, Integer> tempItemQuantity = new LinkedHashMap<>();

        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View customView =  inflater.inflate(R.layout.customization_layout, null);
        Button acceptBut = customView.findViewById(R.id.accept_but);
        Button cancelBut = customView.findViewById(R.id.cancel_but);
        TextView title = customView.findViewById(R.id.menu_title);
        title.setText(cart.title);
        // The starting price already includes the line's current options, so preselecting them
        // below does not add their cost again.
        totalCost = price;
        TextView mCost = customView.findViewById(R.id.menu_cost);
        mCost.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
        // The options currently on the line. They are used only to decide which controls start
        // checked.
        MenuCustomization[] cartCust = cart.customizations;
        MenuAddons[] cartAddons;
        if(cart.addons == null) {
            cartAddons = null;
        } else {
            cartAddons = cart.addons;
        }
        final LinearLayout ctgLayout = customView.findViewById(R.id.ctg_layout);
        ctgLayout.removeAllViews();
        if (customizations != null) {
            for (int k = 0; k < customizations.length; k++) {

                if(customizations[k] == null) {
                    continue;
                }
                View customizationView =  inflater.inflate(R.layout.customization_item_layout, ctgLayout, false);
                TextView customizationTitle = customizationView.findViewById(R.id.customization_title);
                customizationTitle.setText(customizations[k].cust_name);
                LinearLayout radioLayout = customizationView.findViewById(R.id.radio_grp);
                radioLayout.removeAllViews();

                // Only groups with isMandatory equal to 1 are recorded; SAVE later requires each
                // of them to have a choice in tempValues.
                if (customizations[k].isMandatory == 1) {
                    mandatoryList.add(customizations[k].mId);
                    TextView mandatorySymbol = customizationView.findViewById(R.id.mandatory_symbol);
                    mandatorySymbol.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < customizations[k].custItems.length; i++) {

                    // isMultiselect 1 gives checkboxes; any other value gives radio buttons, where
                    // one choice per group is kept.
                    if(customizations[k].isMultiselect == 1) {
                        View orView = inflater.inflate(R.layout.menu_customization_checkbox, (LinearLayout) customizationView, false);
                        final TextView txtName = orView.findViewById(R.id.cust_item_name);
                        final TextView txtCost = orView.findViewById(R.id.cust_item_price);
                        final CheckBox checkBox = orView.findViewById(R.id.r_button);
                        // The checkbox ignores taps so that the row's click handler below is the
                        // only place that toggles it and adjusts the price.
                        checkBox.setClickable(false);
                        checkBox.setBackgroundResource(R.drawable.checkbox_drawable);
                        orView.setTag(R.id.accept_but, customizations[k].custItems[i]);

                        // A catalogue item is preselected when it matches a line item id with its
                        // '_' suffix removed; for example, a line item "7_3" checks catalogue item
                        // "7".
                        if(cartCust != null) {
                            for(int x = 0; x < cartCust.length; x++) {
                                int custItemCount = cartCust[x].custItems.length;
                                for (int m = 0; m < custItemCount; m++) {
                                    String itemId = cartCust[x].custItems[m].mId;
                                    if(Utils.hexChecker('_', itemId)) {
                                        itemId = itemId.substring(0, itemId.indexOf('_'));
                                    }
                                    if(customizations[k].custItems[i].mId.equals(itemId)) {
                                        checkBox.setChecked(true);
                                        tempItemIds.add(customizations[k].custItems[i].mId);
                                        tempValues.add(customizations[k].mId);
                                    }
                                }
                            }
                        }

                        // Unchecking subtracts the item's cost and removes one occurrence of its
                        // id and parent id from the lists; checking does the reverse. The label is
                        // then refreshed from totalCost.
                        orView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MenuCustItem selectedItem = (MenuCustItem) v.getTag(R.id.accept_but);
                                CheckBox button = v.findViewById(R.id.r_button);
                                if(button.isChecked()) {
                                    totalCost = totalCost - selectedItem.cost;
                                    tempItemIds.remove(selectedItem.mId);
                                    tempValues.remove(selectedItem.mParentID);
                                    button.setChecked(false);
                                } else {
                                    totalCost = totalCost + selectedItem.cost;
                                    tempItemIds.add(selectedItem.mId);
                                    tempValues.add(selectedItem.mParentID);
                                    button.setChecked(true);
                                }
                                TextView cost = customView.findViewById(R.id.menu_cost);
                                cost.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                            }
                        });

                        txtName.setText(customizations[k].custItems[i].name);
                        // Zero-cost items hide the price label, but the text is still set so a
                        // later change of visibility shows the right value.
                        if (customizations[k].custItems[i].cost == 0.00 || customizations[k].custItems[i].cost == 0) {
                            txtCost.setVisibility(View.GONE);
                        } else {
                            txtCost.setVisibility(View.VISIBLE);
                        }
                        txtCost.setText(mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(customizations[k].custItems[i].cost));
                        radioLayout.addView(orView);
                    } else {
                        View orView = inflater.inflate(R.layout.menu_customization_radio_button, (LinearLayout) customizationView, false);
                        final TextView txtName = orView.findViewById(R.id.cust_item_name);
                        final TextView txtCost = orView.findViewById(R.id.cust_item_price);
                        final RadioButton button = orView.findViewById(R.id.r_button);
                        button.setBackgroundResource(R.drawable.radio_button_drawable);
                        // radio buttons of a group get consecutive ids after the group layout's id
                        button.setId(radioLayout.getId() + i + 1);
                        // As with the checkboxes, taps go to the row view, whose handler toggles
                        // the radio button.
                        button.setClickable(false);
                        button.setTag(R.id.accept_but, customizations[k].custItems[i]);
                        // The row stores its radio button's computed id so the click handler can
                        // find that button inside the row.
                        orView.setTag(R.id.or_text, radioLayout.getId() + i + 1);

                        // Preselection happens before the checked-change listener is attached
                        // further down, so an initial check neither adds cost nor records the ids
                        // twice.
                        if(cartCust != null) {
                            for(int x = 0; x < cartCust.length; x++) {
                                if(cartCust[x] == null) {
                                    continue;
                                }
                                int custItemCount = cartCust[x].custItems.length;
                                for (int m = 0; m < custItemCount; m++) {
                                    String itemId = cartCust[x].custItems[m].mId;
                                    if(Utils.hexChecker('_', itemId)) {
                                        itemId = itemId.substring(0, itemId.indexOf('_'));
                                    }
                                    if(customizations[k].custItems[i].mId.equals(itemId)) {
                                        button.setChecked(true);
                                        tempItemIds.add(customizations[k].custItems[i].mId);
                                        tempValues.add(customizations[k].mId);
                                    }
                                }
                            }
                        }

                        // Tapping a row flips its radio button, and tapping a checked one clears
                        // the group's choice. The checked-change listener does the price and list
                        // bookkeeping; this handler only redraws the price label afterwards.
                        orView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MenuCustItem selectedItem = (MenuCustItem) v.getTag(R.id.accept_but);
                                int id = (Integer) v.getTag(R.id.or_text);
                                RadioButton button = v.findViewById(id);
                                if(button.isChecked()) {
                                    button.setChecked(false);
                                } else {
                                    button.setChecked(true);
                                }
                                TextView cost = customView.findViewById(R.id.menu_cost);
                                cost.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                            }
                        });

                        button.setTag(R.id.accept_but, customizations[k].custItems[i]);
                        // Keeps one button per group checked and keeps totalCost and the id lists
                        // matching the checked buttons.
                        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                MenuCustItem selectedItem = (MenuCustItem) buttonView.getTag(R.id.accept_but);
                                if (isChecked) {
                                    // The button's parent is its row and the row's parent is the
                                    // group layout. For a group with id G and three rows,
                                    // selectedId steps through G+1 to G+3, and every button other
                                    // than the tapped one is unchecked. Each of those fires its
                                    // own listener and subtracts its cost. findViewById on rg
                                    // limits the search to this group.
                                    ViewGroup rg = (ViewGroup) buttonView.getParent().getParent();
                                    int selectedId = rg.getId();
                                    for (int x = rg.getId(); x < rg.getId() + rg.getChildCount(); x++) {
                                        if (buttonView.getId() != ++selectedId) {
                                            ((RadioButton) rg.findViewById(selectedId)).setChecked(false); //uncheck others in group
                                        }
                                    }
                                    // Runs after the other buttons are cleared, so the price ends
                                    // as the previous total minus the replaced choice plus this
                                    // one.
                                    totalCost = totalCost + selectedItem.cost;
                                    tempItemIds.add(selectedItem.mId);
                                    tempValues.add(selectedItem.mParentID);

                                    // The button is already checked here, so CompoundButton does
                                    // not notify again and the cost is not added twice.
                                    buttonView.setChecked(true);
                                } else {
                                    totalCost = totalCost - selectedItem.cost;
                                    tempItemIds.remove(selectedItem.mId);
                                    tempValues.remove(selectedItem.mParentID);
                                    buttonView.setChecked(false);
                                }
                            }
                        });
                        txtName.setText(customizations[k].custItems[i].name);
                        if (customizations[k].custItems[i].cost == 0.00 || customizations[k].custItems[i].cost == 0) {
                            txtCost.setVisibility(View.GONE);
                        } else {
                            txtCost.setVisibility(View.VISIBLE);
                        }
                        txtCost.setText(mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(customizations[k].custItems[i].cost));
                        radioLayout.addView(orView);
                    }
                }
                ctgLayout.addView(customizationView);
            }
        }

        // Clearing here drops the groups of a previously opened dialog before this line's add-ons
        // are grouped.
        if (addons != null && addonsByCategory != null) {
            addonsByCategory.clear();
        }

        if(addons != null) {
            // For example, add-ons A (Sauces), B (Drinks) and C (Sauces) give Sauces: [A, C] and
            // then Drinks: [B].
            for (int k = 0; k < addons.length; k++) {
                ArrayList<MenuAddons> list;
                if (addonsByCategory.containsKey(addons[k].categoryName)) {
                    list = addonsByCategory.get(addons[k].categoryName);
                    list.add(addons[k]);
                } else {
                    list = new ArrayList<>();
                    list.add(addons[k]);
                }
                addonsByCategory.put(addons[k].categoryName, list);
            }

            // One "Add-ons" block holds a sub-block per category, each built from the same item
            // layout used for customization groups.
            View addonView =  inflater.inflate(R.layout.customization_item_layout, ctgLayout, false);
            TextView addOnsTitle = addonView.findViewById(R.id.customization_title);
            addOnsTitle.setText("Add-ons");
            LinearLayout addonLayout = addonView.findViewById(R.id.radio_grp);
            LinearLayout.LayoutParams addonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // LinearLayout margins are in pixels, so the inset depends on screen density.
            addonLayoutParams.setMargins(30,30,30,0);
            addonLayout.setLayoutParams(addonLayoutParams);
            addonLayout.setBackground(null);
            int p = 0;
            for (Map.Entry<String, ArrayList<MenuAddons>> entry : addonsByCategory.entrySet()) {
                // p numbers the categories from 1 and feeds the id set on each category's item
                // layout.
                p++;
                String category;

                View orView = inflater.inflate(R.layout.customization_item_layout, (LinearLayout) addonView, false);
                TextView tvCtgName = orView.findViewById(R.id.customization_title);
                // Every entry in a list shares the map key's categoryName, so taking the last
                // entry gives the same name as any other.
                category = addonsByCategory.get(entry.getKey()).get(addonsByCategory.get(entry.getKey()).size()-1).categoryName;
                tvCtgName.setText(category);
                TextView addOnMinMaxCount = orView.findViewById(R.id.addon_count_text);
                addOnMinMaxCount.setText(" Minimum : (" + addonsByCategory.get(entry.getKey()).get(addonsByCategory.get(entry.getKey()).size()-1).addonsMin + ")" + "   Maximum : (" + addonsByCategory.get(entry.getKey()).get(addonsByCategory.get(entry.getKey()).size()-1).addonsMax + ")");
                String sentenceMinMax = " Minimum : (" + addonsByCategory.get(entry.getKey()).get(addonsByCategory.get(entry.getKey()).size()-1).addonsMin + ")" + "   Maximum : (" + addonsByCategory.get(entry.getKey()).get(addonsByCategory.get(entry.getKey()).size()-1).addonsMax + ")";
                // A minimum of 0 shows only the maximum, and otherwise a maximum of 0 shows only
                // the minimum; for example, min 0 and max 3 gives "Maximum : (3)".
                if (addonsByCategory.get(entry.getKey()).get(0).addonsMin == 0) {
                    sentenceMinMax = "Maximum : (" + addonsByCategory.get(entry.getKey()).get(addonsByCategory.get(entry.getKey()).size()-1).addonsMax + ")";
                } else if (addonsByCategory.get(entry.getKey()).get(0).addonsMax == 0) {
                    sentenceMinMax = "Minimum : (" + addonsByCategory.get(entry.getKey()).get(addonsByCategory.get(entry.getKey()).size()-1).addonsMin + ")";
                }
                addOnMinMaxCount.setText(sentenceMinMax);
                // When min plus max is 0 the limits row's parent is hidden, so unrestricted
                // categories show no limits line.
                if ((addonsByCategory.get(entry.getKey()).get(addonsByCategory.get(entry.getKey()).size()-1).addonsMin + addonsByCategory.get(entry.getKey()).get(addonsByCategory.get(entry.getKey()).size()-1).addonsMax) == 0) {
                    ((View) addOnMinMaxCount.getParent()).setVisibility(View.GONE);
                } else {
                    ((View) addOnMinMaxCount.getParent()).setVisibility(View.VISIBLE);
                }
                LinearLayout itemCtgLayout = orView.findViewById(R.id.radio_grp);
                itemCtgLayout.removeAllViews();
                for(int q=0; q < addonsByCategory.get(entry.getKey()).size(); q++) {
                    // The id is recomputed for every item, so the layout keeps the value computed
                    // for the last q.
                    itemCtgLayout.setId(8565 + 100 + (q + p * 10));
                    View view = inflater.inflate(R.layout.menu_customization_checkbox, (LinearLayout) orView, false);

                    final TextView tvAddonsName = view.findViewById(R.id.cust_item_name);
                    final TextView tvAddonsPrice = view.findViewById(R.id.cust_item_price);
                    RelativeLayout itemData = view.findViewById(R.id.item_layout);
                    final LinearLayout addOnButtons = view.findViewById(R.id.buttons_layout);
                    final CheckBox checkBox = view.findViewById(R.id.r_button);
                    final ImageView addOnAdd = view.findViewById(R.id.add_menu);
                    final ImageView addOnMinus = view.findViewById(R.id.minus_menu);
                    final TextView count = view.findViewById(R.id.count);
                    count.setVisibility(View.GONE);
                    checkBox.setClickable(false);
                    checkBox.setBackgroundResource(R.drawable.checkbox_drawable);
                    // The add-on is stored on the row view. The plus and minus buttons reach it
                    // three parents up from themselves.
                    view.setTag(R.id.accept_but, addonsByCategory.get(entry.getKey()).get(q));
                    // An add-on is preselected when its id, with any '_' suffix removed, and its
                    // category both match a line add-on. Its stored quantity is restored into
                    // tempItemQuantity under a key such as "A5|Sauces".
                    if(cartAddons != null && cartAddons.length != 0) {
                        int custItemCount = cartAddons.length;
                        for(int m = 0; m < custItemCount; m ++) {
                            String itemId = cartAddons[m].mId;
                            if(Utils.hexChecker('_', itemId)) {
                                itemId = itemId.substring(0, itemId.indexOf('_'));
                            }
                            if(addonsByCategory.get(entry.getKey()).get(q).mId.equals(itemId) && addonsByCategory.get(entry.getKey()).get(q).categoryName.equals(cartAddons[m].categoryName)) {
                                checkBox.setChecked(true);
                                addOnButtons.setVisibility(View.VISIBLE);
                                count.setText(cartAddons[m].quantity + "");
                                tempAddsonList.add(addonsByCategory.get(entry.getKey()).get(q).mId + "|" + addonsByCategory.get(entry.getKey()).get(q).categoryName);
                                tempItemQuantity.put(addonsByCategory.get(entry.getKey()).get(q).mId + "|" + addonsByCategory.get(entry.getKey()).get(q).categoryName, Integer.parseInt(count.getText().toString()));
                            }
                        }
                    }

                    // Each tap adds one unit's cost and stores the new count under the add-on's
                    // key; no maximum quantity is checked here.
                    addOnAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MenuAddons addOns = (MenuAddons) ((LinearLayout) v.getParent().getParent().getParent()).getTag(R.id.accept_but);
                            count.setText(Integer.parseInt(count.getText().toString()) + 1 + "");
                            totalCost = totalCost + addOns.cost;
                            TextView cost = customView.findViewById(R.id.menu_cost);
                            cost.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                            tempItemQuantity.put(addOns.mId + "|" + addOns.categoryName, Integer.parseInt(count.getText().toString()));
                        }
                    });

                    // Going from 2 to 1 keeps the add-on selected. Going from 1 to 0 deselects it,
                    // hides its buttons and removes its key from both the list and the quantity
                    // map. Each step subtracts one unit's cost.
                    addOnMinus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MenuAddons menuAddons = (MenuAddons) ((LinearLayout) v.getParent().getParent().getParent()).getTag(R.id.accept_but);
                            CheckBox checkBox1 = (CheckBox) ((LinearLayout) v.getParent().getParent().getParent()).findViewById(R.id.r_button);
                            if (Integer.parseInt(count.getText().toString()) - 1 == 0) {
                                addOnButtons.setVisibility(View.GONE);
                                totalCost = totalCost - menuAddons.cost;
                                tempAddsonList.remove(menuAddons.mId + "|" +  menuAddons.categoryName);
                                checkBox1.setChecked(false);
                                TextView cost = customView.findViewById(R.id.menu_cost);
                                cost.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                                tempItemQuantity.remove(menuAddons.mId + "|" + menuAddons.categoryName);
                            } else {
                                totalCost = totalCost - menuAddons.cost;
                                count.setText(Integer.parseInt(count.getText().toString()) -  1 + "");
                                TextView cost = customView.findViewById(R.id.menu_cost);
                                cost.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                                tempItemQuantity.put(menuAddons.mId + "|" + menuAddons.categoryName, Integer.parseInt(count.getText().toString()));
                            }
                        }

                    });

                    // Deselecting subtracts the cost times the shown count. Selecting first asks
                    // Utils.checkAddonCount whether this add-on may be added; if allowed, it adds
                    // one unit's cost and starts the count at 1.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MenuAddons menuAddons = (MenuAddons) v.getTag(R.id.accept_but);
                            CheckBox button = v.findViewById(R.id.r_button);
                            if(button.isChecked()) {
                                totalCost = totalCost - (menuAddons.cost * Integer.parseInt(count.getText().toString()));
                                tempAddsonList.remove(menuAddons.mId + "|" + menuAddons.categoryName);
                                button.setChecked(false);
                                addOnButtons.setVisibility(View.GONE);
                                tempItemQuantity.remove(menuAddons.mId + "|" + menuAddons.categoryName);
                            } else {
                                if(Utils.checkAddonCount(addonsByCategory, tempAddsonList, menuAddons)) {
                                    totalCost = totalCost + menuAddons.cost;
                                    tempAddsonList.add(menuAddons.mId + "|" +  menuAddons.categoryName);
                                    button.setChecked(true);
                                    addOnButtons.setVisibility(View.VISIBLE);
                                    count.setText("1");
                                    tempItemQuantity.put(menuAddons.mId + "|" + menuAddons.categoryName, Integer.parseInt(count.getText().toString()));
                                }
                            }
                            TextView cost = customView.findViewById(R.id.menu_cost);
                            cost.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                        }
                    });


                    tvAddonsName.setText(addonsByCategory.get(entry.getKey()).get(q).name);
                    if (addonsByCategory.get(entry.getKey()).get(q).cost == 0.00 || addonsByCategory.get(entry.getKey()).get(q).cost == 0) {
                        tvAddonsPrice.setVisibility(View.GONE);
                    } else {
                        tvAddonsPrice.setVisibility(View.VISIBLE);
                    }
                    tvAddonsPrice.setText(mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(addonsByCategory.get(entry.getKey()).get(q).cost));
                    itemCtgLayout.addView(view);
                }

                addonLayout.addView(orView);
            }
            ctgLayout.addView(addonView);
        }
        // The dialog has no title bar and a transparent window background, so only the inflated
        // layout is visible.
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable (new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(customView);
        ((Button) customView.findViewById(R.id.accept_but)).setText("SAVE");
        ((Button) customView.findViewById(R.id.cancel_but)).setText("CANCEL");

        acceptBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the add-on limits fail, the return leaves the dialog open and nothing is
                // written.
                if(!Utils.checkAddonCount(addonsByCategory, cart.addons, tempAddsonList)) {
                    return;
                } else {
                    // With mandatory groups present, Utils.checkMandatoryFields must pass against
                    // the chosen parent ids; otherwise a toast is shown and the dialog stays open.
                    if (mandatoryList.size() != 0) {
                        if (Utils.checkMandatoryFields(tempValues, mandatoryList)) {
                            // The dialog is closed and the adapter redrawn at once, before the
                            // background write in updateMenuToCart finishes.
                            dialog.dismiss();
                            dialog.cancel();
                            dialog = null;
                            notifyDataSetChanged();
                            final ArrayList<String> tempCustList = new ArrayList<>();
                            // Removes repeated parent ids while keeping first-seen order; for
                            // example, [C1, C1, C2] becomes [C1, C2].
                            Set set = new LinkedHashSet();
                            set.addAll(tempValues);
                            tempValues.clear();
                            tempValues.addAll(set);
                            // The chosen item ids arrive in updateMenuToCart as tempCustList and
                            // the add-on keys as addonsTempList.
                            updateMenuToCart(cart, tempItemIds, tempAddsonList, tempValues, tempItemQuantity);
                        } else {
                            Toast.makeText(mContext, "Please select mandatory fields.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        dialog.dismiss();
                        dialog.cancel();
                        dialog = null;
                        notifyDataSetChanged();
                        final ArrayList<String> tempCustList = new ArrayList<>();
                        Set set = new LinkedHashSet();
                        set.addAll(tempValues);
                        tempValues.clear();
                        tempValues.addAll(set);
                        updateMenuToCart(cart, tempItemIds, tempAddsonList, tempValues, tempItemQuantity);
                    }
                }
            }
        });

        cancelBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and drops every selection; the database and totalCost
                // are not written back.
                dialog.dismiss();
                dialog.cancel();
                dialog = null;
            }
        });

        // The animation style is set before show() so it applies when the window opens.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

    /**
     * Replaces a line's options in the background. It first clears the line's old option rows,
     * then either merges the line into another line with the same option string or stores the new
     * option rows under this line. The totals are refreshed afterwards.
     */
    private void updateMenuToCart(final MenuCart menuCartItem, final ArrayList<String> tempCustList, final ArrayList<String> addonsTempList, final ArrayList<String> tempValues, final Map<String,Integer> tempItemQuantity) {

        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {

                /** Post Delete for Equal menuID's, MENU_ADDONS_TBL and MENU_CUSTOMIZATION_TBL and MENU_CUSTOMIZATION_ITEMS_TBL
                 * Add Unique string in the end for equal menu ID's*/

                Integer zeroQuantity = 0;
                // The part after the first '_', for example "3" from "42_3". It is used only in
                // the '_' branches to suffix copied ids.
                String count = menuCartItem.menuId.substring(menuCartItem.menuId.indexOf('_') + 1, menuCartItem.menuId.length());
                // A '_' line's own option rows are deleted. A base-id line's rows are kept with
                // iQuantity 0, since other lines copy from them.
                if(Utils.hexChecker('_', menuCartItem.menuId)) {
                    long addonsCount = DatabaseWrapper.getInstance(mContext).delete("menuAddOns_table", "vMenuId = ?", new String[]{menuCartItem.menuId});
                    Log.i("jordan","MENU_ADDONS of menu ID deleted : " + menuCartItem.menuId + "No. of MENU_ADDONS" + addonsCount);

                    long customizationCount =  DatabaseWrapper.getInstance(mContext).delete("menuCustomizations_table", "vMenuId = ?", new String[]{menuCartItem.menuId});
                    Log.i("jordan","MENU_CUSTOMIZATION of menu ID deleted : " + menuCartItem.menuId + "No. of MENU_CUSTOMIZATION" + customizationCount);

                    long customizationItemCount =  DatabaseWrapper.getInstance(mContext).delete("custItems_table", "vMenuId = ?", new String[]{menuCartItem.menuId});
                    Log.i("jordan","MENU_CUSTOMIZATION_ITEMS of menu ID deleted : " + menuCartItem.menuId + "No. of MENU_CUSTOMIZATION_ITEMS" + customizationItemCount);
                } else {
                    ContentValues quantityValue = new ContentValues();
                    quantityValue.put("iQuantity", zeroQuantity);

                    long addonsCount = DatabaseWrapper.getInstance(mContext).update("menuAddOns_table",quantityValue, "vMenuId = ?", new String[]{menuCartItem.menuId});
                    Log.i("morgan","morgan minus MENU_ADDONS : " + addonsCount );

                    long customizationCount =  DatabaseWrapper.getInstance(mContext).update("menuCustomizations_table",quantityValue, "vMenuId = ?", new String[]{menuCartItem.menuId});
                    Log.i("morgan","morgan minus MENU_ADDONS : " + customizationCount );

                    long customizationItemCount =  DatabaseWrapper.getInstance(mContext).update("custItems_table",quantityValue, "vMenuId = ?", new String[]{menuCartItem.menuId});
                    Log.i("morgan","morgan minus MENU_ADDONS : " + customizationItemCount );
                }

                /** Check for duplicates and merge
                 * Check whether any menuID has same addons, customizations, customizationItems*/
                String custString = Utils.constructCustString(tempCustList, addonsTempList, tempValues, tempItemQuantity);
                // likeID is the base id that both the exact match and the prefix match below
                // compare against.
                String likeID = menuCartItem.menuId.replace("'", "''");
                if (Utils.hexChecker('_', menuCartItem.menuId)) {
                    // quotes are doubled because the id is embedded in a raw SQL literal
                    likeID = menuCartItem.menuId.substring(0, menuCartItem.menuId.indexOf('_')).replace("'", "''");
                }
                // For base "42" the query returns the lines "42", "42_1" and "42_7" but not "421".
                // The escape makes '_' a literal character instead of LIKE's single-character
                // wildcard.
                String sql = " select * from menucart_table where vID = '" + likeID + "' or vID like '" + likeID + "\\_%' escape '\\'";
                String duplicateCheck = Utils.checkForMatchingMenu(custString, mContext, sql);

                // An empty result or this line's own id means there is no other line to merge
                // with, so the new options are stored on this line.
                if (!duplicateCheck.equals("") && !duplicateCheck.equals(menuCartItem.menuId)) {
                    ContentValues values = new ContentValues();
                    int qty = 0;

                    Cursor cursor = null;
                    try {
                        cursor = DatabaseWrapper.getInstance(mContext).query("menucart_table", null, "vID = ?", new String[]{duplicateCheck}, null);
                        cursor.moveToFirst();
                        qty = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        if(cursor != null) {
                            cursor.close();
                        }
                    }


                    int pastNewQuanity = 0;
                    // The quantities are summed; for example, a matching line holding 2 plus this
                    // line's 3 gives 5.
                    pastNewQuanity = qty + menuCartItem.quantity;
                    values.put("iQuantity", pastNewQuanity);

                    // The matching line takes the summed quantity. This line is zeroed if it is a
                    // base-id line or deleted if it is a '_' line, and no option rows are written
                    // for it. If the sum is not positive, nothing further is written.
                    if(pastNewQuanity > 0) {
                        DatabaseWrapper.getInstance(mContext).update("menucart_table", values, "vID = ?", new String[]{duplicateCheck});
                        values.clear();
                        values.put("iQuantity", zeroQuantity);
                        if(!Utils.hexChecker('_', menuCartItem.menuId)) {
                            DatabaseWrapper.getInstance(mContext).update("menucart_table", values, "vID = ?", new String[]{menuCartItem.menuId});
                        } else {
                            DatabaseWrapper.getInstance(mContext).delete("menucart_table", "vID = ?", new String[]{menuCartItem.menuId});
                        }
                        Utils.updateTotalQuantity(mContext, menuCartItem.menuId);
                        return -1L;
                    }
                } else {
                    /** Add customizations to DB, update CUST_STRING to MENU_CART_TBL */
                    ContentValues values = new ContentValues();
                    // The option string is stored on the line so that later saves can find lines
                    // with the same choices.
                    values.put("vCustString", custString);
                    DatabaseWrapper.getInstance(mContext).update("menucart_table", values, "vID = ?", new String[]{menuCartItem.menuId});
                    values.clear();

                    /**customizations*/
                    MenuCustomization[] customizations = menuCartItem.customizations;
                    long cResult = -1;
                    Cursor cursor = null;
                    if (tempCustList != null && tempCustList.size() > 0) {  // the new choice, even for a line that had none
                        values.put("iQuantity", 1);
                        if (tempCustList != null && tempCustList.size() > 0) {
                            if (tempValues != null && tempValues.size() > 0) {

                                // For each chosen parent customization, the row stored under the
                                // base id is copied to this line. On a '_' line the id gets the
                                // suffix, so "C9" copied to line "42_3" becomes "C9_3".
                                for (int i = 0; i < tempValues.size(); i++) {
                                    try {
                                        cursor = DatabaseWrapper.getInstance(mContext).query("menuCustomizations_table", null, "vMenuId = ? AND vItemId = ?", new String[]{(Utils.hexChecker('_', menuCartItem.menuId) ? menuCartItem.menuId.substring(0, menuCartItem.menuId.indexOf('_')) : menuCartItem.menuId), tempValues.get(i)}, null);
                                        if (cursor != null && cursor.moveToFirst()) {
                                            values.put("vMenuId", menuCartItem.menuId);
                                            if (Utils.hexChecker('_', menuCartItem.menuId)) {
                                                values.put("vItemId", cursor.getString(cursor.getColumnIndex("vItemId")) + "_" + count);
                                            } else {
                                                values.put("vItemId", cursor.getString(cursor.getColumnIndex("vItemId")));
                                            }
                                            values.put("vMenuitem", cursor.getString(cursor.getColumnIndex("vMenuitem")));
                                            values.put("iCost", cursor.getDouble(cursor.getColumnIndex("iCost")));
                                            values.put("iSelect", cursor.getInt(cursor.getColumnIndex("iSelect")));
                                            values.put("bMandatory", cursor.getInt(cursor.getColumnIndex("bMandatory")));
                                            values.put("vTorqusId", cursor.getString(cursor.getColumnIndex("vTorqusId")));
                                        }
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (cursor != null) {
                                            cursor.close();
                                        }
                                    }
                                    if (Utils.hexChecker('_', menuCartItem.menuId)) {
                                        cResult = DatabaseWrapper.getInstance(mContext).insertorreplace("menuCustomizations_table", null, values);
                                        Log.i("jordan", "MENU_CUSTOMIZATION of menu ID added : " + menuCartItem.menuId + "No. of MENU_CUSTOMIZATION" + cResult);
                                    } else {
                                        cResult = DatabaseWrapper.getInstance(mContext).insertorreplace("menuCustomizations_table", null, values);
                                        Log.i("", " morgan MENU_CUSTOMIZATION " + cResult);
                                    }
                                }

                            }
                        }
                        /**customization items*/
                        values.clear();
                        long cItemsResult = -1;
                        // Chosen items are stored with iQuantity 1, looked up by base menu id and
                        // item id.
                        values.put("iQuantity", 1);
                        if (tempCustList != null && tempCustList.size() > 0) {
                            for (int i = 0; i < tempCustList.size(); i++) {
                                try {
                                    cursor = DatabaseWrapper.getInstance(mContext).query("custItems_table", null, "vMenuId = ? AND vItemId = ?", new String[]{(Utils.hexChecker('_', menuCartItem.menuId) ? menuCartItem.menuId.substring(0, menuCartItem.menuId.indexOf('_')) : menuCartItem.menuId), tempCustList.get(i)}, null);
                                    if (cursor != null && cursor.moveToFirst()) {
                                        values.put("vMenuId", menuCartItem.menuId);
                                        if (Utils.hexChecker('_', menuCartItem.menuId)) {
                                            // vCustId gets the same suffix as the customization's
                                            // vItemId above, so the edit loader, which finds items
                                            // by vCustId, links them to the copied customization.
                                            values.put("vItemId", cursor.getString(cursor.getColumnIndex("vItemId")) + "_" + count);
                                            values.put("vCustId", cursor.getString(cursor.getColumnIndex("vCustId")) + "_" + count);
                                        } else {
                                            values.put("vItemId", cursor.getString(cursor.getColumnIndex("vItemId")));
                                            values.put("vCustId", cursor.getString(cursor.getColumnIndex("vCustId")));
                                        }
                                        values.put("vMenuitem", cursor.getString(cursor.getColumnIndex("vMenuitem")));
                                        values.put("iCost", cursor.getDouble(cursor.getColumnIndex("iCost")));
                                        values.put("vTorqusId", cursor.getString(cursor.getColumnIndex("vTorqusId")));
                                        values.put("iPriceFlag", cursor.getInt(cursor.getColumnIndex("iPriceFlag")));
                                        values.put("iIsCombo", cursor.getInt(cursor.getColumnIndex("iIsCombo")));
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                                if (Utils.hexChecker('_', menuCartItem.menuId)) {
                                    cItemsResult = DatabaseWrapper.getInstance(mContext).insertorreplace("custItems_table", null, values);
                                    Log.i("jordan", "MENU_CUSTOMIZATION_ITEMS of menu ID added : " + menuCartItem.menuId + "No. of MENU_CUSTOMIZATION_ITEMS" + cItemsResult);
                                } else {
                                    cItemsResult = DatabaseWrapper.getInstance(mContext).insertorreplace("custItems_table", null, values);
                                    Log.i("", " morgan CUSTOMIZATION_ITEMS " + cItemsResult);
                                }
                            }
                        }
                    }

                    /**addons*/
                    if (addonsTempList != null && addonsTempList.size() > 0) {
                        values.clear();
                        for (int i = 0; i < addonsTempList.size(); i++) {
                            try {
                                // A key such as "A5|Sauces" splits into the item id "A5" and the
                                // category "Sauces".
                                String menuId = addonsTempList.get(i).substring(0, addonsTempList.get(i).indexOf('|'));
                                String categoryName = addonsTempList.get(i).substring(addonsTempList.get(i).lastIndexOf('|') + 1);
                                cursor = DatabaseWrapper.getInstance(mContext).query("menuAddOns_table", null, "vMenuId = ? AND vItemId = ? AND vCtgName = ?", new String[]{(Utils.hexChecker('_', menuCartItem.menuId) ? menuCartItem.menuId.substring(0, menuCartItem.menuId.indexOf('_')) : menuCartItem.menuId), menuId, categoryName}, null);
                                if (cursor != null && cursor.moveToFirst()) {
                                    values.put("vMenuId", menuCartItem.menuId);
                                    if (Utils.hexChecker('_', menuCartItem.menuId)) {
                                        values.put("vItemId", cursor.getString(cursor.getColumnIndex("vItemId")) + "_" + count);
                                    } else {
                                        values.put("vItemId", cursor.getString(cursor.getColumnIndex("vItemId")));
                                    }
                                    // The quantity is looked up with the stored item id and
                                    // category, which form the same "mId|category" key the dialog
                                    // built from these rows.
                                    values.put("iQuantity", tempItemQuantity.get(cursor.getString(cursor.getColumnIndex("vItemId")) + "|" + cursor.getString(cursor.getColumnIndex("vCtgName")) ));
                                    values.put("vMenuitem", cursor.getString(cursor.getColumnIndex("vMenuitem")));
                                    values.put("iCost", cursor.getDouble(cursor.getColumnIndex("iCost")));
                                    values.put("vCtgName", cursor.getString(cursor.getColumnIndex("vCtgName")));
                                    // iMin and iMax come from the dialog's addonsByCategory, so
                                    // the category must still be present there when this runs.
                                    values.put("iMin", addonsByCategory.get(cursor.getString(cursor.getColumnIndex("vCtgName"))).get((addonsByCategory.get(cursor.getString(cursor.getColumnIndex("vCtgName")))).size() - 1).addonsMin);
                                    values.put("iMax", addonsByCategory.get(cursor.getString(cursor.getColumnIndex("vCtgName"))).get((addonsByCategory.get(cursor.getString(cursor.getColumnIndex("vCtgName")))).size() - 1).addonsMax);
                                    values.put("vTorqusId", cursor.getString(cursor.getColumnIndex("vTorqusId")));
                                    values.put("iPriceFlag", cursor.getInt(cursor.getColumnIndex("iPriceFlag")));
                                    values.put("iIsCombo", cursor.getInt(cursor.getColumnIndex("iIsCombo")));
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }

                            if (Utils.hexChecker('_', menuCartItem.menuId)) {
                                DatabaseWrapper.getInstance(mContext).insertorreplace("menuAddOns_table", null, values);
                            } else {
                                DatabaseWrapper.getInstance(mContext).insertorreplace("menuAddOns_table", null, values);
                            }
                        }
                    }
                }
                // The return value is not used; onPostExecute only refreshes the totals.
                return -1L;
            }

            @Override
            protected void onPostExecute(Long aLong) {
                // The same refresh as after a minus: model mode updates the count, the overall
                // total and the per-menu total for the base id; fragment mode recomputes through
                // the fragment.
                if(mModel != null) {
                    mModel.setMenuCartCount(listener);
                    mModel.calculateTotal(listener);
                    if(Utils.hexChecker('_', menuCartItem.menuId)) {
                        mModel.calculateMinusMenuTotal(menuCartItem.menuId.substring(0, menuCartItem.menuId.indexOf('_')), listener);
                    } else {
                        mModel.calculateMinusMenuTotal(menuCartItem.menuId, listener);
                    }
                } else {
                    mMenuCartFragemnt.calculateTotal(true);
                }
            }
        }.execute();
    }
}
