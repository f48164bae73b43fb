/*
 * Shows alternate outlets as a single-choice list. Each row shows a title made of the discount and
 * restaurant name, the seats left and a check icon. Tapping a row marks it selected, redraws every
 * row and passes that outlet to the callback.
 */
package com.fenviza.inrestoc.addreservation.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.addreservation.data.AlternateOutlet

class AlternateOutletAdapter(val mData: ArrayList<AlternateOutlet>, val callback: (AlternateOutlet) -> Unit) :
        RecyclerView.Adapter<AlternateOutletAdapter.ViewHolder>() {

    /**
     * Adapter position of the chosen row; -1 means none is chosen, so every row shows the gray
     * icon.
     */
    var mSelectedOutlet =-1
    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mData[holder.adapterPosition]

        var restaurantTitle = holder.itemView.findViewById<TextView>(R.id.restaurant_discount)
        // A nonzero discount goes before the name, e.g. 15 and "Spice" give "15% Off at Spice"; a
        // discount of 0 shows only the name.
        val discountMessage = if(data.discount != 0) data.discount.toString() + "% Off at " + data.restName else "${data.restName}"
        restaurantTitle.text = discountMessage

        var coversLeft = holder.itemView.findViewById<TextView>(R.id.covers_available)
        val coverMessage = "(" + data.coversLeft + " seats available)"
        coversLeft.text = coverMessage

        holder.itemView.findViewById<ImageView>(R.id.check).setImageResource(if(mSelectedOutlet != -1 && mSelectedOutlet == holder.adapterPosition) R.drawable.check_green_circle else R.drawable.uncheck_gray_circle)
        holder.itemView.setOnClickListener(object: View.OnClickListener  {
            override fun onClick(v: View?) {
                // Redraws all rows so the previous choice loses its green check. The callback gets
                // the outlet captured when this row was bound.
                mSelectedOutlet = holder.adapterPosition
                notifyDataSetChanged()
                callback(data)
            }

        })

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.alternate_outlet_item, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(val mView: View): RecyclerView.ViewHolder(mView)
}
