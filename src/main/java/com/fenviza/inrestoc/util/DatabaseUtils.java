/*
 * Saves menus and their add-ons, customizations, customization items and taxes into local tables
 * on a background AsyncTask. Each menu's existing cart quantities are read back onto its Menu
 * object first, and rows are written only when no positive quantity is stored. When the task ends,
 * the callback on the main thread receives the same list.
 */
package com.fenviza.inrestoc.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.util.Log;

import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.menu.view.ItemTax;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuCustItem;
import com.fenviza.inrestoc.menu.view.MenuCustomization;

import java.util.ArrayList;

public class DatabaseUtils {
   private Context mContext;
   /**
    * May be null; onPostExecute checks before calling it.
    */
   private DatabaseUtilCallback mCallback;

   public DatabaseUtils(Context context, DatabaseUtilCallback dbCallback) {
      mContext = context;
      mCallback = dbCallback;
   }

   public interface DatabaseUtilCallback {
      void onDatabaseOperationComplete(ArrayList<Menu> menus, boolean showResult);
   }

   /**
    * Writes one row per customization item, tagged with both the menu id and the parent
    * customization id, with quantity starting at 0; insertorreplace lets repeated writes overwrite
    * rather than fail.
    */
   private void insertCustItems(MenuCustItem[] mMenuCustItems, String mMenuCustomiId, String menuId) {
      for (int j = 0; j < mMenuCustItems.length; j++) {
         ContentValues cvAddMenuCustItems = new ContentValues();
         cvAddMenuCustItems.put("vMenuId", menuId);
         cvAddMenuCustItems.put("vItemId", mMenuCustItems[j].mId);
         cvAddMenuCustItems.put("vCustId", mMenuCustomiId);
         cvAddMenuCustItems.put("vMenuitem", mMenuCustItems[j].name);
         cvAddMenuCustItems.put("iCost", mMenuCustItems[j].cost);
         cvAddMenuCustItems.put("iQuantity", 0);//By default 0
         cvAddMenuCustItems.put("vTorqusId", mMenuCustItems[j].torqusId);
         cvAddMenuCustItems.put("iPriceFlag", mMenuCustItems[j].priceFlag);
         cvAddMenuCustItems.put("iIsCombo", mMenuCustItems[j].isCombo);
            DatabaseWrapper.getInstance(mContext).
                    insertorreplace("custItems_table", null, cvAddMenuCustItems);
      }
   }

   /**
    * Uses plain insert, so calling it twice for one menu would add the rows twice; addMenuToCart
    * calls it only after hasItemTaxes reports none stored.
    */
   private void insertItemTaxes(ArrayList<ItemTax> taxes, String menuId) {

      for (int iTaxSize = 0; iTaxSize < taxes.size(); iTaxSize++) {

         ContentValues cvItemTax = new ContentValues();

         cvItemTax.put("vMenuId", menuId);
         cvItemTax.put("vName", taxes.get(iTaxSize).getName());
         cvItemTax.put("iValue", taxes.get(iTaxSize).getValue());
         cvItemTax.put("iMode", taxes.get(iTaxSize).getMode());
         DatabaseWrapper.getInstance(mContext).insert("item_tax", cvItemTax);
      }

   }

   /**
    * A failed query or null cursor counts as "no taxes", so taxes would then be written again; the
    * cursor is closed in every case.
    */
   private boolean hasItemTaxes(String menuId) {
      Cursor c = null;
      try {
         c = DatabaseWrapper.getInstance(mContext).query("item_tax", null, "vMenuId = ?", new String[]{menuId}, null);
         return c != null && c.getCount() > 0;
      } catch (SQLException e) {
         e.printStackTrace();
         return false;
      } finally {
         if (c != null) {
            c.close();
         }
      }
   }

   /**
    * Writes each add-on with its category name and min/max selection limits, quantity starting at
    * 0.
    */
   private void insertMenuAddons(MenuAddons[] mMenuAddons, String menuId) {
      for (int i = 0; i < mMenuAddons.length; i++) {
         ContentValues cvAddMenuAddon = new ContentValues();
         cvAddMenuAddon.put("vItemId", mMenuAddons[i].mId);
         cvAddMenuAddon.put("vMenuitem", mMenuAddons[i].name);
         cvAddMenuAddon.put("iCost", mMenuAddons[i].cost);
         cvAddMenuAddon.put("iQuantity", 0);//By default 0
         cvAddMenuAddon.put("vMenuId", menuId);
         cvAddMenuAddon.put("vCtgName", mMenuAddons[i].categoryName);
         cvAddMenuAddon.put("iMin", mMenuAddons[i].addonsMin);
         cvAddMenuAddon.put("iMax", mMenuAddons[i].addonsMax);
         cvAddMenuAddon.put("vTorqusId", mMenuAddons[i].torqusId);
         cvAddMenuAddon.put("iPriceFlag", mMenuAddons[i].priceFlag);
         cvAddMenuAddon.put("iIsCombo", mMenuAddons[i].isCombo);
         DatabaseWrapper.getInstance(mContext).
                 insertorreplace("menuAddOns_table", null, cvAddMenuAddon);
      }
   }

