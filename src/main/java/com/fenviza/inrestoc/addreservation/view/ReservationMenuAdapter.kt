/*
 * Lists the menu items for a reservation. Each row shows a food-type icon, the title, the unit and
 * line cost, and a quantity spinner. setItems must run before any row is created, because it
 * builds the spinner choices 0..paxLimit that each view holder's spinner adapter receives. Picking
 * a quantity stores it on the item, redraws the row's cost and asks AddReservationBaseUI to
 * recompute the total. It then enables or disables the reserve button against the pax limit.
 */
package com.fenviza.inrestoc.addreservation.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.common.FenviZaJSONParser
import com.fenviza.inrestoc.menu.view.Menu
import com.fenviza.inrestoc.util.Utils

import java.text.DecimalFormat

/**
 * This class is used to manage the menu item list
 * */


class ReservationMenuAdapter(
    private val mContext: Context,
    mMenuList: ArrayList<Menu>,
    private val mAddReservationBaseUI: AddReservationBaseUI
) : RecyclerView.Adapter<ReservationMenuAdapter.MenuViewHolder>() {

    /**
     * setItems replaces this list as a whole. getItems returns this same list, so quantities the
     * spinner sets are visible to whoever reads it.
     */
    private var mMenuList: ArrayList<Menu> = mMenuList
    /**
     * Holds the spinner labels "0" up to paxLimit, built in setItems. onCreateViewHolder reads it,
     * so creating a row before setItems fails on the unset lateinit.
     */
    private lateinit var countList: java.util.ArrayList<String>
    /**
     * Largest quantity a spinner offers; it stays 0 until setItems runs.
     */
    private var paxLimit = 0
    /**
     * Read once, when the adapter is built, from the application instance; its paxLimit is indexed
     * by FenviZaApplication.placeSpinner.
     */
    private val b2CconfigResults: FenviZaJSONParser.B2CconfigResults = FenviZaApplication.getInstance().b2cCategoryResult

    override fun getItemCount(): Int {
        return mMenuList.size
    }


    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {

        holder.menuTitle!!.text = mMenuList[holder.adapterPosition].title
        // Shows the unit price and the price times the quantity, each after R.string.Rs and
        // formatted with DECIMAL_FORMAT. For example, cost 150 and quantity 3 give 150 and a total
        // of 450.
        holder.menuCost!!.text = mAddReservationBaseUI.activity.resources.getString(R.string.Rs) +
                DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(mMenuList[holder.adapterPosition].cost) +
                " | Total: " + mAddReservationBaseUI.activity.resources.getString(R.string.Rs) +
                DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(mMenuList[holder.adapterPosition].cost *
                        mMenuList[holder.adapterPosition].quantity.toDouble())

        // Types 1 and 3 both get the veg icon, 2 non-veg and 4 egg; any other value leaves the
        // background as it was.
        if (mMenuList[holder.adapterPosition].food_type == 1 || mMenuList[holder.adapterPosition].food_type == 3) {
            holder.foodtype.setBackgroundResource(R.drawable.veg)
        } else if (mMenuList[holder.adapterPosition].food_type == 2) {
            holder.foodtype.setBackgroundResource(R.drawable.non_veg)
        } else if (mMenuList[holder.adapterPosition].food_type == 4) {
            holder.foodtype.setBackgroundResource(R.drawable.egg)
        }

        // Spinner positions match quantities because countList holds "0", "1", ... in order, so
        // quantity 3 selects position 3.
        holder.spinner_count.setSelection(mMenuList[holder.adapterPosition].quantity)
        // The keyed tag holds the row index for the listener. The default tag set next holds the
        // last applied quantity, and the two tags do not overwrite each other.
        holder.spinner_count.setTag(R.id.add_menu, holder.adapterPosition)
        holder.spinner_count.tag = mMenuList[holder.adapterPosition].quantity
        holder.spinner_count.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                    parentView: AdapterView<*>, selectedItemView: View?,
                    position: Int, id: Long
            ) {
                val oldValue: Int = holder.spinner_count.tag as Int
                // Acts only when the picked position differs from the last applied quantity and a
                // row index is present, so an event that repeats the shown quantity changes
                // nothing.
                if (oldValue != position && selectedItemView != null && parentView.getTag(R.id.add_menu) != null) {

                    val index = parentView.getTag(R.id.add_menu) as Int
                    // The index was stored at bind time; if setItems has since supplied a shorter
                    // list, the event is dropped.
                    if (index >= mMenuList.size) return
                    val menu = mMenuList[index]
                    menu.setQuantity(position)
                    mMenuList[index] = menu
                    holder.menuCost!!.text = mAddReservationBaseUI.activity.resources.getString(R.string.Rs) +
                            DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(menu.cost) + " | Total: " +
                            mAddReservationBaseUI.activity.resources.getString(R.string.Rs) +
                            DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(menu.cost * position.toDouble())
                    // Runs after the quantity is set, so the new total includes this row's change.
                    mAddReservationBaseUI.calculateTotal()
                    // Records the new quantity so the next selection event compares against it.
                    holder.spinner_count.tag = position
                    // Disables the reserve button with the pax-limit message only when the count
                    // from Utils exceeds paxLimit and the outlet is pay-and-reserve; otherwise it
                    // is enabled again. With paxLimit 10, a count of 11 disables it and 10 does
                    // not.
                    if(Utils.getSelectedMenuItemsCount(mMenuList) > paxLimit && Utils.isPayAndReserveEnabledOutlet()) {
                        mAddReservationBaseUI.toggleReserveButton(false, mContext.resources.getString(R.string.pax_limit_error, "" + b2CconfigResults.paxLimit.get(FenviZaApplication.placeSpinner)))
                    } else {
                        mAddReservationBaseUI.toggleReserveButton(true)
                    }
                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>) {
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MenuViewHolder {
        // Each holder gets the countList current at creation time for its spinner.
        return MenuViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.reserve_a_table_menu_item, viewGroup, false), mContext, countList)
    }


    fun getItems(): ArrayList<Menu> {
        return mMenuList
    }

    /**
     * Takes the configured pax limit for the current place on pay-and-reserve outlets, otherwise
     * 20. A limit of 20 gives 21 choices, "0" to "20".
     */
    fun setItems(items: ArrayList<Menu>) {
        mMenuList = items
        // Creates a new list object on each call, so holders created earlier keep the labels they
        // were given.
        countList = ArrayList()
        if (Utils.isPayAndReserveEnabledOutlet()) {
            paxLimit = b2CconfigResults.paxLimit.get(FenviZaApplication.placeSpinner)
        } else {
            paxLimit = 20 // default pax limit
        }
        for (value in 0..paxLimit) {
            countList.add(value.toString())
        }
        notifyDataSetChanged()
    }


    /**
     * Finds its views once and gives its spinner an ArrayAdapter over the quantity labels passed
     * in.
     */
    class MenuViewHolder(itemView: View, context: Context, countListCopy: ArrayList<String>) :
            RecyclerView.ViewHolder(itemView) {

        var foodtype: ImageView
        var menuTitle: TextView
        var menuCost: TextView
        var spinner_count: Spinner
        var spinnerAdapter: ArrayAdapter<String>

        init {

            foodtype = itemView.findViewById(R.id.food_type)
            menuTitle = itemView.findViewById(R.id.menu_title)
            menuCost = itemView.findViewById(R.id.menu_cost)
            spinner_count = itemView.findViewById(R.id.spinner_count)


            spinnerAdapter = ArrayAdapter(
                    context,
                    android.R.layout.simple_spinner_dropdown_item, countListCopy
            )

            spinner_count.adapter = spinnerAdapter

        }


    }
}
