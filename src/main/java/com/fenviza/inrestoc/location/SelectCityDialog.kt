/*
 * Shows a fixed popup for picking a city and records the choice. The constructor inflates the
 * layout and fills the list from Utils.getCities(). Tapping a row stores that city as
 * LAST_KNOWN_CITY, registers FCM for it, saves the row index in
 * FenviZaApplication.citySpinnerPosition, asks the activity to update its city spinner and closes
 * the dialog. When the list holds one entry or fewer, the first entry is stored and registered
 * during construction and no adapter is set. show() then sizes the window to its content and
 * centres it.
 */
package com.fenviza.inrestoc.location

import android.app.ActionBar
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.fcm.FCMHelper
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.util.Utils

class SelectCityDialog(private  val mActivity: HomeScreenActivity):Dialog(mActivity)
{
    private val mView:View
    init
    {
        mView = LayoutInflater.from(mActivity).inflate(R.layout.restaurant_popup,null)
        // The title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.setContentView(mView)
        initViews()

    }

    private fun initViews()
    {
        // With back and outside touches ignored, a row tap is the only path in this code that
        // closes the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        val tv = mView.findViewById<TextView>(R.id.dialog_title)
        tv.text = "SELECT YOUR CITY"
        // The click handler indexes b, but the adapter is built from a second getCities() call, so
        // both calls must return the same order. Example: tapping the third row gives position 2,
        // and b[2] is saved and registered.
        val b = Utils.getCities()
        if(b.size > 1)
        {
            val dataAdapter = ArrayAdapter(mActivity, android.R.layout.simple_list_item_1, android.R.id.text1, Utils.getCities())
            mView.findViewById<ListView>(R.id.dialoglist).adapter = dataAdapter
            mView.findViewById<ListView>(R.id.dialoglist).onItemClickListener = object:AdapterView.OnItemClickListener{
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.LAST_KNOWN_CITY,b[position])
                    FCMHelper.sInstance.registerFcm(mActivity,b[position])
                    FenviZaApplication.citySpinnerPosition = position
                    mActivity.setCitySpinnerSelected()
                    dismiss()
                }
            }
        }
        else
        {
            // Only one city available: select it without asking
            FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.LAST_KNOWN_CITY,b[0])
            FCMHelper.sInstance.registerFcm(mActivity,b[0])
        }
    }

    override fun show() {
        super.show()
        val lp = WindowManager.LayoutParams()
        val window: Window? = window
        // Copying the current attributes keeps every other window setting and changes only the
        // size and gravity.
        lp.copyFrom(window?.attributes)
        lp.width = ActionBar.LayoutParams.WRAP_CONTENT
        lp.height = ActionBar.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        window?.attributes = lp
    }
}