   /**
    * Each customization row is written before its items, which are passed that customization's id
    * so they can be linked back to it.
    */
   private void insertMenuCustomization(MenuCustomization[] mMenuCustomizations, String menuId) {
      for (int i = 0; i < mMenuCustomizations.length; i++) {
         ContentValues cvAddMenuCust = new ContentValues();
         cvAddMenuCust.put("vMenuId", menuId);
         cvAddMenuCust.put("vItemId", mMenuCustomizations[i].mId);
         cvAddMenuCust.put("vMenuitem", mMenuCustomizations[i].cust_name);
         cvAddMenuCust.put("bMandatory", mMenuCustomizations[i].isMandatory);
         cvAddMenuCust.put("iQuantity", 0);//By default 0
         cvAddMenuCust.put("iSelect", mMenuCustomizations[i].isMultiselect);
         cvAddMenuCust.put("vTorqusId", mMenuCustomizations[i].torqusId);
         DatabaseWrapper.getInstance(mContext).
                 insertorreplace("menuCustomizations_table", null, cvAddMenuCust);
         insertCustItems(mMenuCustomizations[i].custItems, mMenuCustomizations[i].mId, menuId);
      }
   }

   public void addMenuToCart(final ArrayList<Menu> menus,
                             final boolean skipWrite, final boolean showResult) {
      AsyncTask<Void, Void, ArrayList<Menu>> task = new AsyncTask<Void, Void, ArrayList<Menu>>() {

         @Override
         protected ArrayList<Menu> doInBackground(Void... params) {
            // The caller's Menu objects are changed in place, and the same list is returned; a
            // null list skips all work and yields null.
            if (menus != null) {
               Cursor c = null;
               for (int i = 0; i < menus.size(); i++) {
                  // Stays -1 when no cart row exists or the query throws, so the write below runs
                  // in both cases.
                  int qty = -1;
                  try {
                     c = DatabaseWrapper.getInstance(mContext).query("menucart_table", null, "vID = ?", new String[]{(menus.get(i).menuId)}, null);
                     // When a cart row exists, its stored quantities replace the values on the
                     // Menu, so total_quantity written below is the stored one.
                     if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                        qty = c.getInt(c.getColumnIndex("iQuantity"));
                        menus.get(i).setQuantity(qty);
                        menus.get(i).total_quantity =
                                c.getInt(c.getColumnIndex("iTotalQuantity"));
                     }

                  } catch (SQLException e) {
                     e.printStackTrace();
                  } finally {
                     if (c != null) {
                        c.close();
                     }
                  }
                  ArrayList<ItemTax> taxes = menus.get(i).taxes;

                  // Rows are rewritten only when no positive quantity is stored. Example: stored
                  // iQuantity 2 gives qty 2 and leaves the existing rows alone; stored 0 or no row
                  // (qty -1) rewrites the menu with iQuantity 0.
                  if (!skipWrite && (qty < 1)) {

                     MenuCustomization[] mMenuCustomizations = menus.get(i).getCustomizations();
                     MenuAddons[] mMenuAddons = menus.get(i).getAddons();

                     if (mMenuAddons != null && mMenuAddons.length > 0) {
                        insertMenuAddons(mMenuAddons, menus.get(i).menuId);
                     }
                     if (mMenuCustomizations != null && mMenuCustomizations.length > 0) {
                        insertMenuCustomization(mMenuCustomizations, menus.get(i).menuId);
                     }

                     ContentValues cvAdd = new ContentValues();

                     cvAdd.put("vTitle", menus.get(i).title);
                     cvAdd.put("vDescription", menus.get(i).description);
                     cvAdd.put("vID", menus.get(i).menuId);
                     cvAdd.put("iCost", menus.get(i).cost);
                     cvAdd.put("iPosItemId", menus.get(i).pos_itemId);
                     cvAdd.put("iPosCode", menus.get(i).pos_idine_sitemCode);
                     cvAdd.put("iPosUom", menus.get(i).pos_idine_uom);
                     cvAdd.put("iQuantity", 0);
                     cvAdd.put("iTotalQuantity", menus.get(i).total_quantity);
                     cvAdd.put("vCustString", menus.get(i).custString);
                     cvAdd.put("iMinQuantity", menus.get(i).minQuantity);
                     cvAdd.put("vTorqusId", menus.get(i).torqusId);
                     cvAdd.put("iPriceFlag", menus.get(i).priceFlag);
                     cvAdd.put("iIsCombo", menus.get(i).isCombo);
                     long ret = DatabaseWrapper.getInstance(mContext).insertorreplace("menucart_table", null, cvAdd);

                     Log.i("", " FenviZaConstant.MENUCART_TABLE insert : " + ret);
                  }
                  // Taxes are written whenever skipWrite is false and none are stored for the
                  // menu yet, independent of the quantity check above. Unlike the other tables,
                  // they use insert rather than insertorreplace.
                  if (!skipWrite && taxes != null && taxes.size() > 0
                          && !hasItemTaxes(menus.get(i).menuId)) {
                     insertItemTaxes(taxes, menus.get(i).menuId);
                  }
               }
            }
            return menus;
         }


         @Override
         protected void onPostExecute(ArrayList<Menu> item) {
            if (mCallback != null) {
               // showResult is passed on as true only when writes were allowed; with skipWrite
               // set, the callback always gets false.
               if (!skipWrite && showResult) {
                  mCallback.onDatabaseOperationComplete(item, true);
               } else {
                  mCallback.onDatabaseOperationComplete(item, false);
               }
            }
         }
      };
      // The serial executor runs these tasks one at a time in submission order, so two calls never
      // write to the tables at once.
      task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
   }

}
