/*
 * Shows payment methods in a RecyclerView, each row with an image and a title. A tap on a row's
 * pay view is passed to the owning PaymentMethodDialog. The dialog creates the adapter empty and
 * fills it later through setData.
 */
package com.fenviza.inrestoc.paytm

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenviza.inrestoc.R

/**
 * These extensions call findViewById on every access and cache nothing.
 */
private val View.payment_image get() = findViewById<android.widget.ImageView>(R.id.payment_image)
private val View.payment_title get() = findViewById<android.widget.TextView>(R.id.payment_title)
private val View.pay get() = findViewById<View>(R.id.pay)

class PaymentMethodAdapter(
    private var mData : ArrayList<PaymentMethodDialog.Payment>, private val mDialog : PaymentMethodDialog
): RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return mData.size
    }

    // clear() empties the list object held until now, so any other holder of that list also sees
    // it empty. The new list is then kept by reference, not copied.
    fun setData(data : ArrayList<PaymentMethodDialog.Payment>){
        mData.clear()
        mData = data
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.payment_image.setImageResource(mData[position].mImageId)
        viewHolder.itemView.payment_title.text = mData[position].mTitle

        // The listener uses the position given at bind time to choose the Payment sent to the
        // dialog.
        viewHolder.itemView.pay.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                mDialog.onPaymentMethodClicked(mData[position])
            }
        })

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.payment_method_item, viewGroup, false)
        return ViewHolder(view)
    }
}
