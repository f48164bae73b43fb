/*
 * Binds a list of menu items to cards in a RecyclerView and turns taps on those cards into cart
 * rows in local SQLite tables. Each card shows a "from" price: the base cost plus the cost of each
 * mandatory customization's first item and of the first addonsMin addons. Items with
 * customizations or addons open a selection dialog. Its accept button calls addMenuToCart with the
 * chosen ids, while plain items change their quantity straight from the card. Database writes run
 * in AsyncTasks, and onPostExecute asks the MenuModel to recompute the cart count and total for
 * the fragment listener. The dialog shares totalCost, addonsByCategory and customDialog with the
 * adapter, and the offline snackbar lives in the static MenuFragment.snack.
 */
package com.fenviza.inrestoc.menu.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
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

import com.google.android.material.snackbar.Snackbar;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.menu.model.MenuModel;
import com.fenviza.inrestoc.util.Utils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The adapter keeps one item list and, at most, one open customization dialog. Cart rows are
 * written only from the click handlers and the dialog's accept button; binding a card never writes
 * to the database.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder>
{
    /**
     * The list that positions index into. setItems replaces it, and every click handler looks its
     * item up here again at click time, not from a copy.
     */
    List<Menu> menus;
    MenuFragment mMenuFragment;
    /**
     * The running price shown in the dialog. It is reset to the item's base cost each time a
     * dialog opens, then raised and lowered by the checkbox, radio and addon quantity handlers.
     */
    double totalCost = 0;
    /**
     * Non-null while a dialog is open. Accept and cancel set it back to null, and
     * displayCustomDialog uses it to refuse a second dialog while one is showing.
     */
    Dialog customDialog;
    /**
     * Addons of the item in the open dialog, grouped by category name. Being a LinkedHashMap, it
     * lists categories in the order they first appear in the addon array. It is refilled for each
     * dialog that has addons, and addMenuToCart copies it before going to a background thread.
     */
    LinkedHashMap<String, ArrayList<MenuAddons>> addonsByCategory = new LinkedHashMap<String, ArrayList<MenuAddons>>();
    private MenuModel mModel;
    /**
     * The fragment, seen through its cart-listener interface. It is handed to every MenuModel call
     * so the model can report counts and totals back to it.
     */
    private MenuModel.IAddToCartListener listener;
    /**
     * The fragment serves both as host (resources, context, activity) and as the cart listener, so
     * it must implement MenuModel.IAddToCartListener.
     */
    MenuAdapter(List<Menu> menus, MenuFragment fragment, MenuModel model) {
        this.menus = menus;
        this.mMenuFragment = fragment;
        this.mModel = model;
        this.listener = fragment;
    }

    /**
     * Fills one card from menus.get(position). The click listeners set here capture this position
     * and look the item up again when clicked.
     */
    @Override
    @TargetApi(16)
    public void onBindViewHolder(final MenuViewHolder holder, final int position)
    {
        Menu mMenu = menus.get(position);

        holder.nameText.setText(this.menus.get(position).title);
        String descString = this.menus.get(position).description;
        if(descString != null && !descString.isEmpty()){
            holder.descriptionText.setText(descString);
            holder.descriptionText.setVisibility(View.VISIBLE);
        }
        else{
            holder.descriptionText.setVisibility(View.GONE);
        }
        // The shown price starts at the base cost and adds each mandatory customization's first
        // item. For example, a base of 100 with one mandatory customization whose first item costs
        // 20 gives 120, and the "onwards" label is shown.
        double cost = this.menus.get(position).cost;
        MenuCustomization[] customization = this.menus.get(position).getCustomizations();
        MenuAddons[] addons = this.menus.get(position).getAddons();
        if(customization != null && customization.length>0){
            holder.onwardsText.setVisibility(View.VISIBLE);
        for(int i=0; i<customization.length;i++){
            if(customization[i].isMandatory==1){
                cost = cost + customization[i].custItems[0].cost;
            }
        }
        }
        else{
            holder.onwardsText.setVisibility(View.GONE);
        }
        if(addons != null && addons.length != 0){
            holder.onwardsText.setVisibility(View.VISIBLE);
            // How many addons are counted comes from the first addon's addonsMin, and the loop
            // then adds the first that many entries in array order. With addonsMin 2 and addon
            // costs 10 and 15, a price of 120 becomes 145. The loop relies on the array holding at
            // least addonsMin entries.
            int mandatoryAddons = addons[0].addonsMin;
            if(mandatoryAddons != 0){
            for(int i=0; i<mandatoryAddons;i++){
                cost = cost + addons[i].cost;
            }
        }
        }
        else if(customization == null || customization.length == 0){
            holder.onwardsText.setVisibility(View.GONE);
        }

            // The price is the currency string resource followed by the cost formatted with the
            // shared DECIMAL_FORMAT pattern.
            holder.priceText.setText(mMenuFragment.getResources().getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(cost));
            holder.priceText.setVisibility(View.VISIBLE);
        // Picks the food-type icon: values 1 and 3 use the veg drawable, 2 uses non_veg and 4 uses
        // egg. Any other value sets no drawable here.
        if(this.menus.get(position).food_type == 1 || this.menus.get(position).food_type == 3)
            holder.foodTypeImage.setBackgroundResource(R.drawable.veg);
        else if(this.menus.get(position).food_type == 2)
            holder.foodTypeImage.setBackgroundResource(R.drawable.non_veg);
        else if(this.menus.get(position).food_type == 4)
            holder.foodTypeImage.setBackgroundResource(R.drawable.egg);

        // The image is loaded only when the URL is non-empty and, after trimming, differs from a
        // fixed default-image address. Otherwise the image view is hidden so the card collapses.
        String urlStr = mMenu.getImageUrl();
        if (!TextUtils.isEmpty(urlStr) && !urlStr.trim().equals("https://scm.menuhost.example/images/defaultImage.png")) {
            // Spaces are replaced with %20 so the URL can be loaded. Picasso then fits the image
            // to 600x400, never enlarging it because of onlyScaleDown, and shows the placeholder
            // until the load completes.
            urlStr = urlStr.replaceAll(" ", "%20");
            holder.itemImage.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(urlStr)
                    .resize(600, 400)
                    .onlyScaleDown()
                    .placeholder(R.drawable.menu_placeholder)
                    .into(holder.itemImage);
        } else {
            holder.itemImage.setVisibility(View.GONE);
        }

        // When HomeScreenActivity.isOrder is false, the card is for browsing only and the else
        // branch at the end hides every ordering control.
        if (HomeScreenActivity.isOrder) {
            // An is_avail of 1 shows the quantity buttons and the add button. Any other value
            // shows the out-of-stock text in their place.
            if (this.menus.get(position).is_avail == 1) {
                holder.buttonsLayout.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.VISIBLE);
                holder.outOfStockText.setVisibility(View.GONE);
            } else {
                holder.buttonsLayout.setVisibility(View.GONE);
                holder.outOfStockText.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.GONE);
            }
            // Listeners are attached only while the restaurant is online. The add handlers check
            // the offline state again at click time, because it can change after the card was
            // bound.
            if(!MenuBaseUI.isRestaurantOffline()) {
                holder.addButton.setEnabled(true);
                holder.addImage.setEnabled(true);
                holder.minusImage.setEnabled(true);
                // Items with customizations or addons go to the dialog instead of changing the
                // quantity here. For plain items, a quantity below the minimum jumps to the
                // minimum, and otherwise goes up by one. With minQuantity 3, quantity 0 becomes 3
                // and quantity 3 becomes 4.
                holder.addImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(MenuBaseUI.isRestaurantOffline())
                            return;
                        MenuCustomization[] menuCustomizations = MenuAdapter.this.menus.get(position).getCustomizations();
                        MenuAddons[] menuAddons = MenuAdapter.this.menus.get(position).getAddons();
                        if((menuCustomizations != null && menuCustomizations.length > 0) ||
                                (menuAddons != null && menuAddons.length > 0)){
                            displayCustomDialog(MenuAdapter.this.menus.get(position));
                        }
                        else {
                            int quantity = MenuAdapter.this.menus.get(position).getQuantity();
                            if (MenuAdapter.this.menus.get(position).getMinQuantity() > quantity) {
                                MenuAdapter.this.menus.get(position).setQuantity(MenuAdapter.this.menus.get(position).getMinQuantity());
                            } else {
                                MenuAdapter.this.menus.get(position).setQuantity(quantity + 1);
                            }

                            // The list is redrawn at once from the in-memory quantity. The
                            // database write that follows runs in the background, and the cart
                            // total is refreshed when it finishes.
                            notifyDataSetChanged();
                            addMenuToCart(MenuAdapter.this.menus.get(position), null, null, null, null);
                        }
                    }
                });

                // Unlike the plus icon, the add button steps by the minimum quantity, or by 1 when
                // the minimum is 0. With minQuantity 2, quantity 0 becomes 2 and quantity 2
                // becomes 4. With minQuantity 0, quantity 0 becomes 1.
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(MenuBaseUI.isRestaurantOffline())
                            return;
                        MenuCustomization[] menuCustomizations = MenuAdapter.this.menus.get(position).getCustomizations();
                        MenuAddons[] menuAddons = MenuAdapter.this.menus.get(position).getAddons();
                        if((menuCustomizations != null && menuCustomizations.length > 0) ||
                                (menuAddons != null && menuAddons.length > 0)){
                            displayCustomDialog(MenuAdapter.this.menus.get(position));
                        }
                        else {
                            // Hides the add button before the rebind, so the count controls take
                            // its place as soon as the tap registers.
                            holder.addButton.setVisibility(View.GONE);
                            int quantity = MenuAdapter.this.menus.get(position).getQuantity();
                            if (MenuAdapter.this.menus.get(position).getMinQuantity() > quantity) {
                                MenuAdapter.this.menus.get(position).setQuantity(MenuAdapter.this.menus.get(position).getMinQuantity());
                            } else {
                                MenuAdapter.this.menus.get(position).setQuantity(quantity + ((MenuAdapter.this.menus.get(position).getMinQuantity() == 0) ? 1 :
                                        MenuAdapter.this.menus.get(position).getMinQuantity()));
                            }
                            notifyDataSetChanged();
                            addMenuToCart(MenuAdapter.this.menus.get(position), null, null, null, null);
                        }
                    }
                });

                // Customized items are not decremented here. Their menuId goes to the model's
                // calculateMinusMenuTotal through showMenuCart. Plain items drop by one, or drop
                // to zero when the quantity equals the minimum.
                holder.minusImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int quantity = MenuAdapter.this.menus.get(position).getQuantity();
                        MenuCustomization[] menuCustomizations = MenuAdapter.this.menus.get(position).getCustomizations();
                        MenuAddons[] menuAddons = MenuAdapter.this.menus.get(position).getAddons();
                        if((menuCustomizations != null && menuCustomizations.length > 0) ||
                                (menuAddons != null && menuAddons.length > 0)){
                            showMenuCart(MenuAdapter.this.menus.get(position).menuId);
                        }
                        else {
                            if (quantity > 0) {
                                // A quantity equal to the minimum is first turned into 1, so
                                // subtracting one removes the whole minimum. With minQuantity 3,
                                // quantity 3 becomes 0, while quantity 5 becomes 4.
                                quantity = (MenuAdapter.this.menus.get(position).getMinQuantity() == quantity) ? 1 : quantity;
                                MenuAdapter.this.menus.get(position).setQuantity(quantity - 1);
                                notifyDataSetChanged();
                                // The in-memory quantity has already changed. minusMenuFromCart
                                // then reads the stored row and applies the same minimum rule to
                                // the database on its own.
                                minusMenuFromCart(MenuAdapter.this.menus.get(position));
                            }
                        }
                    }
                });
            } else{
                // When offline, one indefinite "restaurant closed" snackbar is created and kept in
                // the static MenuFragment.snack, so binding many cards does not stack snackbars.
                // setItems dismisses it and clears it once the restaurant is back online.
                if(MenuFragment.snack == null){
                    MenuFragment.snack = FenviZaApplication.getInstance().getRestaurantClosedSnackBar(mMenuFragment.getActivity().findViewById(android.R.id.content), Snackbar.LENGTH_INDEFINITE);
                    if(!MenuFragment.snack.isShown())
                        MenuFragment.snack.show();
                }
                holder.addImage.setEnabled(false);
                holder.minusImage.setEnabled(false);
                holder.addButton.setEnabled(false);
            }
            // Plain items, meaning both arrays are null, show their own quantity, raised to the
            // minimum when positive but below it. With minQuantity 3, a quantity of 1 shows as 3.
            // Any other item, even one with empty arrays, shows total_quantity, which the dialog's
            // accept button increments.
            if ((this.menus.get(position).addons == null && this.menus.get(position).customizations == null) ){
                        if (this.menus.get(position).getQuantity() > 0) {
                    holder.addButton.setVisibility(View.GONE);
                    int v = this.menus.get(position).getQuantity();
                    int qty = (this.menus.get(position).getQuantity() > 0 && this.menus.get(position).getQuantity() < this.menus.get(position).getMinQuantity()) ?
                            this.menus.get(position).getMinQuantity() : v;
                    holder.countText.setText(Integer.toString(qty));
                } else {
                    holder.addButton.setVisibility(View.VISIBLE);
                    holder.countText.setText("0");
                }
            }
            else{
                if(this.menus.get(position).total_quantity > 0){
                    holder.countText.setText(Integer.toString(this.menus.get(position).total_quantity));
                    holder.addButton.setVisibility(View.GONE);
                    holder.countText.setVisibility(View.VISIBLE);
                } else {
                    holder.countText.setText("0");
                    holder.addButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // In browse mode the ordering controls are hidden. For unavailable items the
            // out-of-stock text is hidden as well.
            holder.buttonsLayout.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.GONE);
            if (this.menus.get(position).is_avail == 0) {
                holder.outOfStockText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes one cart entry for the menu. The four selection arguments are null for plain items.
     * From the dialog they carry the chosen customization item ids, the "id|category" keys of the
     * chosen addons, the parent ids of the chosen items, and addon quantities keyed by
     * "id|category".
     */
    private void addMenuToCart(final Menu menu, final ArrayList<String> itemIds, final ArrayList<String> addonItemIds, final ArrayList<String> parentItemIds, final Map<String, Integer> addonItemQty) {
        // A shallow copy made on the UI thread before the task starts: the map is new, while the
        // category lists inside it are shared. Clearing addonsByCategory in a later dialog
        // therefore leaves this copy's categories in place.
        final LinkedHashMap<String, ArrayList<MenuAddons>> addonsSnapshot = new LinkedHashMap<String, ArrayList<MenuAddons>>(addonsByCategory);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                ContentValues values = new ContentValues();
                // The LIKE pattern matches every cart id that contains the menu id, including
                // suffixed ids such as menuId_2. sqlEscapeString quotes the whole pattern as one
                // SQL string literal.
                String select = " select * from menucart_table where vID like " + DatabaseUtils.sqlEscapeString("%" + menu.menuId + "%");
                String custString = Utils.constructCustString(itemIds, addonItemIds, parentItemIds, addonItemQty);
                // An empty id means no cart row matched this exact selection. A non-empty id, for
                // a customized item, makes the branch below raise that row's quantity instead of
                // inserting a new entry.
                String id = Utils.checkForMatchingMenu(custString, MenuAdapter.this.mMenuFragment.getActivity(), select);

                /* An identical customized entry is already in the cart: only its quantity is raised. */
                if (!id.equals("") && (menu.addons != null && menu.addons.length > 0 ||
                        menu.customizations != null && menu.customizations.length > 0)) {
                    int quantity = 0;
                    Cursor c = null;
                    try {
                        c = DatabaseWrapper.getInstance(MenuAdapter.this.mMenuFragment.getActivity()).query("menucart_table", null, "vID = ?", new String[]{id}, null);
                        c.moveToFirst();
                        quantity = c.getInt(c.getColumnIndex("iQuantity"));
                    } catch (SQLException cursor) {
                        cursor.printStackTrace();
                    } finally {
                        if (c != null)
                            c.close();
                    }
                    ++quantity;
                    values.put("iQuantity", quantity);
                    values.put("vCustString", custString);
                    values.put("iMinQuantity", menu.minQuantity);
                    if (quantity > 0 ) {
                        DatabaseWrapper.getInstance(MenuAdapter.this.mMenuFragment.getActivity()).update("menucart_table", values, "vID = ?", new String[]{id});
                    }
                    Utils.updateTotalQuantity(MenuAdapter.this.mMenuFragment.getActivity(), menu.menuId);
                    return null;
                }
                // New-entry path. A customized item with a nonzero quantity gets its own cart id,
                // built from the menu id and a numeric suffix. Plain items keep the bare menu id
                // as their cart id.
                int quantity = menu.getQuantity();
                int cartSuffix = 0;
                String cartIdString = menu.menuId;
                /* A part of cart id creation*/
                if (menu.addons != null && menu.addons.length > 0 ||
                        menu.customizations != null && menu.customizations.length > 0) {
                    if(quantity != 0)
                    {
                        Cursor c = null;
                        try {
                            // Finds the largest suffix after the last underscore among matching
                            // ids for which Utils.hexChecker('_', id) is true. Rows "12", "12_1"
                            // and "12_3" give 3, so the new id is "12_4". With no suffixed rows it
                            // becomes "12_1". The text after the last underscore must parse as an
                            // integer.
                            c = DatabaseWrapper.getInstance(MenuAdapter.this.mMenuFragment.getActivity()).rawQuery(" select * from menucart_table where vID like ?", new String[]{"%" + menu.menuId + "%"});
                            while (c.moveToNext()) {
                                String cartId = c.getString(c.getColumnIndex("vID"));
                                if (Utils.hexChecker('_', cartId)) {
                                    if (Integer.parseInt(cartId.substring(cartId.lastIndexOf("_") + 1)) > cartSuffix)
                                        cartSuffix = Integer.parseInt(cartId.substring(cartId.lastIndexOf("_") + 1));
                                }
                            }
                            cartSuffix = cartSuffix + 1;
                        } catch (SQLException cursor) {
                            cursor.printStackTrace();
                        } finally {
                            if (c != null)
                                c.close();
                        }
                        cartIdString = menu.menuId + "_" + cartSuffix;
                    }
                }
                values.put("vTitle", menu.title);
                values.put("vDescription", menu.description);
                values.put("vID", cartIdString);
                values.put("iCost", menu.cost);
                values.put("iPosItemId", menu.pos_itemId);
                values.put("iPosCode", menu.pos_idine_sitemCode);
                values.put("iPosUom", menu.pos_idine_uom);
                values.put("vTorqusId", menu.torqusId);
                values.put("iPriceFlag", menu.priceFlag);
                values.put("iIsCombo", menu.isCombo);
                // The stored quantity is never below the menu's minimum. With minQuantity 2 and
                // quantity 1, 2 is written.
                if (menu.minQuantity > quantity) {
                    values.put("iQuantity", menu.minQuantity);
                } else {
                    values.put("iQuantity", quantity);
                }
                values.put("iMinQuantity", menu.minQuantity);
                values.put("vCustString", custString);
                // A customized item with a quantity inserts a new row under its suffixed id. A
                // plain item with a positive quantity updates the row whose vID is the bare menu
                // id. Anything else goes through insertorreplace.
                if ((menu.addons != null && menu.addons.length > 0 ||
                        menu.customizations != null && menu.customizations.length > 0) && quantity != 0) {
                    DatabaseWrapper.getInstance(MenuAdapter.this.mMenuFragment.getActivity()).insert("menucart_table", values);
                    Log.i("quillan","MENU_ID added : "+cartIdString);
                } else if (quantity > 0) {
                    DatabaseWrapper.getInstance(MenuAdapter.this.mMenuFragment.getActivity()).update("menucart_table", values, "vID = ?", new String[]{menu.menuId});
                } else {
                    DatabaseWrapper.getInstance(MenuAdapter.this.mMenuFragment.getActivity()).insertorreplace("menucart_table", null, values);
                }

                // Called after the main cart row is written and before the dependent customization
                // and addon rows are copied.
                Utils.updateTotalQuantity(MenuAdapter.this.mMenuFragment.getActivity(), menu.menuId);

                /*Adding customizations and addons to db on menu added to cart */

                ContentValues values1 = new ContentValues();
                Cursor cursor = null;

                // For each parent id, the template row is read from menuCustomizations_table using
                // the base menu id (the cart id cut at its first underscore). It is written back
                // under the cart id, with "_" and the suffix added to vItemId for suffixed
                // entries. For base "12" and suffix 4, template item "7" becomes item "7_4" under
                // menu "12_4".
                if (menu.customizations != null && menu.customizations.length >0) {
                    // Each copied row starts with quantity 1. This loop runs only when both the
                    // item id list and the parent id list are non-empty.
                    values1.put("iQuantity", 1);
                    if(itemIds != null && itemIds.size()>0 && parentItemIds != null && parentItemIds.size()>0)
                        for(int i=0; i<parentItemIds.size();i++) {
                            try {
                                cursor = DatabaseWrapper.getInstance(MenuAdapter.this.mMenuFragment.getActivity()).query("menuCustomizations_table", null,
                                        "vMenuId =? AND vItemId = ?", new String[]{Utils.hexChecker('_', cartIdString) ? cartIdString.substring(0,cartIdString.indexOf('_')) :cartIdString, parentItemIds.get(i)}, null);

                                if (cursor != null && cursor.moveToFirst()) {
                                    values1.put("vMenuId", cartIdString);
                                    if(Utils.hexChecker('_',cartIdString))
                                    values1.put("vItemId",(cursor.getString(cursor.getColumnIndex("vItemId"))+"_"+cartSuffix));
                                    else
                                        values1.put("vItemId", cursor.getString(cursor.getColumnIndex("vItemId")));
                                    values1.put("vMenuitem", cursor.getString(cursor.getColumnIndex("vMenuitem")));
                                    values1.put("iCost", cursor.getDouble(cursor.getColumnIndex("iCost")));
                                    values1.put("bMandatory", cursor.getInt(cursor.getColumnIndex("bMandatory")));
                                    values1.put("iSelect", cursor.getInt(cursor.getColumnIndex("iSelect")));
                                    values1.put("vTorqusId", cursor.getString(cursor.getColumnIndex("vTorqusId")));
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            } finally {
                                if (cursor != null)
                                    cursor.close();
                            }
                            long count=0;
                            if(!Utils.hexChecker('_',cartIdString))
                                count = DatabaseWrapper.getInstance(MenuAdapter.this.mMenuFragment.getActivity()).insertorreplace("menuCustomizations_table", null, values1);
                            else {
                                count = DatabaseWrapper.getInstance(MenuAdapter.this.mMenuFragment.getActivity()).insertorreplace("menuCustomizations_table", null, values1);
                                Log.i("quillan","MENU_CUSTOMIZATION of menu ID added : "+cartIdString+"No. of MENU_CUSTOMIZATION"+count);
                            }
                            Log.i("", " brevik MENU_CUSTOMIZATION " + count);
                        }
                    // Cleared between tables so that columns taken from menuCustomizations_table
                    // do not carry into the custItems_table rows.
                    values1.clear();
                    values1.put("iQuantity", 1);
                    // Each selected customization item is copied from custItems_table in the same
                    // way. For suffixed entries, both vItemId and vCustId get the "_" and suffix
                    // ending, linking them to that cart entry.
                    if(itemIds != null && itemIds.size()>0) {
                        for (int i = 0; i < itemIds.size(); i++) {
                            try {
                                cursor = DatabaseWrapper.getInstance(MenuAdapter.this.mMenuFragment.getActivity()).query("custItems_table", null,
                                        "vMenuId = ? AND vItemId = ?",
                                        new String[]{Utils.hexChecker('_', cartIdString) ? cartIdString.substring(0,cartIdString.indexOf('_')) :cartIdString, itemIds.get(i)}, null);

                                if (cursor != null && cursor.moveToFirst()) {
                                    values1.put("vMenuId", cartIdString);
                                    if (!Utils.hexChecker('_', cartIdString)) {
                                        values1.put("vItemId", cursor.getString(cursor.getColumnIndex("vItemId")));
                                        values1.put("vCustId", cursor.getString(cursor.getColumnIndex("vCustId")));
                                    }else {
                                        values1.put("vItemId", cursor.getString(cursor.getColumnIndex("vItemId"))+"_"+cartSuffix);
                                        values1.put("vCustId", cursor.getString(cursor.getColumnIndex("vCustId"))+"_"+cartSuffix);
                                    }
                                    values1.put("vMenuitem", cursor.getString(cursor.getColumnIndex("vMenuitem")));
                                    values1.put("iCost", cursor.getDouble(cursor.getColumnIndex("iCost")));
                                    values1.put("vTorqusId", cursor.getString(cursor.getColumnIndex("vTorqusId")));
                                    values1.put("iPriceFlag", cursor.getInt(cursor.getColumnIndex("iPriceFlag")));
                                    values1.put("iIsCombo", cursor.getInt(cursor.getColumnIndex("iIsCombo")));
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            } finally {
                                if (cursor != null)
                                    cursor.close();
                            }
                            long count=0;
                            if(!Utils.hexChecker('_', cartIdString))
                                count = DatabaseWrapper.getInstance(MenuAdapter.this.mMenuFragment.getActivity()).insertorreplace("custItems_table", null, values1);
                            else {
                                count = DatabaseWrapper.getInstance(MenuAdapter.this.mMenuFragment.getActivity()).insertorreplace("custItems_table", null, values1);
                                Log.i("quillan","MENU_CUSTOMIZATION_ITEMS of menu ID added : "+cartIdString+"No. of MENU_CUSTOMIZATION_ITEMS"+count);
                            }
                            Log.i("", " brevik CUSTOMIZATION_ITEMS " + count);
                        }
                    }
                }
                // Each addon key is split at its first '|' for the item id and after its last '|'
                // for the category, so "55|Dips" gives item "55" and category "Dips". The template
                // row is looked up by base menu id, item and category.
                if (addonItemIds != null && addonItemIds.size() > 0) {
                    values1.clear();
                  for(int i=0; i<addonItemIds.size();i++) {
                      try {
                          String itemId = addonItemIds.get(i).substring(0,addonItemIds.get(i).indexOf('|'));
                          String ctg = addonItemIds.get(i).substring(addonItemIds.get(i).lastIndexOf('|')+1);

                          cursor = DatabaseWrapper.getInstance(MenuAdapter.this.mMenuFragment.getActivity()).query("menuAddOns_table", null,
                                  "vMenuId = ? AND vItemId = ? AND vCtgName = ?", new String[]{Utils.hexChecker('_', cartIdString) ?
                                          cartIdString.substring(0,cartIdString.indexOf('_')) :cartIdString, itemId, ctg}, null);

                          if (cursor != null && cursor.moveToFirst()) {
                              values1.put("vMenuId", cartIdString);
                              if(!Utils.hexChecker('_', cartIdString))
                                  values1.put("vItemId", cursor.getString(cursor.getColumnIndex("vItemId")));
                              else
                                  values1.put("vItemId", cursor.getString(cursor.getColumnIndex("vItemId"))+"_"+cartSuffix);
                              // The quantity is found with the same "vItemId|vCtgName" key the
                              // dialog used when it filled addonItemQty. This method must
                              // therefore receive a map alongside any non-empty addon list.
                              values1.put("iQuantity", addonItemQty.get(cursor.getString(cursor.getColumnIndex("vItemId"))+"|"+
                                      cursor.getString(cursor.getColumnIndex("vCtgName"))));
                              values1.put("vMenuitem", cursor.getString(cursor.getColumnIndex("vMenuitem")));
                              values1.put("iCost", cursor.getDouble(cursor.getColumnIndex("iCost")));
                              values1.put("vCtgName", cursor.getString(cursor.getColumnIndex("vCtgName")));
                              // addonsSnapshot is a copy of addonsByCategory taken when this task
                              // was created, so it holds the categories of the dialog that called
                              // here. Min and max are taken from the first addon of the category.
                              if(addonsSnapshot.get(cursor.getString(cursor.getColumnIndex("vCtgName"))) != null) {
                                  values1.put("iMin", addonsSnapshot.get(cursor.getString(cursor.getColumnIndex("vCtgName"))).get(0).addonsMin);
                                  values1.put("iMax", addonsSnapshot.get(cursor.getString(cursor.getColumnIndex("vCtgName"))).get(0).addonsMax);
                              }
                              values1.put("vTorqusId", cursor.getString(cursor.getColumnIndex("vTorqusId")));
                              values1.put("iPriceFlag", cursor.getInt(cursor.getColumnIndex("iPriceFlag")));
                              values1.put("iIsCombo",  cursor.getInt(cursor.getColumnIndex("iIsCombo")));
                          }
                      } catch (SQLException e) {
                          e.printStackTrace();
                      } finally {
                          if (cursor != null)
                              cursor.close();
                      }
                      long count=0;
                      if(!Utils.hexChecker('_', cartIdString))
                          count = DatabaseWrapper.getInstance(MenuAdapter.this.mMenuFragment.getActivity()).insertorreplace("menuAddOns_table", null, values1);
                      else {
                         count = DatabaseWrapper.getInstance(MenuAdapter.this.mMenuFragment.getActivity()).insertorreplace("menuAddOns_table", null, values1);
                            Log.i("quillan","MENU_ADDONS of menu ID added : "+cartIdString+"No. of MENU_ADDONS"+count);
                      }
                      Log.i("", " brevik MENU_ADDONS " + count);
                  }
                }
                return null;
            }

            // Runs on the UI thread after the writes. It refreshes the cart count first and the
            // total second, and both are reported to the fragment listener.
            @Override
            protected void onPostExecute(Void result) {
                mModel.setMenuCartCount(listener);
                mModel.calculateTotal(listener);
            }
        }.execute();

    }

    /**
     * Builds and shows the selection dialog for one menu, and returns at once while another dialog
     * is still showing. The local lists record the current selection: chosen item ids, their
     * parent ids, addon keys, mandatory customization ids and addon quantities. The handlers
     * change them, and the accept button passes them to addMenuToCart.
     */
    private void displayCustomDialog(Menu menu) {
        if(customDialog != null && customDialog.isShowing()){
            return;
        }
        ArrayList<String> menuParentItemId = new ArrayList<>();
        ArrayList<String> itemid = new ArrayList<>();
        ArrayList<String> addonItemIds = new ArrayList<>();
        ArrayList<String> mandatoryIds = new ArrayList<>();
        final Map<String, Integer> addonItemsQty = new LinkedHashMap<>();

        LayoutInflater inflater = LayoutInflater.from(mMenuFragment.getContext());
        View dialogView = inflater.inflate(R.layout.customization_layout, null);
        Button accept = (Button) dialogView.findViewById(R.id.accept_but);
        Button cancel = (Button) dialogView.findViewById(R.id.cancel_but);
        TextView title = (TextView) dialogView.findViewById(R.id.menu_title);
        title.setText(menu.title);
        // The dialog total restarts at the base cost, and the selections made below, such as
        // preselected mandatory items, raise it.
        totalCost = menu.cost;
        ((TextView) dialogView.findViewById(R.id.menu_cost)).setText("Cost: "+mMenuFragment.getResources().getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
        // When this shared preference holds 1, the cost line is made INVISIBLE. It keeps its space
        // in the layout but shows no text.
        if(FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA)==1)
        dialogView.findViewById(R.id.menu_cost).setVisibility(View.INVISIBLE);
        MenuCustomization[] custMandatory = menu.getCustomizations();
        MenuAddons[] menuAddons = menu.getAddons();

        final LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.ctg_layout);
        layout.removeAllViews();
        // Each customization gets its own section. Mandatory ones record their id for the check on
        // accept and show the mandatory marker.
        if (custMandatory != null) {
            for (int i = 0; i < custMandatory.length; i++) {
                View v = inflater.inflate(R.layout.customization_item_layout, layout, false);
                ((TextView) (v.findViewById(R.id.customization_title))).setText(custMandatory[i].cust_name);
                LinearLayout radioGroup = (LinearLayout) v.findViewById(R.id.radio_grp);
                radioGroup.removeAllViews();
                if (custMandatory[i].isMandatory == 1) {
                    mandatoryIds.add(custMandatory[i].mId);
                    ((TextView) (v.findViewById(R.id.mandatory_symbol))).setVisibility(View.VISIBLE);
                }
                for (int j = 0; j < custMandatory[i].custItems.length; j++) {

                    // Multi-select groups use checkboxes that cannot be clicked themselves. Taps
                    // go to the row's click handler, so only that handler changes the checkbox
                    // state, the total and the lists.
                    if (custMandatory[i].isMultiselect == 1) {
                        View multiSelectView = inflater.inflate(R.layout.menu_customization_checkbox, (LinearLayout) v, false);
                        TextView name = (TextView) multiSelectView.findViewById(R.id.cust_item_name);
                        TextView price = (TextView) multiSelectView.findViewById(R.id.cust_item_price);
                        final CheckBox cb = (CheckBox) multiSelectView.findViewById(R.id.r_button);
                        cb.setClickable(false);
                        cb.setBackgroundResource(R.drawable.checkbox_drawable);
                        multiSelectView.setTag(R.id.accept_but, custMandatory[i].custItems[j]);
                        // The first item of a mandatory group is checked up front, and its cost
                        // and ids are added here, since the row handler only reacts to taps.
                        if (custMandatory[i].isMandatory == 1 && j == 0) {
                            cb.setChecked(true);
                            totalCost = totalCost + custMandatory[i].custItems[j].cost;
                            itemid.add(custMandatory[i].custItems[j].mId);
                            menuParentItemId.add(custMandatory[i].custItems[j].mParentID);
                            ((TextView) dialogView.findViewById(R.id.menu_cost)).setText("Cost: "+mMenuFragment.getResources().getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                        }
                        multiSelectView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Toggling off subtracts the cost and removes one occurrence of
                                // each id, because List.remove(Object) drops the first match.
                                // Toggling on adds them back.
                                MenuCustItem custItem = (MenuCustItem) v.getTag(R.id.accept_but);
                                CheckBox cb = (CheckBox) v.findViewById(R.id.r_button);
                                if (cb.isChecked()) {
                                    totalCost = totalCost - custItem.cost;
                                    itemid.remove(custItem.mId);
                                    menuParentItemId.remove(custItem.mParentID);
                                    cb.setChecked(false);
                                } else {
                                    totalCost = totalCost + custItem.cost;
                                    itemid.add(custItem.mId);
                                    menuParentItemId.add(custItem.mParentID);
                                    cb.setChecked(true);
                                }
                                ((TextView) dialogView.findViewById(R.id.menu_cost)).setText("Cost: "+mMenuFragment.getResources().getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                            }
                        });
                        name.setText(custMandatory[i].custItems[j].name);
                        // The price label is shown only for items with a nonzero cost.
                        if (custMandatory[i].custItems[j].cost != 0.0 && custMandatory[i].custItems[j].cost != 0.0) {
                            price.setVisibility(View.VISIBLE);
                        } else {
                            price.setVisibility(View.GONE);
                        }
                        price.setText(mMenuFragment.getResources().getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(custMandatory[i].custItems[j].cost));
                        radioGroup.addView(multiSelectView);
                    } else {
                        // Single-select radios get the id "section group id + j + 1", so a group
                        // with id G and three items uses G+1, G+2 and G+3. The row stores that id
                        // under the or_text tag so its click handler can find the radio.
                        View singleSelectView = inflater.inflate(R.layout.menu_customization_radio_button, (LinearLayout) v, false);
                        TextView name = (TextView) singleSelectView.findViewById(R.id.cust_item_name);
                        TextView price = (TextView) singleSelectView.findViewById(R.id.cust_item_price);
                        final RadioButton rb = (RadioButton) singleSelectView.findViewById(R.id.r_button);
                        rb.setBackgroundResource(R.drawable.radio_button_drawable);
                        rb.setId(radioGroup.getId() + j + 1);
                        rb.setClickable(false);
                        singleSelectView.setTag(R.id.accept_but, custMandatory[i].custItems[j]);
                        singleSelectView.setTag(R.id.or_text, radioGroup.getId() + j + 1);
                        // The radio is checked here before its change listener is attached below,
                        // so the listener does not fire for this preset. The cost is therefore
                        // added by hand, and only once.
                        if (custMandatory[i].isMandatory == 1 && j == 0) {
                            rb.setChecked(true);
                            totalCost = totalCost + custMandatory[i].custItems[j].cost;
                            itemid.add(custMandatory[i].custItems[j].mId);
                            menuParentItemId.add(custMandatory[i].custItems[j].mParentID);
                            ((TextView) dialogView.findViewById(R.id.menu_cost)).setText("Cost: "+mMenuFragment.getResources().getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                        }
                        // The row tap only flips the radio. setChecked calls the change listener
                        // below at once, which updates the total and the lists before this handler
                        // rewrites the cost text.
                        singleSelectView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MenuCustItem custItem = (MenuCustItem) v.getTag(R.id.accept_but);
                                RadioButton rb = (RadioButton) v.findViewById((Integer) v.getTag(R.id.or_text));
                                if (rb.isChecked()) {
                                    rb.setChecked(false);
                                } else {
                                    rb.setChecked(true);
                                }
                                ((TextView) dialogView.findViewById(R.id.menu_cost)).setText("Cost: "+mMenuFragment.getResources().getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                            }
                        });
                        rb.setTag(R.id.accept_but, custMandatory[i].custItems[j]);
                        // On check, the listener walks the ids after the group id, one for each
                        // child of the radio's grandparent, and unchecks every one except itself.
                        // Each uncheck calls that radio's listener with false, which subtracts its
                        // cost. If A (10) is checked and B (15) is tapped, A's 10 is removed and
                        // B's 15 added.
                        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                MenuCustItem custItem = (MenuCustItem) buttonView.getTag(R.id.accept_but);
                                if (isChecked) {
                                    /* Radio ids follow the group id, so the other radios of the group are unchecked by id. */
                                    int count = ((ViewGroup) buttonView.getParent().getParent()).getChildCount();
                                    int startId = ((ViewGroup) buttonView.getParent().getParent()).getId();
                                    for (int i = 0; i < count; i++) {
                                        startId++;
                                        if (buttonView.getId() != startId) {
                                            RadioButton radio = (RadioButton) ((ViewGroup) buttonView.getParent().getParent()).findViewById(startId);
                                            radio.setChecked(false);
                                        }
                                    }
                                    totalCost = totalCost + custItem.cost;
                                    itemid.add(custItem.mId);
                                    menuParentItemId.add(custItem.mParentID);
                                    buttonView.setChecked(true);
                                } else {
                                    totalCost = totalCost - custItem.cost;
                                    itemid.remove(custItem.mId);
                                    menuParentItemId.remove(custItem.mParentID);
                                    buttonView.setChecked(false);
                                }
                            }
                        });
                        name.setText(custMandatory[i].custItems[j].name);
                        if (custMandatory[i].custItems[j].cost != 0.0 && custMandatory[i].custItems[j].cost != 0.0) {
                            price.setVisibility(View.VISIBLE);
                        } else {
                            price.setVisibility(View.GONE);
                        }
                        price.setText(mMenuFragment.getResources().getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(custMandatory[i].custItems[j].cost));
                        radioGroup.addView(singleSelectView);
                    }
                }
                layout.addView(v);
            }
        }

        // Addons are regrouped by category in array order. [Dips a, Sauces b, Dips c] gives Dips:
        // [a, c] and Sauces: [b]. Putting an existing key again keeps its first position in the
        // LinkedHashMap.
        if (menuAddons != null) {
            if (addonsByCategory != null)
                addonsByCategory.clear();
             for (int i = 0; i < menuAddons.length; i++) {
                 ArrayList<MenuAddons> addonsList = null;
                 if (addonsByCategory.containsKey(menuAddons[i].categoryName)) {
                     addonsList = addonsByCategory.get(menuAddons[i].categoryName);
                     addonsList.add(menuAddons[i]);
                 } else {
                     addonsList = new ArrayList<>();
                     addonsList.add(menuAddons[i]);
                 }
                 addonsByCategory.put(menuAddons[i].categoryName, addonsList);
             }

            // A single "Add-ons" section holds one subsection for each category. The margins
            // passed to setMargins are in pixels.
            View addonsView = inflater.inflate(R.layout.customization_item_layout, layout, false);
            ((TextView) (addonsView.findViewById(R.id.customization_title))).setText("Add-ons");
            final LinearLayout llCategory = (LinearLayout) addonsView.findViewById(R.id.radio_grp);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(30, 30, 30, 0);
            llCategory.setLayoutParams(params);
            llCategory.setBackground(null);

            // x counts categories from 1, and the id of each category's item group is derived from
            // it below.
            int x=0;
            for(Map.Entry<String, ArrayList<MenuAddons>> ctgHashMap : addonsByCategory.entrySet()) {
                x=x+1;
                View ctgAddonsView = inflater.inflate(R.layout.customization_item_layout, (LinearLayout) addonsView, false);
                ((TextView) (ctgAddonsView.findViewById(R.id.customization_title))).setText(addonsByCategory.get(ctgHashMap.getKey()).get(0).categoryName);
                TextView addonCountText = ((TextView) (ctgAddonsView.findViewById(R.id.addon_count_text)));
                // The label uses the first addon's limits. A zero minimum leaves only the maximum,
                // as in "Maximum : (3)". A zero maximum leaves only the minimum, and when both are
                // zero the label row is hidden.
                String countString = " Minimum : ("+addonsByCategory.get(ctgHashMap.getKey()).get(0).addonsMin+")   Maximum : ("+
                        addonsByCategory.get(ctgHashMap.getKey()).get(0).addonsMax+")";
                if(addonsByCategory.get(ctgHashMap.getKey()).get(0).addonsMin == 0 )
                    countString = "Maximum : ("+addonsByCategory.get(ctgHashMap.getKey()).get(0).addonsMax+")";
                else if(addonsByCategory.get(ctgHashMap.getKey()).get(0).addonsMax == 0 )
                    countString = "Minimum : ("+addonsByCategory.get(ctgHashMap.getKey()).get(0).addonsMin+")";

                addonCountText.setText(countString);
                if(!((addonsByCategory.get(ctgHashMap.getKey()).get(0).addonsMin +
                        addonsByCategory.get(ctgHashMap.getKey()).get(0).addonsMax) == 0))
                        ((View)addonCountText.getParent()).setVisibility(View.VISIBLE);
                else
                    ((View)addonCountText.getParent()).setVisibility(View.GONE);

                LinearLayout radioGroup = (LinearLayout) ctgAddonsView.findViewById(R.id.radio_grp);
                radioGroup.removeAllViews();
                for(int i=0; i<addonsByCategory.get(ctgHashMap.getKey()).size(); i++) {
                    // The group id is set again for every addon, so it ends at x*10 + 8665 + (size
                    // - 1). The first category with three addons passes through 8675 and 8676 and
                    // ends at 8677.
                    radioGroup.setId(x*10 + 8665 + i);
                        View v = inflater.inflate(R.layout.menu_customization_checkbox, (LinearLayout) ctgAddonsView, false);
                        TextView name = (TextView) v.findViewById(R.id.cust_item_name);
                        TextView price = (TextView) v.findViewById(R.id.cust_item_price);
                        RelativeLayout item_layout = (RelativeLayout) v.findViewById(R.id.item_layout);
                        final LinearLayout buttons_layout = (LinearLayout) v.findViewById(R.id.buttons_layout);
                        final CheckBox cb = (CheckBox) v.findViewById(R.id.r_button);
                        final ImageView addImage = (ImageView) v.findViewById(R.id.add_menu);
                        final ImageView minusImage = (ImageView) v.findViewById(R.id.minus_menu);
                        final TextView quantityView = (TextView) v.findViewById(R.id.count);
                        quantityView.setVisibility(View.GONE);
                        cb.setClickable(false);
                        cb.setBackgroundResource(R.drawable.checkbox_drawable);
                        v.setTag(R.id.accept_but, addonsByCategory.get(ctgHashMap.getKey()).get(i));

                        // Unchecking subtracts the cost times the shown quantity and removes the
                        // key from both the id list and the quantity map. Checking happens only
                        // when Utils.checkAddonCount returns true for this selection. It starts
                        // the quantity at 1 and shows the plus and minus buttons.
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MenuAddons addonItem = (MenuAddons) v.getTag(R.id.accept_but);
                                CheckBox cb = (CheckBox) v.findViewById(R.id.r_button);
                                if (cb.isChecked()) {
                                    totalCost = totalCost - (addonItem.cost*(Integer.parseInt(quantityView.getText().toString())));
                                    addonItemIds.remove((addonItem.mId+"|"+addonItem.categoryName));
                                    cb.setChecked(false);
                                    buttons_layout.setVisibility(View.GONE);
                                    addonItemsQty.remove(addonItem.mId+"|"+addonItem.categoryName);
                                } else {
                                    if (Utils.checkAddonCount(addonsByCategory, addonItemIds, addonItem)) {
                                        totalCost = totalCost + addonItem.cost;
                                        addonItemIds.add((addonItem.mId + "|" + addonItem.categoryName));
                                        cb.setChecked(true);
                                        buttons_layout.setVisibility(View.VISIBLE);
                                        quantityView.setText("1");
                                        addonItemsQty.put(addonItem.mId+"|"+addonItem.categoryName, Integer.parseInt(quantityView.getText().toString()));
                                    }
                                }
                                // The plus and minus handlers are attached on the first row tap,
                                // while the buttons only become visible once the row is checked.
                                // The plus handler adds one unit of the addon cost with no upper
                                // bound of its own.
                                addImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                            quantityView.setText(""+(Integer.parseInt(quantityView.getText().toString())+1));
                                            totalCost = totalCost + addonItem.cost;
                                            ((TextView) dialogView.findViewById(R.id.menu_cost)).setText("Cost: "+mMenuFragment.getResources().getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                                            addonItemsQty.put(addonItem.mId+"|"+addonItem.categoryName, Integer.parseInt(quantityView.getText().toString()));
                                    }
                                });
                                // A quantity that would reach 0 unchecks the addon, removes its
                                // key and hides the buttons. Otherwise the quantity drops by one.
                                // An addon costing 30 at quantity 2 goes to 1 (total minus 30),
                                // then to unchecked (minus 30 again).
                                minusImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if((Integer.parseInt(quantityView.getText().toString())-1) == 0)
                                        {
                                            buttons_layout.setVisibility(View.GONE);
                                            totalCost = totalCost - addonItem.cost;
                                            addonItemIds.remove((addonItem.mId+"|"+addonItem.categoryName));
                                            cb.setChecked(false);
                                            ((TextView) dialogView.findViewById(R.id.menu_cost)).setText("Cost: "+mMenuFragment.getResources().getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                                            addonItemsQty.remove(addonItem.mId+"|"+addonItem.categoryName);
                                        }else {

                                            totalCost = totalCost - addonItem.cost;
                                            quantityView.setText("" + (Integer.parseInt(quantityView.getText().toString()) - 1));
                                            ((TextView) dialogView.findViewById(R.id.menu_cost)).setText("Cost: "+mMenuFragment.getResources().getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                                            addonItemsQty.put(addonItem.mId+"|"+addonItem.categoryName, Integer.parseInt(quantityView.getText().toString()));
                                        }
                                    }
                                });
                                ((TextView) dialogView.findViewById(R.id.menu_cost)).setText("Cost: "+mMenuFragment.getResources().getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                            }
                        });

                        name.setText(addonsByCategory.get(ctgHashMap.getKey()).get(i).name);
                        if (addonsByCategory.get(ctgHashMap.getKey()).get(i).cost != 0.0 && addonsByCategory.get(ctgHashMap.getKey()).get(i).cost != 0.0) {
                            price.setVisibility(View.VISIBLE);
                        } else {
                            price.setVisibility(View.GONE);
                        }
                        price.setText(mMenuFragment.getResources().getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(addonsByCategory.get(ctgHashMap.getKey()).get(i).cost));
                        radioGroup.addView(v);
                }
             llCategory.addView(ctgAddonsView);
           }
            layout.addView(addonsView);
        }
         /*Displaying customizations dialog box.*/
        customDialog = new Dialog(mMenuFragment.getContext());
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        customDialog.setContentView(dialogView);
        // Accept first requires Utils.checkAddonCount to pass, returning silently if it fails. It
        // then requires every mandatory id to be covered by the chosen parent ids, unless there
        // are no mandatory ids, and shows a toast when that check fails.
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.checkAddonCount(addonsByCategory, menu.addons, addonItemIds)) {
                    return;
                }
                if (mandatoryIds.size() == 0 || Utils.checkMandatoryFields(menuParentItemId, mandatoryIds)) {
                    customDialog.dismiss();
                    customDialog.cancel();
                    customDialog = null;
                    // The item's own quantity becomes its minimum, or 1, while total_quantity
                    // counts one more dialog entry. The card shows total_quantity for customized
                    // items.
                    int quantity = menu.getQuantity();
                    if (menu.getMinQuantity() > quantity) {
                        menu.setQuantity(menu.getMinQuantity());
                    } else {
                        menu.setQuantity(1);
                    }
                    menu.total_quantity = menu.total_quantity + 1;
                    notifyDataSetChanged();
                    List<String> menuParentItemNoDupes;
                    // Both names refer to one list, so duplicate parent ids are removed in place,
                    // keeping first-seen order. [p1, p2, p1] becomes [p1, p2] before being passed
                    // to addMenuToCart.
                    menuParentItemNoDupes = menuParentItemId;
                    Set<String> s = new LinkedHashSet<>(menuParentItemNoDupes);
                    menuParentItemNoDupes.clear();
                    menuParentItemNoDupes.addAll(s);
                    addMenuToCart(menu, itemid, addonItemIds, menuParentItemId, addonItemsQty);
                } else {
                    Toast.makeText(mMenuFragment.getActivity(), "Please select mandatory fields.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Cancel drops the selection without touching the cart. totalCost is reset the next time a
        // dialog opens.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                customDialog.cancel();
                customDialog = null;
            }
        });
        // The window animation is set before show so the dialog uses DialogAnimation when it
        // appears.
        customDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        customDialog.show();
    }

    /**
     * Lowers a plain item's stored cart quantity by one. Only the minus icon calls this, and only
     * for items without customizations or addons.
     */
    private void minusMenuFromCart(final Menu menu) {
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {

                /*Fetching quantity*/
                Cursor c = null;
                int quantity = 0;
                try {
                    c = DatabaseWrapper.getInstance(MenuAdapter.this.mMenuFragment.getActivity()).query("menucart_table", null, "vID = ?", new String[]{menu.menuId}, null);

                    if (c != null && c.moveToFirst()) {
                        quantity = c.getInt(c.getColumnIndex("iQuantity"));
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (c != null)
                        c.close();
                }

                // Going below the minimum empties the row: quantity becomes 1, so 0 is written.
                // With minQuantity 3, a stored 3 writes 0 and a stored 5 writes 4. A missing row
                // reads as 0 and also writes 0.
                if ((quantity - 1) < menu.minQuantity) {
                    quantity = 1;
                }


                ContentValues values = new ContentValues();
                values.put("vTitle", menu.title);
                values.put("vDescription", menu.description);
                values.put("vID", menu.menuId);
                values.put("iCost", menu.cost);
                values.put("iQuantity", quantity - 1);
                values.put("iPosItemId", menu.pos_itemId);
                values.put("iPosCode", menu.pos_idine_sitemCode);
                values.put("iPosUom", menu.pos_idine_uom);
                values.put("iMinQuantity", menu.minQuantity);
                values.put("vTorqusId", menu.torqusId);

                long len = DatabaseWrapper.getInstance(MenuAdapter.this.mMenuFragment.getActivity()).update("menucart_table", values, "vID = ?", new String[]{menu.menuId});

                // When the row reaches zero, the quantity of the customization, customization-item
                // and addon rows filed under the bare menu id is zeroed too.
                if ((quantity - 1) == 0) {
                    values.clear();
                    values.put("iQuantity", 0);
                    long count = DatabaseWrapper.getInstance(MenuAdapter.this.mMenuFragment.getActivity()).update("menuAddOns_table", values, "vMenuId = ?", new String[]{menu.menuId});
                    Log.i("brevik", "brevik minus MENU_ADDONS : " + count);
                    count = DatabaseWrapper.getInstance(MenuAdapter.this.mMenuFragment.getActivity()).update("menuCustomizations_table", values, "vMenuId = ?", new String[]{menu.menuId});
                    Log.i("brevik", "brevik minus MENU_ADDONS : " + count);
                    count = DatabaseWrapper.getInstance(MenuAdapter.this.mMenuFragment.getActivity()).update("custItems_table", values, "vMenuId = ?", new String[]{menu.menuId});
                    Log.i("brevik", "brevik minus MENU_ADDONS : " + count);

                }

                return len;
            }

            // The refresh order matches addMenuToCart: the cart count first, then the total.
            @Override
            protected void onPostExecute(Long len) {
                mModel.setMenuCartCount(listener);
                mModel.calculateTotal(listener);
            }
        }.execute();

    }

    /**
     * The model works out the removal for this menu id and reports back through the fragment
     * listener.
     */
    private void showMenuCart(String menuId){
       mModel.calculateMinusMenuTotal(menuId,listener);
    }

    /**
     * An application-level setting chooses between the card layout with an image and the one
     * without. Both layouts must contain every id that MenuViewHolder looks up.
     */
    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View v = null;
        if(FenviZaApplication.getInstance().showMenuWithImage())
        {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menu_item_with_image, viewGroup, false);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menu_item, viewGroup, false);
        }
        MenuViewHolder pvh = new MenuViewHolder(v);
        return pvh;
    }

    @Override
    public int getItemCount()
    {
        return menus.size();
    }

    /**
     * Replaces the whole list, redraws it, and brings the shared snackbar in line with the offline
     * state. Offline, it is created if missing (when the fragment, activity and content view
     * exist) and shown. Online, it is dismissed and cleared so it can be recreated later.
     */
    public void setItems(List<Menu> menus)
    {
        this.menus = menus;
        notifyDataSetChanged();
        if(MenuBaseUI.isRestaurantOffline()){
            if(mMenuFragment != null && MenuFragment.snack == null && mMenuFragment.getActivity() != null && mMenuFragment.getActivity().findViewById(android.R.id.content) != null) {
                MenuFragment.snack = FenviZaApplication.getInstance().getRestaurantClosedSnackBar(mMenuFragment.getActivity().findViewById(android.R.id.content), Snackbar.LENGTH_INDEFINITE);
            }
            if(MenuFragment.snack != null && !MenuFragment.snack.isShown())
                MenuFragment.snack.show();
        } else{
            if(MenuFragment.snack != null){
                MenuFragment.snack.dismiss();
                MenuFragment.snack = null;
            }
        }

    }

    /**
     * Returns the position, so an item's id changes whenever its position changes.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Holds the card's views. Each is looked up inside the card with id cv, so both item layouts
     * must place these ids within that CardView.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder
    {
        TextView nameText;
        TextView descriptionText;
        TextView priceText;
        TextView countText;
        TextView outOfStockText;
        LinearLayout buttonsLayout;
        TextView addButton;
        ImageView foodTypeImage;
        ImageView minusImage;
        ImageView addImage;
        ImageView itemImage;
        TextView onwardsText;
        CardView cardView;

        MenuViewHolder(View itemView)
        {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cv);
            nameText = (TextView) cardView.findViewById(R.id.name);
            descriptionText = (TextView) cardView.findViewById(R.id.desc);
            priceText = (TextView) cardView.findViewById(R.id.price);
            countText = (TextView) cardView.findViewById(R.id.count);
            outOfStockText = (TextView) cardView.findViewById(R.id.out_of_stock);
            buttonsLayout = (LinearLayout) cardView.findViewById(R.id.buttons_layout);
            foodTypeImage = (ImageView) cardView.findViewById(R.id.food_type);
            minusImage = (ImageView) cardView.findViewById(R.id.minus_menu);
            addImage = (ImageView) cardView.findViewById(R.id.add_menu);
            itemImage = (ImageView) cardView.findViewById(R.id.item_image);
            addButton = (TextView) cardView.findViewById(R.id.add_button);
            onwardsText = (TextView) cardView.findViewById(R.id.onwards);
        }
    }
}
