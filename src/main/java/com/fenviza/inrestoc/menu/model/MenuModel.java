/*
 * Keeps the restaurant cart in the local database in step with the menu screen. Each public
 * operation runs its database work on an AsyncTask background thread against menucart_table and
 * three per-item tables: customizations, customization items and add-ons. It then reports back on
 * the UI thread through IAddToCartListener. Template rows for an item's customizations and add-ons
 * are written under its plain menu id, and each customized cart entry copies the chosen ones under
 * its own id, which may carry a '_n' suffix. calculateTotal and calculateMinusMenuTotal read those
 * copies back to price the cart, and refreshSearchView re-syncs the list given to setMenuData.
 */
package com.fenviza.inrestoc.menu.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.os.AsyncTask;
import android.util.Log;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.cart.view.MenuCart;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;
import com.fenviza.inrestoc.menu.view.MenuCustItem;
import com.fenviza.inrestoc.menu.view.MenuCustomization;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MenuModel{

    /**
     * Context passed to DatabaseWrapper.getInstance on every database call; the background tasks
     * hold on to it for as long as they run.
     */
    private Context mContext;
    /**
     * Menu list that refreshSearchView updates in place with cart quantities. While it is null,
     * refreshSearchView reads nothing but still calls refreshAdapter.
     */
    private ArrayList<Menu> mMenuList;
    /**
     * Running subtotal written only by calculateMinusMenuTotal, which resets it to 0 at the start
     * of each run and adds item, customization-item and add-on costs to it. It is never returned
     * or passed to the listener.
     */
    private double subcost = 0;

    public ArrayList<Menu> getMenuData(){
        return mMenuList;
    }

    /**
     * Stores the caller's list reference, so quantities that refreshSearchView writes are seen by
     * any other holder of the same list.
     */
    public void setMenuData(ArrayList<Menu> menuList){
        this.mMenuList = menuList;
    }

    /**
     * Every callback is invoked from an onPostExecute, so on the UI thread. onAddComplete comes
     * from the private addMenuToCart, refreshAdapter from refreshSearchView, onCartTotal from
     * calculateTotal, loadMinusCartDialog from calculateMinusMenuTotal and setCartCount from
     * setMenuCartCount.
     */
    public interface IAddToCartListener{
        void onAddComplete(ArrayList<Menu> data);
        void refreshAdapter();
        void onCartTotal(Double cartTotal);
        void loadMinusCartDialog(ArrayList<MenuCart> data);
        void setCartCount(String countText);
    }

    /**
     * Only stores the context; no database work happens until one of the methods is called.
     */
    public MenuModel(Context context)
    {
        mContext=context;
    }

    /**
     * Seeds custItems_table with one zero-quantity template row per customization item, linked to
     * its customization by vCustId and to the dish by vMenuId. It runs synchronously on the
     * caller's thread, which is the background thread of insertMenuCustomization. The existence
     * check passes the same menuID on every pass, and quantity is set once before the loop and
     * never reset, so once a row is found no later item in the array is inserted.
     */
    private void insertCustItems(final MenuCustItem[] custItems,String menuCustId,final String menuID){
        Cursor dbCursor = null;
        int quantity = -1;
        for (int k = 0; k < custItems.length; k++)
        {
            try {

                 dbCursor = DatabaseWrapper.getInstance(mContext).query("custItems_table", null, "vID = ?", new String[]{menuID}, null);

                if (dbCursor != null && dbCursor.getCount() > 0) {
                    if (dbCursor.moveToFirst()) {
                        quantity = dbCursor.getInt(dbCursor.getColumnIndex("iQuantity"));
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (dbCursor != null)
                    dbCursor.close();
            }

            // -1 means the lookup found no row. The template is then written with iQuantity 0, so
            // it is not counted by calculateTotal, which only prices rows above zero, until
            // addMenuToCart writes a chosen copy.
            if (quantity == -1) {
                ContentValues cv = new ContentValues();
                cv.put("vMenuId", menuID);
                cv.put("vItemId", custItems[k].mId);
                cv.put("vCustId", menuCustId);
                cv.put("vMenuitem", custItems[k].name);
                cv.put("iCost", custItems[k].cost);
                cv.put("iQuantity", 0);
                cv.put("vTorqusId",custItems[k].torqusId);
                cv.put("iPriceFlag",custItems[k].priceFlag);
                cv.put("iIsCombo",custItems[k].isCombo);

                DatabaseWrapper.getInstance(mContext).insertorreplace("custItems_table", null, cv);
            }
        }
    }

    /**
     * Seeds menuAddOns_table with zero-quantity template rows for one dish's add-ons, on its own
     * AsyncTask, so the caller returns at once and the rows appear later. The public addMenuToCart
     * looks these rows up by vMenuId, vItemId and vCtgName when it copies the add-ons a customer
     * picked.
     */
    private void insertMenuAddons(final MenuAddons[] addons,final String menuItemID)
    {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Cursor dbCursor = null;
                long menuListCount = -1;
                int quantity= -1;
                for (int k = 0; k < addons.length; k++) {
                    try {
                         dbCursor = DatabaseWrapper.getInstance(mContext).query("menuAddOns_table", null, "vID = ?", new String[]{menuItemID}, null);

                        if (dbCursor != null && dbCursor.getCount() > 0) {
                            if (dbCursor.moveToFirst()) {
                                quantity = dbCursor.getInt(dbCursor.getColumnIndex("iQuantity"));
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        if (dbCursor != null)
                            dbCursor.close();
                    }

                    if(quantity==-1) {
                        ContentValues cv = new ContentValues();
                        cv.put("vItemId", addons[k].mId);
                        cv.put("vMenuitem", addons[k].name);
                        cv.put("iCost", addons[k].cost);
                        cv.put("iQuantity", 0);
                        cv.put("vMenuId", menuItemID);
                        cv.put("vCtgName", dbCursor.getString(dbCursor.getColumnIndex("vCtgName")));
                        cv.put("iMin", dbCursor.getInt(dbCursor.getColumnIndex("iMin")));
                        cv.put("iMax", dbCursor.getInt(dbCursor.getColumnIndex("iMax")));
                        cv.put("vTorqusId",addons[k].torqusId);
                        cv.put("iPriceFlag",addons[k].priceFlag);
                        cv.put("iIsCombo",addons[k].isCombo);

                        // insertorreplace returns the affected row id, which is only logged.
                        menuListCount = DatabaseWrapper.getInstance(mContext).insertorreplace("menuAddOns_table", null, cv);
                        Log.i("","alex insertorreplace MENU_ADDONS "+menuListCount);
                    }
                }
                return null;
            }
        }.execute();

    }

    /**
     * Seeds menuCustomizations_table with a zero-quantity template for each customization of one
     * dish, then seeds that customization's items through insertCustItems on the same background
     * thread, so a customization row is written before its items. The customization's mId is
     * stored in vItemId here and becomes vCustId on its items, which is the link calculateTotal
     * follows from a customization to its selected items.
     */
    private void insertMenuCustomization(final MenuCustomization[] custList,String menuItemID){

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Cursor dbCursor = null;
                int quantity = -1;
                for (int k = 0; k < custList.length; k++) {

                    try {
                         dbCursor = DatabaseWrapper.getInstance(mContext).query("menuCustomizations_table", null, "vID = ?", new String[]{menuItemID}, null);

                        if (dbCursor != null && dbCursor.getCount() > 0) {
                            if (dbCursor.moveToFirst()) {
                                quantity = dbCursor.getInt(dbCursor.getColumnIndex("iQuantity"));
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        if (dbCursor != null)
                            dbCursor.close();
                    }

                    if (quantity == -1) {
                        ContentValues cv = new ContentValues();
                        cv.put("vMenuId", menuItemID);
                        cv.put("vItemId", custList[k].mId);
                        cv.put("vMenuitem", custList[k].cust_name);
                        cv.put("bMandatory", custList[k].isMandatory);
                        cv.put("iQuantity", 0);
                        cv.put("iSelect", custList[k].isMultiselect);
                        cv.put("vTorqusId",custList[k].torqusId);

                        DatabaseWrapper.getInstance(mContext).insertorreplace("menuCustomizations_table", null, cv);
                    }
                    // Runs for every customization whether or not its own row was inserted,
                    // passing the customization id so the item rows point back to it.
                    insertCustItems(custList[k].custItems, custList[k].mId, menuItemID);
                }
                return null;
            }
        }.execute();

    }

    /**
     * Copies cart quantities from menucart_table back into mMenuList, then asks the listener to
     * redraw. Only rows whose vID equals the plain menuId are read, and iTotalQuantity is copied
     * into total_quantity alongside iQuantity.
     */
    private void refreshSearchView(final IAddToCartListener listener){
        new AsyncTask<Void, Void, ArrayList<Menu>>() {
            @Override
            protected ArrayList<Menu> doInBackground(Void... voids) {
                if (mMenuList != null )
                {
                    Cursor dbCursor = null;
                    // One query per menu entry, each with its own cursor closed in the finally
                    // block before the next entry.
                    for (int i = 0;i < mMenuList.size();i++)
                    {
                        try {
                             dbCursor = DatabaseWrapper.getInstance(mContext).query("menucart_table",
                                    null,"vID = ?",new String[]{mMenuList.get(i).menuId},null);
                            // An entry is refreshed only when it already shows a quantity above
                            // zero and has a cart row, or when its total_quantity is above zero.
                            // Entries showing zero with no total keep their in-memory values.
                            if ((dbCursor != null && dbCursor.getCount() > 0 && mMenuList.get(i).getQuantity() > 0) || mMenuList.get(i).total_quantity > 0)
                            {
                                if (dbCursor.moveToFirst()) {
                                    int quantity = dbCursor.getInt(dbCursor.getColumnIndex("iQuantity"));
                                    int total_quantity = dbCursor.getInt(dbCursor.getColumnIndex("iTotalQuantity"));
                                    mMenuList.get(i).setQuantity(quantity);
                                    mMenuList.get(i).total_quantity = total_quantity;
                                }
                            }
                        }catch (SQLException e)
                        {
                            e.printStackTrace();
                        }finally {
                            if (dbCursor != null)
                                dbCursor.close();
                        }
                    }
                }
                // The returned list is not read by onPostExecute; the updates were already made in
                // place on mMenuList.
                return mMenuList;
            }

            @Override
            protected void onPostExecute(ArrayList<Menu> menuList) {
                listener.refreshAdapter();
            }
        }.execute();
    }


    /**
     * Writes menuList[position] to the cart along with the chosen customization items, add-ons,
     * customizations and add-on quantities. A customized dish whose selection matches an existing
     * cart row only has that row's quantity raised. Otherwise a cart row is inserted or updated,
     * and a new customized entry gets a fresh '_n' id so the same dish with different choices has
     * its own row. The chosen customizations, items and add-ons are then copied from the dish's
     * templates to rows under that id, and the cart count and total are refreshed on completion.
     */
    public void addMenuToCart(final ArrayList<Menu> menuList, final int position, final ArrayList<String> selectedCustItemId, final ArrayList<String> addonsList,
                              final ArrayList<String> customArray, final Map<String,Integer> addonSelectQty, final IAddToCartListener listener){

        // Read on the calling thread, so position must be valid for menuList when the call is
        // made; the background task then works on this Menu object.
        final Menu menu = menuList.get(position);
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... voids) {
                String MENU_ID ;
                int lastHexCount = 0;
                Cursor dbCursor = null;

                ContentValues cv = new ContentValues();
                // LIKE with the id wrapped in % matches the plain row, every suffixed variant and
                // any other id containing this text. sqlEscapeString quotes the pattern because it
                // is concatenated into the SQL rather than bound.
                String SELECT_DETAILS= " select * from menucart_table where vID like "+
                        DatabaseUtils.sqlEscapeString("%" + menu.menuId + "%");
                // custString encodes the whole selection as one string. Utils.checkForMatchingMenu
                // is given it with the query above, and a non-empty result is used below as the
                // vID of the row to raise.
                String custString = Utils.constructCustString(selectedCustItemId, addonsList,customArray, addonSelectQty);
                String result = Utils.checkForMatchingMenu(custString, mContext,SELECT_DETAILS);
                // A match is acted on only for dishes that have add-ons or customizations. Plain
                // dishes always take the else branch, where their single row keyed by menuId is
                // written.
                if(!result.equals("") && ((menu.addons != null && menu.addons.length > 0) || (menu.customizations != null && menu.customizations.length > 0))) {
                    // same customization already in the cart: only raise its quantity
                    int quantity = 0;
                    try {
                        dbCursor = DatabaseWrapper.getInstance(mContext).query("menucart_table", null, "vID = ?", new String[]{result}, null);
                        dbCursor.moveToFirst();
                        quantity=dbCursor.getInt(dbCursor.getColumnIndex("iQuantity"));
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        if (dbCursor != null)
                            dbCursor.close();
                    }

                    MENU_ID = result;
                    // The stored quantity plus one is written back with the current selection
                    // string and the dish's minimum. Example: a matching row at 2 becomes 3.
                    quantity = quantity + 1;
                    cv.put("iQuantity", quantity);
                    cv.put("vCustString", custString);
                    cv.put("iMinQuantity",menu.minQuantity);

                    if (quantity > 0) {
                        DatabaseWrapper.getInstance(mContext).update("menucart_table", cv,
                                "vID = ?", new String[]{MENU_ID});
                    }
                    // Runs with the plain menuId even though the row just raised may carry a
                    // suffix.
                    Utils.updateTotalQuantity(mContext,menu.menuId);
                    // Returning here skips the customization and add-on copies below.
                    // onPostExecute still runs, so the count and total are refreshed.
                    return null;
                }else{
                    // The quantity the Menu object carries is used as is; this branch does not add
                    // one to it.
                    int quantity = menu.getQuantity();
                    MENU_ID = menu.menuId;

                    if (((menu.addons != null && menu.addons.length > 0) || (menu.customizations != null && menu.customizations.length > 0))) {
                        // A customized dish with a nonzero quantity gets a new suffixed row; with
                        // quantity 0 it falls through to the row keyed by the plain menuId.
                        if(quantity != 0){
                                // a new customized entry gets the next free "_n" suffix
                                String hexString = " select * from menucart_table where vID like ?";
                                try {
                                    dbCursor = DatabaseWrapper.getInstance(mContext).rawQuery(hexString, new String[]{"%" + menu.menuId + "%"});
                                    while (dbCursor.moveToNext())
                                    {
                                        String id = dbCursor.getString(dbCursor.getColumnIndex("vID"));
                                        if(Utils.hexChecker('_',id)){
                                            if (Integer.parseInt(id.substring(id.lastIndexOf("_")+1))> lastHexCount)
                                                lastHexCount = Integer.parseInt(id.substring(id.lastIndexOf("_")+1));
                                        }
                                    }
                                    // lastHexCount ends as the highest numeric suffix among the
                                    // ids that pass Utils.hexChecker, plus one. Example: rows m12,
                                    // m12_1 and m12_3 give 3, then 4, so the new id is m12_4; with
                                    // only m12 present it becomes m12_1.
                                    lastHexCount = lastHexCount + 1;
                                }catch (SQLException e) {
                                    e.printStackTrace();
                                }finally {
                                    if (dbCursor != null)
                                        dbCursor.close();
                                }
                            // lastHexCount stays in scope after this block and is appended to the
                            // copied customization, item and add-on ids below, so they carry the
                            // same suffix as this row.
                            MENU_ID = menu.menuId + "_" + lastHexCount;
                        }
                    }

                    cv.put("vTitle", menu.title);
                    cv.put("vDescription", menu.description);
                    // MENU_ID is the plain menuId or, for a new customized entry, its suffixed
                    // form; the other columns copy the Menu's fields.
                    cv.put("vID", MENU_ID);
                    cv.put("iCost", menu.cost);
                    cv.put("iPosItemId", menu.pos_itemId);
                    cv.put("iPosCode", menu.pos_idine_sitemCode);
                    cv.put("iPosUom", menu.pos_idine_uom);

                    // The row never starts below the dish's minimum order quantity. Example:
                    // minQuantity 2 with quantity 1 stores 2; with quantity 3 it stores 3.
                    int minQuantity = menu.minQuantity;
                    if(minQuantity > quantity)
                        cv.put("iQuantity", minQuantity);
                    else
                    cv.put("iQuantity", quantity);
                    cv.put("iMinQuantity",menu.minQuantity);
                    cv.put("vCustString", custString);
                    cv.put("vTorqusId",menu.torqusId);
                    cv.put("iPriceFlag",menu.priceFlag);
                    cv.put("iIsCombo",menu.isCombo);

                    // Three write paths: a new suffixed row is inserted; otherwise a positive
                    // quantity updates the existing row keyed by the plain menuId; otherwise the
                    // row is created or replaced, storing the larger of minQuantity and 0.
                    if (((menu.addons != null && menu.addons.length > 0) || (menu.customizations != null && menu.customizations.length > 0)) && quantity != 0){
                        DatabaseWrapper.getInstance(mContext).insert("menucart_table", cv);
                        Log.i("sam", "MENU_ID added : " + MENU_ID);
                    }else if (quantity > 0) {
                        DatabaseWrapper.getInstance(mContext).update("menucart_table", cv,
                                "vID = ?", new String[]{menu.menuId});
                    }else {
                        DatabaseWrapper.getInstance(mContext).insertorreplace("menucart_table", null, cv);
                    }
                    Utils.updateTotalQuantity(mContext,menu.menuId);
                }

                ContentValues cv_cust = new ContentValues();
                long custMenuID = -1;
                long custItemID = -1;
                long addOnID = -1;
                Cursor cCur = null;

                // Customization copies are written only when the dish has customizations and at
                // least one customization item was chosen. Each copy gets iQuantity 1, so
                // calculateTotal and calculateMinusMenuTotal pick it up.
                if (menu.customizations != null && menu.customizations.length > 0) {
                    cv_cust.put("iQuantity",1);
                    if (selectedCustItemId != null && selectedCustItemId.size() > 0) {
                        if (customArray!= null && customArray.size() > 0) {
                            for (int i = 0; i < customArray.size(); i++) {
                                try {
                                    // Templates are stored under the plain menuId, so the lookup
                                    // uses the part of MENU_ID before its first '_' when
                                    // Utils.hexChecker passes it. The copy is then keyed vMenuId =
                                    // MENU_ID.
                                    cCur = DatabaseWrapper.getInstance(mContext).query("menuCustomizations_table", null, "vMenuId = ? AND vItemId = ?",
                                            new String[]{Utils.hexChecker('_',MENU_ID)?MENU_ID.substring(0,MENU_ID.indexOf('_')):MENU_ID ,customArray.get(i)}, null);

                                    // If no template row matches, nothing new is put into cv_cust
                                    // for this id.
                                    if (cCur != null && cCur.moveToFirst()) {
                                        cv_cust.put("vMenuId", MENU_ID);
                                        if (!Utils.hexChecker('_', MENU_ID)){
                                            cv_cust.put("vItemId", cCur.getString(cCur.getColumnIndex("vItemId")));
                                        }else{
                                            // vItemId gets the same '_n' suffix as the cart row,
                                            // so copies for different entries of the same dish
                                            // stay apart. The item copies below suffix vCustId the
                                            // same way to stay linked.
                                            cv_cust.put("vItemId", cCur.getString(cCur.getColumnIndex("vItemId"))+"_"+lastHexCount);
                                        }
                                        cv_cust.put("vMenuitem", cCur.getString(cCur.getColumnIndex("vMenuitem")));
                                        cv_cust.put("iCost", cCur.getDouble(cCur.getColumnIndex("iCost")));
                                        cv_cust.put("bMandatory", cCur.getInt(cCur.getColumnIndex("bMandatory")));
                                        cv_cust.put("iSelect", cCur.getInt(cCur.getColumnIndex("iSelect")));
                                        cv_cust.put("vTorqusId", cCur.getString(cCur.getColumnIndex("vTorqusId")));
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (cCur != null)
                                        cCur.close();
                                }

                                // Both branches make the same insertorreplace call; the suffixed
                                // branch only adds a log line.
                                if (!Utils.hexChecker('_', MENU_ID))
                                    custMenuID = DatabaseWrapper.getInstance(mContext).insertorreplace("menuCustomizations_table", null, cv_cust);
                                else {
                                    custMenuID = DatabaseWrapper.getInstance(mContext).insertorreplace("menuCustomizations_table", null, cv_cust);
                                    Log.i("sam", "MENU_CUSTOMIZATION of menu ID added : " + MENU_ID + "No. of MENU_CUSTOMIZATION" + custMenuID);
                                }
                                Log.i("", " alex MENU_CUSTOMIZATION "+custMenuID);
                            }
                        }

                        // Cleared so no customization column carries over into the item copies;
                        // iQuantity is then set back to 1.
                        cv_cust.clear();
                        cv_cust.put("iQuantity", 1);
                        for (int i=0;i<selectedCustItemId.size();i++){
                            try {
                                // Item templates are found under the base id and the chosen
                                // vItemId, the same way as the customizations above.
                                cCur = DatabaseWrapper.getInstance(mContext).query("custItems_table", null, "vMenuId = ? AND vItemId = ?",
                                        new String[]{Utils.hexChecker('_',MENU_ID)?MENU_ID.substring(0,MENU_ID.indexOf('_')):MENU_ID,selectedCustItemId.get(i)}, null);
                                if (cCur != null && cCur.moveToFirst()) {
                                    cv_cust.put("vMenuId", MENU_ID);
                                    if(!Utils.hexChecker('_',MENU_ID)) {
                                        cv_cust.put("vItemId", cCur.getString(cCur.getColumnIndex("vItemId")));
                                        cv_cust.put("vCustId", cCur.getString(cCur.getColumnIndex("vCustId")));
                                    }else{
                                        cv_cust.put("vItemId", cCur.getString(cCur.getColumnIndex("vItemId"))+"_"+lastHexCount);
                                        // vCustId carries the same suffix as the customization
                                        // copy's vItemId, which is the key calculateTotal uses to
                                        // find selected items per customization. Example:
                                        // customization c3 on entry m12_4 is copied as c3_4, and
                                        // its items get vCustId c3_4.
                                        cv_cust.put("vCustId", cCur.getString(cCur.getColumnIndex("vCustId"))+"_"+lastHexCount);
                                    }
                                    cv_cust.put("iCost", cCur.getDouble(cCur.getColumnIndex("iCost")));
                                    cv_cust.put("vMenuitem", cCur.getString(cCur.getColumnIndex("vMenuitem")));
                                    cv_cust.put("vTorqusId", cCur.getString(cCur.getColumnIndex("vTorqusId")));
                                    cv_cust.put("iPriceFlag",cCur.getInt(cCur.getColumnIndex("iPriceFlag")));
                                    cv_cust.put("iIsCombo",cCur.getInt(cCur.getColumnIndex("iIsCombo")));
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            } finally {
                                if (cCur != null)
                                    cCur.close();
                            }
                            if(!Utils.hexChecker('_',MENU_ID)) {
                                custItemID = DatabaseWrapper.getInstance(mContext).insertorreplace("custItems_table", null, cv_cust);
                            }else{
                                custItemID = DatabaseWrapper.getInstance(mContext).insertorreplace("custItems_table", null, cv_cust);
                                Log.i("sam","MENU_CUSTOMIZATION_ITEMS of menu ID added : "+MENU_ID+"No. of MENU_CUSTOMIZATION_ITEMS"+custItemID);
                            }
                            Log.i("", " alex CUSTOMIZATION_ITEMS "+custItemID);
                        }
                    }
                }

                // Add-on copies are written whenever add-ons were chosen, independently of the
                // customization block.
                if(addonsList != null && addonsList.size() >0){
                    // Cleared since it may still hold the last item copy's columns.
                    cv_cust.clear();
                    String addOnsCtg = null,addOnsId = null;
                    for (int i = 0;i < addonsList.size();i++){
                        try {
                            // entries are "itemId|category"
                            addOnsId = addonsList.get(i).substring(0,addonsList.get(i).indexOf('|'));
                            addOnsCtg = addonsList.get(i).substring(addonsList.get(i).lastIndexOf('|')+1);
                            // Matching on category as well as id picks the template for that
                            // category only. The base id is derived from MENU_ID as for
                            // customizations.
                            cCur = DatabaseWrapper.getInstance(mContext).query("menuAddOns_table", null, "vMenuId = ? AND vItemId = ? AND vCtgName = ?",
                                    new String[]{Utils.hexChecker('_',MENU_ID)?MENU_ID.substring(0,MENU_ID.indexOf('_')):MENU_ID,addOnsId ,addOnsCtg}, null);
                            if (cCur != null && cCur.moveToFirst()) {
                                cv_cust.put("vMenuId", MENU_ID);
                                if(!Utils.hexChecker('_',MENU_ID)) {
                                    cv_cust.put("vItemId", cCur.getString(cCur.getColumnIndex("vItemId")));
                                }else{
                                    cv_cust.put("vItemId", cCur.getString(cCur.getColumnIndex("vItemId"))+"_"+lastHexCount);
                                }
                                // The quantity comes from addonSelectQty under the template's
                                // unsuffixed "vItemId|vCtgName" key, the same form as the
                                // addonsList entries. Example: entry "a7|Sauces" with map value 2
                                // writes iQuantity 2; a key missing from the map puts null.
                                Integer quantity = addonSelectQty.get(cCur.getString(cCur.getColumnIndex("vItemId"))+"|"+cCur.getString(cCur.getColumnIndex("vCtgName")));
                                cv_cust.put("iQuantity", quantity);
                                cv_cust.put("vMenuitem", cCur.getString(cCur.getColumnIndex("vMenuitem")));
                                cv_cust.put("iCost", cCur.getDouble(cCur.getColumnIndex("iCost")));
                                cv_cust.put("vCtgName", cCur.getString(cCur.getColumnIndex("vCtgName")));
                                cv_cust.put("iMin", cCur.getInt(cCur.getColumnIndex("iMin")));
                                cv_cust.put("iMax", cCur.getInt(cCur.getColumnIndex("iMax")));
                                cv_cust.put("vTorqusId", cCur.getString(cCur.getColumnIndex("vTorqusId")));
                                cv_cust.put("iPriceFlag",cCur.getInt(cCur.getColumnIndex("iPriceFlag")));
                                cv_cust.put("iIsCombo",cCur.getInt(cCur.getColumnIndex("iIsCombo")));
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        } finally {
                            if (cCur != null)
                                cCur.close();
                        }
                        if(!Utils.hexChecker('_',MENU_ID)) {
                            addOnID = DatabaseWrapper.getInstance(mContext).insertorreplace("menuAddOns_table", null, cv_cust);
                        }else{
                            addOnID = DatabaseWrapper.getInstance(mContext).insertorreplace("menuAddOns_table", null, cv_cust);
                            Log.i("sam","MENU_ADDONS of menu ID added : "+MENU_ID+"No. of MENU_ADDONS"+addOnID);
                        }
                        Log.i(""," alex MENU_ADDONS "+addOnID);
                    }
                }

                // The return value is unused; onPostExecute refreshes the cart count and then the
                // total, each on its own task.
                return null;
            }

            @Override
            protected void onPostExecute(Long aLong) {
                setMenuCartCount(listener);
                calculateTotal(listener);
            }
        }.execute();
    }


    /**
     * Removes one unit from the cart row keyed by the plain menuId of menuList[position], floored
     * by the dish's minimum. When the row reaches zero, that dish's customization, item and add-on
     * rows are cleared. Suffixed entries are neither read nor written here. On completion it
     * refreshes the count and total and re-syncs menuList quantities from the cart.
     */
    public void minusMenuFromCart(final ArrayList<Menu> menuList, final int position, final IAddToCartListener listener){
        final Menu menu = menuList.get(position);
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... voids) {
                Cursor dbCursor = null;
                int quantity = 0;
                try {
                     dbCursor = DatabaseWrapper.getInstance(mContext).query("menucart_table",null,"vID = ?",
                            new String[]{menu.menuId},null);
                    if (dbCursor != null && dbCursor.moveToFirst())
                    {
                        quantity = dbCursor.getInt(dbCursor.getColumnIndex("iQuantity"));
                    }
                }catch (SQLException e)
                {
                    e.printStackTrace();
                }finally {
                    if (dbCursor != null)
                        dbCursor.close();
                }

                // Dropping below the minimum removes the dish entirely: quantity becomes 1, so the
                // value written is 0. Example: minQuantity 3 with 3 stored writes 0, and with 5
                // stored writes 4. When no row is found, quantity 0 also ends as 0 for any minimum
                // of 0 or more.
                if(quantity-1<menu.minQuantity){
                    quantity=1;
                }

                ContentValues cv = new ContentValues();
                cv.put("vTitle",menu.title);
                cv.put("vDescription",menu.description);
                cv.put("vID",menu.menuId);
                cv.put("iCost",menu.cost);
                cv.put("iQuantity",quantity-1);
                cv.put("iPosItemId",menu.pos_itemId);
                cv.put("iPosCode",menu.pos_idine_sitemCode);
                cv.put("iPosUom",menu.pos_idine_uom);
                cv.put("iPriceFlag",menu.priceFlag);
                cv.put("iIsCombo",menu.isCombo);
                cv.put("vTorqusId",menu.torqusId);

                // update only changes an existing row; nothing is inserted if the dish was never
                // in the cart.
                long menuCart = DatabaseWrapper.getInstance(mContext).update("menucart_table",cv,
                        "vID = ?",new String[]{menu.menuId});

                // At zero, the add-on, customization and customization-item rows under the plain
                // menuId are reset to iQuantity 0, so their costs stop counting in calculateTotal.
                // The rows stay in place for later additions.
                if (quantity - 1==0)
                {
                    ContentValues cv_cust = new ContentValues();
                    cv_cust.put("iQuantity", 0);

                    menuCart = DatabaseWrapper.getInstance(mContext).update("menuAddOns_table", cv_cust,
                            "vMenuId = ?", new String[]{menu.menuId});
                    Log.i("alex", "alex minus MENU_ADDONS : " + menuCart);

                    menuCart = DatabaseWrapper.getInstance(mContext).update("menuCustomizations_table", cv_cust,
                            "vMenuId = ?", new String[]{menu.menuId});
                    Log.i("alex", "alex minus MENU_ADDONS : " + menuCart);

                    menuCart = DatabaseWrapper.getInstance(mContext).update("custItems_table", cv_cust,
                            "vMenuId = ?", new String[]{menu.menuId});
                    Log.i("alex", "alex minus MENU_ADDONS : " + menuCart);
                }

                // The returned count is not used by onPostExecute, which asks for it again through
                // setMenuCartCount.
                return (long) DatabaseWrapper.getInstance(mContext).getCartCount();
            }

            @Override
            protected void onPostExecute(Long aLong) {
                setMenuCartCount(listener);
                calculateTotal(listener);
                // Runs the private overload with refreshOnly true, which only copies cart
                // quantities into menuList and then calls onAddComplete.
                addMenuToCart(menuList,true,listener);
            }
        }.execute();
    }

    /**
     * Copies cart quantities from menucart_table into each Menu in menuList. With refreshOnly
     * false, it also seeds templates for dishes without a positive cart quantity: the add-on and
     * customization templates that the public addMenuToCart copies from, plus an empty cart row
     * when none exists. The seeding runs on separate AsyncTasks, so it may not have finished when
     * onAddComplete is called.
     */
    private void addMenuToCart(final ArrayList<Menu> menuList, final boolean refreshOnly, final IAddToCartListener listener){
        new AsyncTask<Void, Void, ArrayList<Menu>>() {
            @Override
            protected ArrayList<Menu> doInBackground(Void... voids) {
                if (menuList != null)
                {
                    Cursor dbCursor = null;
                    int quantity = -1;
                    for (int i = 0; i < menuList.size(); i++)
                    {
                        try {
                            dbCursor = DatabaseWrapper.getInstance(mContext).query("menucart_table",
                                    null,"vID = ?",new String[]{menuList.get(i).menuId},null);
                            // Dishes without a cart row keep the quantity already set on the Menu
                            // object.
                            if (dbCursor != null && dbCursor.getCount() > 0 && dbCursor.moveToFirst()) {
                                quantity = dbCursor.getInt(dbCursor.getColumnIndex("iQuantity"));
                                menuList.get(i).setQuantity(quantity);
                            }
                        }catch (SQLException e)
                        {
                            e.printStackTrace();
                        }finally {
                            if (dbCursor != null)
                                dbCursor.close();
                        }

                        // items not yet in the cart get their add-ons, customizations and an empty cart row
                        if (!refreshOnly && quantity < 1) {
                            // Null or empty arrays from getCustomizations and getAddons skip the
                            // matching seeding step.
                            MenuCustomization[] customizations = menuList.get(i).getCustomizations();
                            MenuAddons[] addons = menuList.get(i).getAddons();
                            if (addons != null && addons.length > 0) {
                                insertMenuAddons(addons, menuList.get(i).menuId);
                            }
                            if (customizations != null && customizations.length > 0) {
                                insertMenuCustomization(customizations, menuList.get(i).menuId);
                            }
                            // -1 means no cart row was read. The new row starts at iQuantity 0 and
                            // carries iMinQuantity for the later add and minus paths.
                            if (quantity == -1) {
                                ContentValues cv = new ContentValues();
                                cv.put("vTitle", menuList.get(i).title);
                                cv.put("vDescription", menuList.get(i).description);
                                cv.put("vID", menuList.get(i).menuId);
                                cv.put("iCost", menuList.get(i).cost);
                                cv.put("iQuantity", 0);
                                cv.put("iPosItemId", menuList.get(i).pos_itemId);
                                cv.put("iPosCode", menuList.get(i).pos_idine_sitemCode);
                                cv.put("iPosUom", menuList.get(i).pos_idine_uom);
                                cv.put("iMinQuantity", menuList.get(i).minQuantity);
                                cv.put("vTorqusId", menuList.get(i).torqusId);
                                cv.put("iPriceFlag", menuList.get(i).priceFlag);
                                cv.put("iIsCombo", menuList.get(i).isCombo);
                                Log.i(""," FenviZaConstant.MENUCART_TABLE insert : "
                                        + DatabaseWrapper.getInstance(mContext).insertorreplace("menucart_table", null, cv));
                            }
                        }
                    }
                }
                return menuList;
            }

            @Override
            protected void onPostExecute(ArrayList<Menu> menus) {
                listener.onAddComplete(menus);
            }
        }.execute();
    }

    /**
     * Prices the whole cart and reports subtotal plus charges through onCartTotal. Each cart row
     * with iQuantity above zero adds its cost times quantity, plus each selected customization
     * item and add-on at its cost times its own quantity times the row's quantity. The TORQUS_WLA
     * preference picks the mode. At 1, only price-flagged extras count and each dish's item_tax
     * rows are added. At 0, all extras count and billing_table charges are applied to the
     * subtotal. MenuBaseUI.itemPresentInCart is set as a side effect.
     */
    public void calculateTotal(final IAddToCartListener listener){
        new AsyncTask<Void, Void, Double>() {
            @Override
            protected Double doInBackground(Void... voids) {
                double subTotal = 0;
                double taxTotal = 0;
                Cursor cursor = null,cCur = null,addOnsCur = null;
                try {
                     // Only rows with a positive quantity are priced; rows left at 0 by
                     // minusMenuFromCart or by seeding are skipped.
                     cursor = DatabaseWrapper.getInstance(mContext).query("menucart_table",null,"iQuantity > ?",new String[]{"0"},null);
                    if (cursor != null && cursor.getCount() > 0)
                    {
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast())
                            {
                                // Set on each priced row and cleared only when no row qualifies,
                                // so after this task it tells whether the cart holds anything.
                                MenuBaseUI.itemPresentInCart = true;
                                // with TORQUS_WLA each item is summed on its own so its taxes can be applied to it
                                double itemTotal = 0;
                                // Example outside TORQUS_WLA mode: cost 100 at quantity 2, one
                                // customization item at 10 with quantity 1, and one add-on at 15
                                // with quantity 2 give 200 + 10*1*2 + 15*2*2 = 280.
                                if (FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA)!=1)
                                    subTotal = subTotal + (cursor.getDouble(cursor.getColumnIndex("iCost")) *
                                            cursor.getInt(cursor.getColumnIndex("iQuantity")));
                                else
                                    itemTotal = cursor.getDouble(cursor.getColumnIndex("iCost")) *
                                            cursor.getInt(cursor.getColumnIndex("iQuantity"));

                                String itemID = cursor.getString(cursor.getColumnIndex("vID"));
                                // Customizations count when selected or mandatory. Their items are
                                // found through vCustId, which equals the customization copy's
                                // vItemId, including any '_n' suffix.
                                cCur = DatabaseWrapper.getInstance(mContext).query("menuCustomizations_table", null, "vMenuId = ? AND ( iQuantity > ? OR bMandatory = ? )",
                                         new String[] {itemID, "0","1"}, null);
                                if (cCur != null && cCur.getCount() > 0) {
                                    cCur.moveToFirst();
                                    while (!cCur.isAfterLast()) {
                                        String customId = cCur.getString(cCur.getColumnIndex("vItemId"));
                                        // Only selected items with a positive quantity are read,
                                        // keyed by customization rather than by dish.
                                        Cursor sCur = DatabaseWrapper.getInstance(mContext).query("custItems_table", null, "iQuantity > ? AND vCustId = ?", new String[]{"0", customId}, null);
                                        if (sCur != null && sCur.getCount()>0) {
                                            sCur.moveToFirst();
                                            while (!sCur.isAfterLast()) {
                                                double custCost = sCur.getDouble(sCur.getColumnIndex("iCost"));
                                                int custQty = sCur.getInt(sCur.getColumnIndex("iQuantity"));
                                                int custPriceFlag = sCur.getInt(sCur.getColumnIndex("iPriceFlag"));
                                                if (custQty > 0) {
                                                    if (FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA) == 1) {
                                                        // In TORQUS_WLA mode, items whose iPriceFlag is not
                                                        // 1 add nothing to the price.
                                                        if (custPriceFlag == 1) {
                                                            // Extras are multiplied by the cart row's quantity
                                                            // as well, since each unit of the dish carries them.
                                                            itemTotal = itemTotal + (custCost * custQty) * cursor.getInt(cursor.getColumnIndex("iQuantity"));
                                                        }
                                                    } else
                                                        subTotal = subTotal + (custCost * custQty) * cursor.getInt(cursor.getColumnIndex("iQuantity"));
                                                }
                                                sCur.moveToNext();
                                            }
                                        }
                                        if (sCur != null)
                                            sCur.close();
                                        cCur.moveToNext();
                                    }
                                }

                                // Only add-ons with a positive quantity are read, so zeroed
                                // templates are ignored.
                                addOnsCur = DatabaseWrapper.getInstance(mContext).query("menuAddOns_table", null, "vMenuId = ? AND iQuantity > ?", new String[]{itemID, "0"}, null);
                                if (addOnsCur != null && addOnsCur.getCount() > 0) {
                                    // Add-ons are grouped by category, in the order each category
                                    // is first seen, so the combo rule below can stop within one
                                    // category.
                                    LinkedHashMap<String,ArrayList<MenuAddons>> addOnsLists = new LinkedHashMap<>();
                                    addOnsCur.moveToFirst();
                                    while (!addOnsCur.isAfterLast()) {
                                        double addOnCost = addOnsCur.getDouble(addOnsCur.getColumnIndex("iCost"));
                                        int addOnQty =  addOnsCur.getInt(addOnsCur.getColumnIndex("iQuantity"));
                                        String addOnCtgName = addOnsCur.getString(addOnsCur.getColumnIndex("vCtgName"));

                                        int addOnPriceFlag = addOnsCur.getInt(addOnsCur.getColumnIndex("iPriceFlag"));
                                        int addOnIsCombo = addOnsCur.getInt(addOnsCur.getColumnIndex("iIsCombo"));

                                        if (addOnQty > 0) {
                                            if (FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA) == 1) {
                                                ArrayList<MenuAddons> temp;
                                                if (addOnsLists.containsKey(addOnCtgName)) {
                                                    temp = addOnsLists.get(addOnCtgName);
                                                    temp.add(new MenuAddons(addOnCost, addOnQty,addOnPriceFlag,addOnIsCombo));
                                                }else{
                                                    temp = new ArrayList<>();
                                                    temp.add(new MenuAddons(addOnCost, addOnQty,addOnPriceFlag,addOnIsCombo));
                                                }
                                                addOnsLists.put(addOnCtgName,temp);
                                            }else
                                            subTotal = subTotal + (addOnCost * addOnQty) * cursor.getInt(cursor.getColumnIndex("iQuantity"));
                                        }
                                        addOnsCur.moveToNext();
                                    }
                                    if (FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA) == 1){
                                        for (ArrayList<MenuAddons> addOns : addOnsLists.values()){
                                            for(int i =0;i < addOns.size();i++){
                                                // Within a category, each add-on with iPriceFlag 1
                                                // counts. The first one with flag 0 and isCombo 9
                                                // also counts but ends that category, so later
                                                // add-ons in the same category add nothing. Example:
                                                // [flag 1 cost 20, flag 0 combo 9 cost 30, flag 1
                                                // cost 40], each at quantity 1 on a row of quantity
                                                // 1, adds 50.
                                                if(addOns.get(i).priceFlag == 1){
                                                    itemTotal = itemTotal + (addOns.get(i).cost * addOns.get(i).quantity) * cursor.getInt(cursor.getColumnIndex("iQuantity"));
                                                }else if(addOns.get(i).priceFlag == 0 && addOns.get(i).isCombo == 9){
                                                    itemTotal = itemTotal + (addOns.get(i).cost * addOns.get(i).quantity) * cursor.getInt(cursor.getColumnIndex("iQuantity"));
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA) == 1){
                                    // item_tax is keyed by the plain menu id, so a suffixed cart
                                    // id is cut at its first '_' before the lookup.
                                    String id = cursor.getString(cursor.getColumnIndex("vID"));
                                    if(Utils.hexChecker('_',id)){
                                        id = id.substring(0,id.indexOf('_'));
                                    }
                                    // Each tax row adds to taxTotal, not to itemTotal, so a
                                    // percentage is always taken from the untaxed item total.
                                    Cursor tCur = DatabaseWrapper.getInstance(mContext).query("item_tax", null, "vMenuId = ?" , new String[]{id},null);
                                    if (tCur != null && tCur.getCount() > 0) {
                                        tCur.moveToFirst();
                                        while (!tCur.isAfterLast()){
                                            double taxRate = tCur.getDouble(tCur.getColumnIndex("iValue"));
                                            int iMode = tCur.getInt(tCur.getColumnIndex("iMode"));
                                            String vName = tCur.getString(tCur.getColumnIndex("vName"));
                                            if (taxRate > 0 || taxRate > 0) {
                                                // "packagingCharge" rows count too, as on the cart screen.
                                                // mode 0 is a percentage of the item total
                                                if (iMode == 0) {
                                                    taxRate = (taxRate * itemTotal) / 100;
                                                } else {
                                                    taxRate = taxRate * cursor.getInt(cursor.getColumnIndex("iQuantity"));
                                                }
                                                // A mode other than 0 adds iValue per unit. Example:
                                                // itemTotal 200 for 2 units with a value of 5 adds 10
                                                // in mode 0 and 10 in mode 1.
                                                taxTotal = taxTotal + taxRate;
                                            }
                                            tCur.moveToNext();
                                        }
                                    }
                                    if (tCur != null)
                                        tCur.close();
                                    // In TORQUS_WLA mode, the dish's own total joins subTotal only
                                    // after its taxes have been computed from it.
                                    subTotal = subTotal + itemTotal;
                                }
                                // cCur and addOnsCur are opened again for each cart row, so they
                                // are closed here before moving on.
                                if (addOnsCur != null)
                                    addOnsCur.close();
                                if (cCur != null)
                                    cCur.close();
                                cursor.moveToNext();
                            }
                        }
                    }else{
                        MenuBaseUI.itemPresentInCart = false;
                    }

                    // Billing charges apply only when the cart has items and TORQUS_WLA is exactly
                    // 0. Values other than 0 and 1 get the plain subtotal with no charges.
                    if (MenuBaseUI.itemPresentInCart &&
                            FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA) == 0) {
                        // The cart cursor is closed and replaced, so the finally block closes the
                        // billing cursor instead.
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                        // billing_table is read in full; each row is a named charge with its value
                        // in iValue.
                        cursor = DatabaseWrapper.getInstance(mContext).query("billing_table", null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // delivery charge threshold
                            double delMan = 0.0;
                            while (!cursor.isAfterLast()) {
                                double tempVal = cursor.getDouble(cursor.getColumnIndex("iValue"));
                                String billText = cursor.getString(cursor.getColumnIndex("vName"));
                                // The threshold row only sets delMan. It affects the delivery row
                                // only if it comes earlier in cursor order, or when DC_CHECK
                                // supplies the threshold instead.
                                if (billText.equalsIgnoreCase("DeliveryChargeThreshold")) {
                                    delMan = tempVal;
                                    cursor.moveToNext();
                                    continue;
                                }
                                // Rows whose name contains "mda" are never charged here.
                                if (billText.contains("mda")) {
                                    cursor.moveToNext();
                                    continue;
                                }
                                // A zero value skips the row, except for the delivery row, whose
                                // charge can come from preferences when DC_CHECK is set.
                                if (tempVal != 0 || billText.equalsIgnoreCase("Delivery Charge")) {

                                    // Catering orders, as flagged by
                                    // ChooseDeliveryBaseUI.isCatering, are not charged packaging.
                                    if(billText.equalsIgnoreCase("Packaging Charge") && ChooseDeliveryBaseUI.isCatering){
                                        cursor.moveToNext();
                                        continue;
                                    }

                                    // Packaging is also skipped for one fixed restaurant id when
                                    // MenuBaseUI.status is 2.
                                    if(billText.equalsIgnoreCase("Packaging Charge") && "58898aacd64503af3355005a".equals(FenviZaConstant.DefaultRestaurantID) && MenuBaseUI.status == 2){
                                        cursor.moveToNext();
                                        continue;
                                    }

                                    if (billText.equalsIgnoreCase("Delivery Charge")) {
                                        // No delivery charge is added when MenuBaseUI.status is 3
                                        // or 5, or when the order is catering.
                                        if((MenuBaseUI.status == 3) ||
                                                (MenuBaseUI.status == 5) || ChooseDeliveryBaseUI.isCatering){
                                            cursor.moveToNext();
                                            continue;
                                        }else {
                                            // With DC_CHECK set, the threshold and charge are
                                            // parsed from preferences and override the
                                            // billing_table values, so both preferences must hold
                                            // numbers Double.parseDouble accepts.
                                            if (FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.DC_CHECK)) {
                                                delMan = Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_THRESHOLD));
                                                tempVal = Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE));
                                            }

                                            // The delivery charge is added unless subTotal reaches
                                            // a nonzero threshold, as in the cart. Example: a
                                            // threshold of 500 with subTotal 420 adds the charge,
                                            // subTotal 500 adds nothing, a threshold of 0 always adds.
                                            if ((delMan == 0) || (subTotal < delMan)) {
                                                taxTotal = taxTotal + tempVal;
                                            }
                                        }
                                    }
                                    else {
                                        // Every other charged row is a percentage of the subtotal.
                                        // Example: 5 on a subtotal of 400 adds 20.
                                        tempVal = (tempVal * subTotal) / 100;
                                        taxTotal = taxTotal + tempVal;
                                    }
                                }
                                cursor.moveToNext();
                            }
                        }
                    }
                }catch (SQLException e)
                {
                    e.printStackTrace();
                }finally {
                    if (cursor != null)
                        cursor.close();
                }

                // fixed surcharges for some order types
                if (MenuBaseUI.status == 6)
                    taxTotal = taxTotal + 150;
                if (MenuBaseUI.status == 4)
                    taxTotal = taxTotal + 50;
                // The status surcharges are added outside the cart check, so they apply in either
                // mode and even to an empty cart. Example: subtotal 280, charges 20 and status 4
                // give 350.
                return subTotal+taxTotal;
            }

            @Override
            protected void onPostExecute(Double aDouble) {
                listener.onCartTotal(aDouble);
            }
        }.execute();
    }

    //CALCULATIONS FOR THE MINUS MENU DIALOG
    public void calculateMinusMenuTotal(final String menuId, final IAddToCartListener listener){
        // Builds the list for the minus dialog from each cart row whose vID contains menuId (the
        // plain row and its '_n' variants) and has a nonzero quantity. Each row becomes a MenuCart
        // carrying its selected customizations and add-ons. subcost is summed along the way with
        // the same formula as calculateTotal's plain mode. After the dialog is loaded,
        // refreshSearchView re-syncs mMenuList.
        new AsyncTask<Void, Void, ArrayList<MenuCart>>() {
            @Override
            protected ArrayList<MenuCart> doInBackground(Void... voids) {
                Cursor cursor = null,cCur = null,addOnsCur = null;
                subcost = 0;
                double itemCost;
                int quantity = 0,minQuantity=0;
                String customID,menuName,menuDesc,pos_itemId,pos_idine_uom,torqusId;
                int pos_idine_sitemCode,priceFlag,isCombo;
                ArrayList<MenuCart> itemArrays = null;
                String SELECT_DETAILS= " select * from menucart_table where vID like ?";
                try{
                    // The id is bound with % on both sides, so any row whose vID contains menuId
                    // is returned.
                    cursor = DatabaseWrapper.getInstance(mContext).rawQuery(SELECT_DETAILS, new String[]{"%" + menuId + "%"});
                    if (cursor != null) {
                        // Stays null only if the query returns no cursor; when nothing matches, an
                        // empty list is returned.
                        itemArrays = new ArrayList<>();
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast())
                            {
                                if(cursor.getInt(cursor.getColumnIndex("iQuantity"))!=0) {
                                    menuName = cursor.getString(cursor.getColumnIndex("vTitle"));
                                    menuDesc = cursor.getString(cursor.getColumnIndex("vDescription"));
                                    quantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                                    minQuantity = cursor.getInt(cursor.getColumnIndex("iMinQuantity"));
                                    customID = cursor.getString(cursor.getColumnIndex("vID"));
                                    itemCost = cursor.getDouble(cursor.getColumnIndex("iCost"));
                                    pos_itemId = cursor.getString(cursor.getColumnIndex("iPosItemId"));
                                    pos_idine_sitemCode = cursor.getInt(cursor.getColumnIndex("iPosCode"));
                                    pos_idine_uom = cursor.getString(cursor.getColumnIndex("iPosUom"));
                                    torqusId = cursor.getString(cursor.getColumnIndex("vTorqusId"));
                                    priceFlag = cursor.getInt(cursor.getColumnIndex("iPriceFlag"));
                                    isCombo = cursor.getInt(cursor.getColumnIndex("iIsCombo"));
                                    subcost = subcost + itemCost * quantity;

                                    MenuCustomization[] custMizations = null;
                                    cCur = DatabaseWrapper.getInstance(mContext).query("menuCustomizations_table", null, "vMenuId = ? AND ( iQuantity > ? OR bMandatory = ? )",
                                            new String[] {customID, "0","1"}, null);
                                    if (cCur != null && cCur.getCount() > 0) {
                                        // Arrays are sized by cursor count and filled by position.
                                        // A customization whose item query finds nothing leaves a
                                        // null slot, and an item whose quantity is not positive
                                        // does too, so consumers of these arrays may meet nulls.
                                        custMizations = new MenuCustomization[cCur.getCount()];
                                        cCur.moveToFirst();
                                        int itctr = 0;
                                        while (!cCur.isAfterLast()) {
                                            String customId = cCur.getString(cCur.getColumnIndex("vItemId"));
                                            String customCtgName = cCur.getString(cCur.getColumnIndex("vMenuitem"));
                                            Cursor sCur = DatabaseWrapper.getInstance(mContext).query("custItems_table", null, "iQuantity > ? AND vCustId = ?", new String[]{"0", customId}, null);
                                            if (sCur != null && sCur.getCount()>0) {
                                                MenuCustItem[] custItems = new MenuCustItem[sCur.getCount()];
                                                sCur.moveToFirst();
                                                int ctr = 0;
                                                while (!sCur.isAfterLast()) {
                                                    double custCost = sCur.getDouble(sCur.getColumnIndex("iCost"));
                                                    int custQty = sCur.getInt(sCur.getColumnIndex("iQuantity"));
                                                    if (custQty > 0) {
                                                        // Same formula as calculateTotal: item cost times
                                                        // its quantity times the cart row's quantity.
                                                        subcost = subcost + ((double) custCost * custQty) * cursor.getInt(cursor.getColumnIndex("iQuantity"));

                                                        custItems[ctr] = new MenuCustItem(sCur.getString(sCur.getColumnIndex("vItemId")), custCost, custQty,
                                                                sCur.getString(sCur.getColumnIndex("vMenuitem")),sCur.getString(sCur.getColumnIndex("vCustId")),
                                                                sCur.getString(sCur.getColumnIndex("vTorqusId")),sCur.getInt(sCur.getColumnIndex("iPriceFlag")),
                                                                sCur.getInt(sCur.getColumnIndex("iIsCombo")));
                                                    }
                                                    ctr++;
                                                    sCur.moveToNext();
                                                }
                                                int isSelect = cCur.getInt(cCur.getColumnIndex("iSelect"));
                                                // Customizations in the dialog are built with
                                                // quantity 1 and the stored iSelect flag.
                                                custMizations[itctr] = new MenuCustomization(isSelect, customCtgName, custItems, customId,1,
                                                        cCur.getString(cCur.getColumnIndex("vTorqusId")));
                                            }
                                            if (sCur != null)
                                                sCur.close();
                                            itctr++;
                                            cCur.moveToNext();
                                        }
                                    }

                                    MenuAddons[] addons = null;
                                    addOnsCur = DatabaseWrapper.getInstance(mContext).query("menuAddOns_table", null, "vMenuId = ? AND iQuantity > ?", new String[]{customID, "0"}, null);
                                    if (addOnsCur != null && addOnsCur.getCount() > 0) {
                                        addons = new MenuAddons[addOnsCur.getCount()];
                                        addOnsCur.moveToFirst();
                                        int ctr = 0;
                                        while (!addOnsCur.isAfterLast()) {
                                            double addOnCost = addOnsCur.getDouble(addOnsCur.getColumnIndex("iCost"));
                                            int addOnQty =  addOnsCur.getInt(addOnsCur.getColumnIndex("iQuantity"));
                                            if (addOnQty > 0) {
                                                subcost = subcost + ((double) addOnCost * addOnQty) * cursor.getInt(cursor.getColumnIndex("iQuantity"));

                                                addons[ctr] = new MenuAddons(addOnsCur.getString(addOnsCur.getColumnIndex("vItemId")), addOnCost, addOnQty,
                                                        addOnsCur.getString(addOnsCur.getColumnIndex("vMenuitem")), addOnsCur.getString(addOnsCur.getColumnIndex("vCtgName")),
                                                        addOnsCur.getInt(addOnsCur.getColumnIndex("iMin")), addOnsCur.getInt(addOnsCur.getColumnIndex("iMax")),
                                                        addOnsCur.getString(addOnsCur.getColumnIndex("vTorqusId")),addOnsCur.getInt(addOnsCur.getColumnIndex("iPriceFlag")),
                                                        addOnsCur.getInt(addOnsCur.getColumnIndex("iIsCombo")));
                                                ctr++;
                                            }
                                            addOnsCur.moveToNext();
                                        }
                                    }
                                    // The MenuCart keeps the row's vID, so a suffixed entry stays
                                    // distinct from the plain one in the dialog.
                                    MenuCart menuCart = new MenuCart(menuName, menuDesc, customID, itemCost, quantity,torqusId,priceFlag,isCombo);
                                    menuCart.setCustomizations(custMizations);
                                    menuCart.setAddons(addons);
                                    menuCart.setMinQuantity(minQuantity);
                                    menuCart.setPos_itemId(pos_itemId);
                                    menuCart.setPosIdineSitemCode(pos_idine_sitemCode);
                                    menuCart.setPosIdineUom(pos_idine_uom);
                                    // Utils.isCustomizedItem decides, per cart id, whether this
                                    // entry is marked as customized.
                                    menuCart.hasCustomizations = Utils.isCustomizedItem(mContext,customID);

                                    itemArrays.add(menuCart);
                                    // Per-row cursors are closed here, once for each listed row.
                                    if (addOnsCur != null)
                                        addOnsCur.close();
                                    if (cCur != null)
                                        cCur.close();
                                }
                                cursor.moveToNext();
                            }
                        }
                    }
                }catch (SQLException e)
                {
                    e.printStackTrace();
                }finally {
                    if (cursor != null)
                        cursor.close();
                }
                return itemArrays;
            }

            @Override
            protected void onPostExecute(ArrayList<MenuCart> menuCart) {
                // The dialog is loaded first; refreshSearchView then runs its own background task
                // and calls refreshAdapter when done.
                listener.loadMinusCartDialog(menuCart);
                refreshSearchView(listener);
            }
        }.execute();
    }

    /**
     * Reads DatabaseWrapper.getCartCount off the UI thread and passes it to setCartCount as a
     * decimal string; for example, 3 becomes "3".
     */
    public void setMenuCartCount(final IAddToCartListener listener){
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return DatabaseWrapper.getInstance(mContext).getCartCount();
            }

            @Override
            protected void onPostExecute(Integer count) {
                listener.setCartCount(Integer.toString(count));
            }
        }.execute();
    }
}
