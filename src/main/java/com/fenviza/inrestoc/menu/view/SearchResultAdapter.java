/*
 * Shows menu items that match a search query as cards, with a price and cart controls, and opens a
 * dialog where an item's customizations and add-ons are chosen before it goes into the cart. The
 * full item list comes from a MenuModel; the filter builds a sub-list from it, and setItems swaps
 * that list in and redraws. Each bind works out the shown price and wires the add and minus
 * controls. Items with customizations or add-ons go through displayCustomDialog, and all other
 * items change quantity in place. Both paths end in MenuModel cart calls, which receive the
 * context cast to SearchActivity.
 */
package com.fenviza.inrestoc.menu.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.menu.model.MenuModel;
import com.fenviza.inrestoc.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Feeds search-result rows to a RecyclerView. Click handlers read mMenuList at click time, so
 * after setItems they act on whatever list is then shown.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.MenuViewHolder> {
    /**
     * Source of the unfiltered menu list and target of every cart update (addMenuToCart,
     * minusMenuFromCart, calculateMinusMenuTotal).
     */
    private MenuModel mModel;
    /**
     * Rows currently on screen. setItems replaces the reference, and getItemCount and
     * onBindViewHolder index into it.
     */
    private ArrayList<Menu> mMenuList;
    Context mContext;
    /**
     * Holds the open customization dialog, or null. displayCustomDialog returns early while it is
     * showing, so only one dialog opens at a time. Both dialog buttons reset it to null.
     */
    Dialog customDialog;
    /**
     * Running price of the item being customized. It is reset to the item's base cost when a
     * dialog opens, and every option listener in that dialog adds to or subtracts from it.
     */
    double totalCost;
    /**
     * Add-ons of the dialog's item, grouped by categoryName in order of first appearance. It is
     * cleared and rebuilt each time a dialog opens for an item that has add-ons, and
     * Utils.checkAddonCount reads it.
     */
    LinkedHashMap<String, ArrayList<MenuAddons>> addonsByCategory = new LinkedHashMap<>();

    /**
     * The context is cast to SearchActivity on every cart call, so it must be a SearchActivity.
     */
    public SearchResultAdapter(MenuModel menuList, Context context) {
        totalCost = 0;
        mModel = menuList;
        // Creating a copy because later we need to filter the list based on the user's search query
        mMenuList = new ArrayList<>(mModel.getMenuData());
        mContext = context;
    }

    /**
     * Called with each new query text. It filters against the full model list, not the currently
     * shown list, so deleting characters widens the results again.
     */
    public void onQueryTextChange(String newText) {
        ArrayList<Menu> filteredModelList = filter(newText);
        setItems(filteredModelList);
    }

    /**
     * Matches case-insensitively by substring of the title: the query "pan" keeps "Paneer Tikka"
     * and "Pan Pizza". toLowerCase uses the default locale.
     */
    private ArrayList<Menu> filter(String query) {
        if (query.isEmpty()) {
            // An empty query returns the model's own list, not a copy, so mMenuList then refers to
            // the same list the model holds.
            return mModel.getMenuData();
        } else {
            query = query.toLowerCase();
            final ArrayList<Menu> filteredList = new ArrayList<>();
            for (Menu menuItem : mModel.getMenuData()) {
                final String title = menuItem.getTitle().toLowerCase();
                if (title.contains(query)) {
                    filteredList.add(menuItem);
                }
            }
            return filteredList;
        }
    }

    /**
     * Swaps in the list and redraws every row, then syncs the offline snackbar. Offline, an
     * existing snackbar is shown if hidden. Online, it is dismissed and the static field is
     * cleared, so later calls skip it until one is set again.
     */
    public void setItems(ArrayList<Menu> menuList) {
        mMenuList = menuList;
        notifyDataSetChanged();
        if (MenuBaseUI.isRestaurantOffline()) {
            if (MenuFragment.snack != null && !MenuFragment.snack.isShown()) {
                MenuFragment.snack.show();
            }
        } else {
            if (MenuFragment.snack != null) {
                MenuFragment.snack.dismiss();
                MenuFragment.snack = null;
            }
        }
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.menu_item_with_image, parent, false);
        return new MenuViewHolder(view);
    }

    /**
     * Sets the text, the derived price, the food-type icon and the cart controls for one row.
     * Listeners capture the bind-time position and re-read mMenuList when clicked.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(final MenuViewHolder holder, final int position) {
        holder.nameText.setText(mMenuList.get(position).title);
        // The category line is always shown.
        holder.categoryNameText.setText("in Category: "+mMenuList.get(position).categoryName);
        holder.categoryNameText.setVisibility(View.VISIBLE);
        String descText = mMenuList.get(position).description;
        // A null or empty description hides the view with GONE, so it takes no space.
        if ((descText == null) || (descText.isEmpty())) {
            holder.descriptionText.setVisibility(View.GONE);
        } else {
            holder.descriptionText.setText(descText);
            holder.descriptionText.setVisibility(View.VISIBLE);
        }
        // The shown price is the base cost plus the first option of each mandatory customization,
        // plus the cost of the first addonsMin add-ons in array order. Example: cost 100, one
        // mandatory customization whose first option costs 20, and addonsMin 1 with a first add-on
        // at 15, gives 135, with the "onwards" label visible.
        double totalPrice = mMenuList.get(position).cost;
        MenuCustomization[] resultcusList = mMenuList.get(position).getCustomizations();
        MenuAddons[] resultlist = mMenuList.get(position).getAddons();
        // Any customization, mandatory or not, makes the onwards label visible.
        if (resultcusList != null && resultcusList.length > 0) {
            holder.onwardsText.setVisibility(View.VISIBLE);
            for (int i = 0; i < resultcusList.length; i++) {
                if (resultcusList[i].isMandatory == 1) {
                    totalPrice += resultcusList[i].custItems[0].cost;
                }
            }
        } else {
            holder.onwardsText.setVisibility(View.GONE);
        }
        // This check runs after the customization check, and it hides onwardsText only when the
        // item has no customizations either.
        if (resultlist != null && resultlist.length != 0) {
            holder.onwardsText.setVisibility(View.VISIBLE);
            // The minimum is read from the first add-on only, and the loop indexes the whole
            // add-on array, so addonsMin must not exceed its length.
            int min = resultlist[0].addonsMin;
            if (min != 0) {
                for (int a = 0; a < min; a++) {
                    totalPrice += resultlist[a].cost;
                }
            }
        } else if (resultcusList == null || resultcusList.length == 0) {
            holder.onwardsText.setVisibility(View.GONE);
        }

        // Prefixes the currency string resource and formats with the shared decimal pattern.
        holder.priceText.setText(mContext.getString(R.string.Rs) + new DecimalFormat
                (FenviZaConstant.DECIMAL_FORMAT).format(totalPrice));
        holder.priceText.setVisibility(View.VISIBLE);
        // food_type 1 or 3 gives the veg icon, 2 non-veg and 4 egg. Any other value sets nothing,
        // so a recycled view keeps the background it had before.
        if ( mMenuList.get(position).food_type == 1 || mMenuList.get(position).food_type == 3) {
            holder.foodTypeIcon.setBackgroundResource(R.drawable.veg);
        } else if (mMenuList.get(position).food_type == 2) {
            holder.foodTypeIcon.setBackgroundResource(R.drawable.non_veg);
        } else if (mMenuList.get(position).food_type == 4) {
            holder.foodTypeIcon.setBackgroundResource(R.drawable.egg);
        }
        // Cart controls appear only when the static order flag is on. Otherwise the row is
        // display-only.
        if (HomeScreenActivity.isOrder) {
            // Only is_avail == 1 shows the add and count controls. Any other value shows the
            // out-of-stock label instead.
            if (mMenuList.get(position).is_avail == 1) {
                holder.outOfStockText.setVisibility(View.GONE);
                holder.buttonsLayout.setVisibility(View.VISIBLE);
                holder.addButtonText.setVisibility(View.VISIBLE);
            } else {
                holder.outOfStockText.setVisibility(View.VISIBLE);
                holder.buttonsLayout.setVisibility(View.GONE);
                holder.addButtonText.setVisibility(View.GONE);
            }

            // Offline, the buttons are disabled and no new listeners are attached. Listeners set
            // on an earlier bind stay on the views, which is why each one checks the offline state
            // again first.
            if (MenuBaseUI.isRestaurantOffline()) {
                if (MenuFragment.snack != null && !MenuFragment.snack.isShown()) {
                    MenuFragment.snack.show();
                }
                holder.addMenuIcon.setEnabled(false);
                holder.minusMenuIcon.setEnabled(false);
                holder.addButtonText.setEnabled(false);
            } else {
                holder.addMenuIcon.setEnabled(true);
                holder.minusMenuIcon.setEnabled(true);
                holder.addButtonText.setEnabled(true);
                // Items with customizations or add-ons open the dialog. Plain items jump to the
                // minimum quantity if below it, or else go up by one. Example: with minQuantity 3,
                // quantity 0 becomes 3 and quantity 3 becomes 4. The model is then told to add the
                // item at this position.
                holder.addMenuIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int temp_qty;

                        if (MenuBaseUI.isRestaurantOffline()) {
                            return;
                        }
                        // Re-read at click time, so the check uses the item now at this position
                        // in mMenuList.
                        MenuCustomization[] nCusList = mMenuList.get(position).getCustomizations();
                        MenuAddons[] menuList = mMenuList.get(position).getAddons();
                        if ((nCusList != null && nCusList.length > 0) || ((menuList != null) && (menuList.length > 0))) {
                            displayCustomDialog(mMenuList.get(position), position);
                        } else {
                            temp_qty = mMenuList.get(position).getQuantity();
                            if (mMenuList.get(position).getMinQuantity() > temp_qty) {
                                mMenuList.get(position).setQuantity(mMenuList.get(position).getMinQuantity());
                            } else {
                                mMenuList.get(position).setQuantity(temp_qty + 1);
                            }
                            notifyDataSetChanged();

                            // The null arguments stand for no customization items, add-ons, parent
                            // ids or add-on counts, as a plain item has none.
                            mModel.addMenuToCart(mMenuList, position, null, null,
                                    null, null, (SearchActivity) mContext);
                        }
                    }
                });

                // Same behaviour as the plus icon. The text "add" button and the plus icon are two
                // entry points to one flow.
                holder.addButtonText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int temp_qty;

                        if (MenuBaseUI.isRestaurantOffline()) {
                            return;
                        }
                        MenuCustomization[] nCusList = mMenuList.get(position).getCustomizations();
                        MenuAddons[] menuList = mMenuList.get(position).getAddons();
                        if ((nCusList != null && nCusList.length > 0) || ((menuList != null) && (menuList.length > 0))) {
                            displayCustomDialog(mMenuList.get(position), position);
                        } else {
                            temp_qty = mMenuList.get(position).getQuantity();
                            if (mMenuList.get(position).getMinQuantity() > temp_qty) {
                                mMenuList.get(position).setQuantity(mMenuList.get(position).getMinQuantity());
                            } else {
                                mMenuList.get(position).setQuantity(temp_qty + 1);
                            }
                            notifyDataSetChanged();

                            mModel.addMenuToCart(mMenuList, position, null, null,
                                    null, null, (SearchActivity) mContext);
                        }
                    }
                });

                // Customized items hand the removal to the model by menuId, because their cart
                // lines carry per-selection data. Plain items step down by one, and a quantity
                // equal to the minimum drops straight to zero. Example: with minQuantity 3,
                // quantity 3 becomes 0 and 5 becomes 4. A quantity of 0 does nothing.
                holder.minusMenuIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MenuBaseUI.isRestaurantOffline()) {
                            return;
                        }
                        int temp_qty = mMenuList.get(position).getQuantity();
                        MenuCustomization[] nCusList = mMenuList.get(position).getCustomizations();
                        MenuAddons[] menuList = mMenuList.get(position).getAddons();
                        if ((nCusList != null && nCusList.length > 0) || ((menuList != null) && (menuList.length > 0))) {
                            mModel.calculateMinusMenuTotal(mMenuList.get(position).menuId, (SearchActivity) mContext);
                        } else if (temp_qty > 0) {
                            if (mMenuList.get(position).getMinQuantity() == temp_qty) {
                                temp_qty = 1;
                            }
                            mMenuList.get(position).setQuantity(temp_qty - 1);
                            notifyDataSetChanged();
                            mModel.minusMenuFromCart(mMenuList, position, (SearchActivity) mContext);
                        }
                    }
                });
            }
            // This test uses field nullness, not array length, so an empty addons or
            // customizations array still counts the item as customizable here. Such items show
            // total_quantity, which the dialog's add button increments. Plain items show their
            // quantity.
            if (mMenuList.get(position).addons != null || mMenuList.get(position).customizations != null) {
                if (mMenuList.get(position).total_quantity > 0) {
                    holder.countText.setText(Integer.toString(mMenuList.get(position).total_quantity));
                    holder.addButtonText.setVisibility(View.GONE);
                    holder.countText.setVisibility(View.VISIBLE);
                } else {
                    holder.countText.setText("0");
                    holder.addButtonText.setVisibility(View.VISIBLE);
                }
            } else {
                if (mMenuList.get(position).getQuantity() > 0) {
                    holder.addButtonText.setVisibility(View.GONE);
                    holder.countText.setText(Integer.toString(mMenuList.get(position).getQuantity()));
                } else {
                    holder.countText.setText("0");
                    holder.addButtonText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Outside order mode the add and count controls are hidden.
            holder.buttonsLayout.setVisibility(View.GONE);
            holder.addButtonText.setVisibility(View.GONE);

            if (mMenuList.get(position).is_avail == 0) {
                holder.outOfStockText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, which is the filtered one after a search.
        return mMenuList.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the adapter position as the id, so an id follows the row slot, not the menu item.
        return position;
    }

    /**
     * Caches each row's views so binding does no repeated lookups.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView nameText;
        TextView descriptionText;
        TextView priceText;
        TextView countText;
        TextView outOfStockText;
        LinearLayout buttonsLayout;
        ImageView foodTypeIcon;
        ImageView minusMenuIcon;
        ImageView addMenuIcon;
        TextView addButtonText;
        TextView onwardsText;
        TextView categoryNameText;

        MenuViewHolder(View itemView) {
            super(itemView);
            // Every later lookup is made inside the card, so the row layout must keep these ids
            // under the view with id cv.
            cardView = itemView.findViewById(R.id.cv);
            nameText = cardView.findViewById(R.id.name);
            descriptionText = cardView.findViewById(R.id.desc);
            priceText = cardView.findViewById(R.id.price);
            countText = cardView.findViewById(R.id.count);
            outOfStockText = cardView.findViewById(R.id.out_of_stock);
            buttonsLayout = cardView.findViewById(R.id.buttons_layout);
            foodTypeIcon = cardView.findViewById(R.id.food_type);
            minusMenuIcon = cardView.findViewById(R.id.minus_menu);
            addMenuIcon = cardView.findViewById(R.id.add_menu);
            addButtonText = cardView.findViewById(R.id.add_button);
            onwardsText = cardView.findViewById(R.id.onwards);
            categoryNameText = cardView.findViewById(R.id.ctg_name);
        }
    }

    /**
     * Builds the options dialog for one item. It adds a section per customization and one add-ons
     * section grouped by category, and each option's listener keeps totalCost and the selection
     * lists in step. The add button validates the add-on counts and the mandatory choices, then
     * passes the selections to the model.
     */
    private void displayCustomDialog(final Menu mMenuObj, final int position) {
        if ((customDialog != null) && (customDialog.isShowing()))
            return;
        // The selection state lives only for this dialog. It holds the chosen option ids and their
        // parent ids (one entry per chosen option), add-on keys of the form "mId|categoryName",
        // the ids of mandatory customizations, and a count for each chosen add-on key.
        final ArrayList<String> cItemIDList = new ArrayList<>();
        final ArrayList<String> cParentIDList = new ArrayList<>();
        final ArrayList<String> addonsList = new ArrayList<>();
        final List<String> mendatoryList = new ArrayList<>();
        final LinkedHashMap<String, Integer> addonCountList = new LinkedHashMap<>();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final MenuCustomization[] cList;
        final MenuAddons[] mAddonList;
        final View promptsView = inflater.inflate(R.layout.customization_layout, null);
        Button addToOrderBut = promptsView.findViewById(R.id.accept_but);
        Button cancelBut = promptsView.findViewById(R.id.cancel_but);
        ((TextView) promptsView.findViewById(R.id.menu_title)).setText(mMenuObj.title);
        // The running price restarts at the base cost on every open, so choices made in an earlier
        // dialog do not carry over.
        totalCost = mMenuObj.cost;
        ((TextView) promptsView.findViewById(R.id.menu_cost)).setText
                ("Cost: " + mContext.getResources().getString(R.string.Rs)
                        + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
        // When this preference equals 1, the price line is made INVISIBLE. It still takes its
        // space, but the value is hidden.
        if (FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.TORQUS_WLA) == 1) {
            promptsView.findViewById(R.id.menu_cost).setVisibility(View.INVISIBLE);
        }
        cList = mMenuObj.getCustomizations();
        mAddonList = mMenuObj.getAddons();
        LinearLayout customizationLayout = (LinearLayout) promptsView.findViewById(R.id.ctg_layout);
        // The container is cleared because the sections are added to it programmatically.
        customizationLayout.removeAllViews();
        if (cList != null) {
            for (int i = 0; i < cList.length; i++) {
                View choiceView = inflater.inflate(R.layout.customization_item_layout, customizationLayout, false);
                ((TextView) choiceView.findViewById(R.id.customization_title)).setText(cList[i].cust_name);
                LinearLayout radioGroup = (LinearLayout) choiceView.findViewById(R.id.radio_grp);
                radioGroup.removeAllViews();
                // Mandatory groups are recorded for the check on the add button and get a visible
                // marker.
                if (cList[i].isMandatory == 1) {
                    mendatoryList.add(cList[i].mId);
                    ((TextView) choiceView.findViewById(R.id.mandatory_symbol)).setVisibility(View.VISIBLE);
                }
                for (int cd = 0; cd < cList[i].custItems.length; cd++) {
                    // Multi-select groups build checkbox rows. All other groups build radio rows,
                    // which the listeners below keep to a single choice.
                    if (cList[i].isMultiselect == 1) {
                        LinearLayout childLayout = (LinearLayout) choiceView;
                        final View radioChoiceView = inflater.inflate(R.layout.menu_customization_checkbox, childLayout, false);
                        TextView tv = (TextView) radioChoiceView.findViewById(R.id.cust_item_name);
                        TextView cost = (TextView) radioChoiceView.findViewById(R.id.cust_item_price);
                        final CheckBox rb = (CheckBox) radioChoiceView.findViewById(R.id.r_button);
                        // The box ignores direct taps, so every toggle goes through the row's
                        // click listener, which also updates the price and ids.
                        rb.setClickable(false);
                        rb.setBackgroundResource(R.drawable.checkbox_drawable);

                        // The option object is stored as a tag keyed by a resource id, and the
                        // row's click listener reads it back.
                        radioChoiceView.setTag(R.id.accept_but, cList[i].custItems[cd]);

                        // The first option of a mandatory group starts selected and counted, which
                        // matches the "onwards" price shown in the list. Example: base 100 plus a
                        // first option at 20 opens the dialog at 120.
                        if (cList[i].isMandatory == 1) {
                            if (cd == 0) {
                                rb.setChecked(true);
                                totalCost += cList[i].custItems[cd].cost;
                                cItemIDList.add(cList[i].custItems[cd].mId);
                                cParentIDList.add(cList[i].custItems[cd].mParentID);
                                ((TextView) promptsView.findViewById(R.id.menu_cost)).setText
                                        ("Cost: " + mContext.getResources().getString(R.string.Rs)
                                                + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                            }
                        }

                        // Toggles the option and moves its cost and ids in or out.
                        // ArrayList.remove(Object) drops only the first equal entry, so one equal
                        // id is removed per uncheck.
                        radioChoiceView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MenuCustItem cBean = (MenuCustItem) v.getTag(R.id.accept_but);
                                CheckBox rb = (CheckBox) v.findViewById(R.id.r_button);
                                if (rb.isChecked()) {
                                    totalCost = totalCost - cBean.cost;
                                    cItemIDList.remove(cBean.mId);
                                    cParentIDList.remove(cBean.mParentID);
                                    rb.setChecked(false);
                                } else {
                                    totalCost = totalCost + cBean.cost;
                                    cItemIDList.add(cBean.mId);
                                    cParentIDList.add(cBean.mParentID);
                                    rb.setChecked(true);
                                }

                                ((TextView) promptsView.findViewById(R.id.menu_cost)).setText
                                        ("Cost: " + mContext.getResources().getString(R.string.Rs)
                                                + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                            }
                        });
                        tv.setText(cList[i].custItems[cd].name);

                        // A zero-cost option hides its price label. Otherwise the formatted price
                        // is shown.
                        if ((cList[i].custItems[cd].cost == 0.0) || (cList[i].custItems[cd].cost == 0.0))
                            cost.setVisibility(View.GONE);
                        else
                            cost.setVisibility(View.VISIBLE);
                        cost.setText("" + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(cList[i].custItems[cd].cost));

                        radioGroup.addView(radioChoiceView);
                    } else {
                        LinearLayout childLayout = (LinearLayout) choiceView;
                        final View radioChoiceView = inflater.inflate(R.layout.menu_customization_radio_button, childLayout, false);
                        TextView tv = (TextView) radioChoiceView.findViewById(R.id.cust_item_name);
                        TextView cost = (TextView) radioChoiceView.findViewById(R.id.cust_item_price);
                        final RadioButton rb = (RadioButton) radioChoiceView.findViewById(R.id.r_button);
                        rb.setBackgroundResource(R.drawable.radio_button_drawable);
                        // Radio ids are the group layout's id plus cd + 1. A group with id G and
                        // three options gets G+1, G+2 and G+3, the range the checked-change
                        // listener walks to clear the other options.
                        rb.setId((int) ((radioGroup.getId()) + cd + 1));
                        rb.setClickable(false);

                        radioChoiceView.setTag(R.id.accept_but, cList[i].custItems[cd]);
                        radioChoiceView.setTag(R.id.or_text, (radioGroup.getId()) + cd + 1);

                        if (cList[i].isMandatory == 1) {
                            if (cd == 0) {
                                rb.setChecked(true);
                                totalCost += cList[i].custItems[cd].cost;
                                cItemIDList.add(cList[i].custItems[cd].mId);
                                cParentIDList.add(cList[i].custItems[cd].mParentID);
                                ((TextView) promptsView.findViewById(R.id.menu_cost)).setText
                                        ("Cost: " + mContext.getResources().getString(R.string.Rs)
                                                + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                            }
                        }

                        // The row click only flips the radio. setChecked calls the checked-change
                        // listener synchronously when the state changes, so totalCost is already
                        // updated when the price text below is refreshed.
                        radioChoiceView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MenuCustItem cBean = (MenuCustItem) v.getTag(R.id.accept_but);
                                RadioButton rb = (RadioButton) v.findViewById((int) v.getTag(R.id.or_text));

                                if (rb.isChecked()) {
                                    rb.setChecked(false);
                                } else {
                                    rb.setChecked(true);
                                }
                                ((TextView) promptsView.findViewById(R.id.menu_cost)).setText
                                        ("Cost: " + mContext.getResources().getString(R.string.Rs)
                                                + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                            }
                        });
                        rb.setTag(R.id.accept_but, cList[i].custItems[cd]);
                        // When checked, this walks ids from the group's id + 1 up through its
                        // child count and unchecks every other radio. Each one that was checked
                        // fires this listener with false and subtracts its cost. Then it adds this
                        // option. Example: in group G, moving from G+1 (cost 10) to G+2 (cost 25)
                        // subtracts 10 and adds 25.
                        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                MenuCustItem cBean = (MenuCustItem) buttonView.getTag(R.id.accept_but);
                                if (isChecked) {
                                    // Uncheck every other radio button of this group
                                    ViewGroup parent = ((ViewGroup) buttonView.getParent().getParent());
                                    int start = parent.getId();
                                    int end = parent.getId() + parent.getChildCount();
                                    int n = start;
                                    while (start < end) {
                                        n = n + 1;
                                        if (buttonView.getId() != n)
                                            ((RadioButton) parent.findViewById(n)).setChecked(false);
                                        start = start + 1;
                                    }

                                    totalCost += cBean.cost;
                                    cItemIDList.add(cBean.mId);
                                    cParentIDList.add(cBean.mParentID);

                                    rb.setChecked(true);
                                } else {
                                    // Unchecking reverses the selection's cost and ids. For a
                                    // radio this happens when another option in the same group is
                                    // chosen, or when the selected row is tapped again.
                                    totalCost -= cBean.cost;
                                    cItemIDList.remove(cBean.mId);
                                    cParentIDList.remove(cBean.mParentID);
                                    rb.setChecked(false);
                                }
                            }
                        });
                        tv.setText(cList[i].custItems[cd].name);

                        if ((cList[i].custItems[cd].cost == 0.0) || (cList[i].custItems[cd].cost == 0.0))
                            cost.setVisibility(View.GONE);
                        else
                            cost.setVisibility(View.VISIBLE);
                        cost.setText("" + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(cList[i].custItems[cd].cost));
                        radioGroup.addView(radioChoiceView);
                    }
                }
                customizationLayout.addView(choiceView);
            }
        }

        if (mAddonList != null) {
            // Cleared so that groups from a previously opened item do not show up in this dialog.
            if (addonsByCategory != null) {
                addonsByCategory.clear();
            }
            for (int i = 0; i < mAddonList.length; i++) {
                ArrayList<MenuAddons> addonsList1;
                // Groups add-ons under their categoryName, with a new list for the first add-on of
                // each category. LinkedHashMap keeps the categories in the order they first appear
                // in the array.
                if (addonsByCategory.containsKey(mAddonList[i].categoryName)) {
                    addonsList1 = addonsByCategory.get(mAddonList[i].categoryName);
                    addonsList1.add(mAddonList[i]);
                } else {
                    addonsList1 = new ArrayList<>();
                    addonsList1.add(mAddonList[i]);
                }
                addonsByCategory.put(mAddonList[i].categoryName, addonsList1);
            }

            // One "Add-ons" section holds a nested block for each category.
            final View choiceView = inflater.inflate(R.layout.customization_item_layout, customizationLayout, false);
            ((TextView) choiceView.findViewById(R.id.customization_title)).setText("Add-ons");
            LinearLayout addonsLayout = (LinearLayout) choiceView.findViewById(R.id.radio_grp);
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margins are raw pixel values, not dp.
            mParams.setMargins(30, 30, 30, 0);
            addonsLayout.setLayoutParams(mParams);
            addonsLayout.setBackground(null);

            // Numbers the categories from 1 as they are iterated, and is used in the option layout
            // id below.
            int levelCount = 0;
            for (Map.Entry<String, ArrayList<MenuAddons>> ok : addonsByCategory.entrySet()) {
                levelCount++;
                View categoryLayout = inflater.inflate(R.layout.customization_item_layout, (LinearLayout) choiceView, false);

                ((TextView) categoryLayout.findViewById(R.id.customization_title)).setText(addonsByCategory.get(ok.getKey()).get(0).categoryName);
                TextView countText = categoryLayout.findViewById(R.id.addon_count_text);
                // Limits are read from the category's first add-on, so all add-ons in a category
                // are treated as sharing them. A min of 0 shows only the maximum, a max of 0 shows
                // only the minimum, and both 0 hide the limits row.
                String addonCountText = " Minimum : (" + addonsByCategory.get(ok.getKey()).get(0).addonsMin
                        + ")   Maximum : (" + addonsByCategory.get(ok.getKey()).get(0).addonsMax + ")";
                if (addonsByCategory.get(ok.getKey()).get(0).addonsMin == 0)
                    addonCountText = "Maximum : (" + addonsByCategory.get(ok.getKey()).get(0).addonsMax + ")";
                else if (addonsByCategory.get(ok.getKey()).get(0).addonsMax == 0)
                    addonCountText = "Minimum : (" + addonsByCategory.get(ok.getKey()).get(0).addonsMin + ")";
                countText.setText(addonCountText);

                if ((addonsByCategory.get(ok.getKey()).get(0).addonsMin) + (addonsByCategory.get(ok.getKey()).get(0).addonsMax) == 0)
                    ((View) countText.getParent()).setVisibility(View.GONE);
                else
                    ((View) countText.getParent()).setVisibility(View.VISIBLE);
                LinearLayout addonChoiceLayout = (LinearLayout) categoryLayout.findViewById(R.id.radio_grp);
                addonChoiceLayout.removeAllViews();
                for (int j = 0; j < addonsByCategory.get(ok.getKey()).size(); j++) {
                    // The id is set again for each add-on, so it ends as the value computed for
                    // the category's last add-on.
                    addonChoiceLayout.setId(8665 + (levelCount * 10) + j);
                    final View addonChoiceView = inflater.inflate(R.layout.menu_customization_checkbox,
                            (LinearLayout) categoryLayout, false);
                    TextView tv = addonChoiceView.findViewById(R.id.cust_item_name);
                    TextView cost = addonChoiceView.findViewById(R.id.cust_item_price);
                    RelativeLayout titleLayout = addonChoiceView.findViewById(R.id.item_layout);
                    final LinearLayout buttonsLayout = addonChoiceView.findViewById(R.id.buttons_layout);
                    final CheckBox cb = addonChoiceView.findViewById(R.id.r_button);
                    final ImageView addMenu = addonChoiceView.findViewById(R.id.add_menu);
                    final ImageView minusMenu = addonChoiceView.findViewById(R.id.minus_menu);
                    final TextView countText1 = addonChoiceView.findViewById(R.id.count);
                    // The count starts hidden. The plus and minus buttons in buttons_layout are
                    // shown when the add-on is selected.
                    countText1.setVisibility(View.GONE);
                    cb.setClickable(false);
                    cb.setBackgroundResource(R.drawable.checkbox_drawable);

                    addonChoiceView.setTag(R.id.accept_but, addonsByCategory.get(ok.getKey()).get(j));

                    // A tap on a selected add-on removes it completely, subtracting its cost times
                    // its count: an add-on at 30 with count 2 removes 60. A tap on an unselected
                    // add-on adds one unit at count 1, but only if Utils.checkAddonCount allows
                    // another choice in the category.
                    addonChoiceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final MenuAddons cBean = (MenuAddons) v.getTag(R.id.accept_but);
                            final CheckBox cb = v.findViewById(R.id.r_button);
                            if (cb.isChecked()) {
                                totalCost -= ((cBean.cost) * Integer.parseInt(countText1.getText().toString()));
                                addonsList.remove(cBean.mId + "|" + cBean.categoryName);
                                cb.setChecked(false);
                                buttonsLayout.setVisibility(View.GONE);
                                addonCountList.remove(cBean.mId + "|" + cBean.categoryName);
                            } else if (Utils.checkAddonCount(addonsByCategory, addonsList, cBean)) {
                                totalCost += cBean.cost;
                                addonsList.add(cBean.mId + "|" + cBean.categoryName);
                                cb.setChecked(true);
                                buttonsLayout.setVisibility(View.VISIBLE);
                                countText1.setText("1");
                                addonCountList.put(cBean.mId + "|" + cBean.categoryName, Integer.parseInt(countText1.getText().toString()));
                            }

                            // The plus and minus listeners are attached, or replaced, on each row
                            // tap, so they only work after the add-on has been tapped at least
                            // once.
                            addMenu.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each plus adds one unit's cost and stores the new count
                                    // under the add-on key.
                                    countText1.setText(Integer.parseInt(countText1.getText().toString()) + 1 + "");
                                    totalCost += cBean.cost;
                                    ((TextView) promptsView.findViewById(R.id.menu_cost))
                                            .setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                                    addonCountList.put(cBean.mId + "|" + cBean.categoryName, Integer.parseInt(countText1.getText().toString()));
                                }
                            });

                            minusMenu.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Above 1, minus takes one unit off. At count 1 it deselects
                                    // the add-on, removing its key, count and one unit's cost.
                                    if ((Integer.parseInt(countText1.getText().toString()) - 1) != 0) {
                                        totalCost -= cBean.cost;
                                        countText1.setText(Integer.parseInt(countText1.getText().toString()) - 1 + "");
                                        ((TextView) promptsView.findViewById(R.id.menu_cost))
                                                .setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                                        addonCountList.put(cBean.mId + "|" + cBean.categoryName, Integer.parseInt(countText1.getText().toString()));
                                    } else {
                                        buttonsLayout.setVisibility(View.GONE);

                                        totalCost -= cBean.cost;
                                        addonsList.remove(cBean.mId + "|" + cBean.categoryName);
                                        cb.setChecked(false);
                                        ((TextView) promptsView.findViewById(R.id.menu_cost))
                                                .setText("Cost: " + mContext.getResources().getString(R.string.Rs)
                                                        + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                                        addonCountList.remove(cBean.mId + "|" + cBean.categoryName);
                                    }
                                }
                            });

                            ((TextView) promptsView.findViewById(R.id.menu_cost))
                                    .setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                        }
                    });

                    tv.setText(addonsByCategory.get(ok.getKey()).get(j).name);

                    if ((addonsByCategory.get(ok.getKey()).get(j).cost == 0.0) || (addonsByCategory.get(ok.getKey()).get(j).cost == 0.0))
                        cost.setVisibility(View.GONE);
                    else
                        cost.setVisibility(View.VISIBLE);
                    cost.setText("" + mContext.getResources().getString(R.string.Rs) + new DecimalFormat
                            (FenviZaConstant.DECIMAL_FORMAT).format(addonsByCategory.get(ok.getKey()).get(j).cost));

                    addonChoiceLayout.addView(addonChoiceView);
                }
                addonsLayout.addView(categoryLayout);
            }
            customizationLayout.addView(choiceView);
        }

        // A new Dialog is built on every open, with no title bar and a transparent window so the
        // layout draws its own frame.
        customDialog = new Dialog(mContext);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        customDialog.setContentView(promptsView);

        addToOrderBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add-on count check runs first. If it fails, the click returns with the
                // dialog still open and all choices intact.
                if (!Utils.checkAddonCount(addonsByCategory, mMenuObj.addons, addonsList))
                    return;
                // Every mandatory customization id must appear among the selected parent ids, or a
                // toast asks for the missing choice.
                if ((mendatoryList.size() != 0) && (!Utils.checkMandatoryFields(cParentIDList, mendatoryList))) {
                    Toast.makeText(mContext, "Please select mandatory fields.", Toast.LENGTH_SHORT).show();
                } else {
                    // The field is cleared so that the guard at the top allows the next dialog to
                    // open.
                    customDialog.dismiss();
                    customDialog.cancel();
                    customDialog = null;

                    // The quantity becomes the minimum if the current quantity is below it, and
                    // otherwise 1. Example: with minQuantity 2, quantity 0 becomes 2 and quantity
                    // 2 becomes 1. total_quantity counts each confirmed dialog and is the number
                    // the row shows.
                    int temp_qty = mMenuObj.getQuantity();

                    if (mMenuObj.getMinQuantity() > temp_qty) {
                        mMenuObj.setQuantity(mMenuObj.getMinQuantity());
                    } else {
                        mMenuObj.setQuantity(1);
                    }
                    ++mMenuObj.total_quantity;
                    notifyDataSetChanged();

                    // Remove duplicate parent ids while keeping their order
                    ArrayList<String> cParentIDList1 = new ArrayList<>();
                    // This assignment makes cParentIDList1 the same list as cParentIDList, so the
                    // de-duplication rewrites the captured list. [A, A, B] becomes [A, B].
                    cParentIDList1 = cParentIDList;
                    LinkedHashSet<String> hs = new LinkedHashSet<>();
                    hs.addAll(cParentIDList1);
                    cParentIDList1.clear();
                    cParentIDList1.addAll(hs);
                    // Hands over the chosen option ids, the add-on keys, the de-duplicated parent
                    // ids and the per-add-on counts.
                    mModel.addMenuToCart(mMenuList, position, cItemIDList, addonsList,
                            cParentIDList1, addonCountList, (SearchActivity) mContext);
                }

            }
        });

        cancelBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards the dialog's selections. totalCost keeps its last value until
                // the next open resets it.
                customDialog.dismiss();
                customDialog.cancel();
                customDialog = null;
            }
        });
        // The window animation must be set before show() to apply to this appearance.
        customDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        customDialog.show();
    }
}
