/*
 * Drives Razorpay Checkout for the menu cart fragment. init preloads checkout for the fragment's
 * activity. startPayment builds the options from the order JSON and opens checkout. destroy clears
 * Razorpay's stored user data for that activity.
 */
package com.fenviza.inrestoc.razorpay

import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.fragments.MenuCartFragment
import com.razorpay.Checkout

import org.json.JSONObject

object RazorpayHelper {

    fun init(menuCartFragment: MenuCartFragment){
        Checkout.preload(menuCartFragment.activity)
    }

    fun startPayment(menuCartFragment: MenuCartFragment,orderObj:JSONObject) {
        val activity: FragmentActivity? = menuCartFragment.activity
        val checkout = Checkout()
        // The key id is read from shared preferences under Razorpay.KEY_ID, so it must be stored
        // before a payment starts.
        checkout.setKeyID(FenviZaApplication.getInstance().getSharedPreferenceItem(Razorpay.KEY_ID))

        // A missing totalCost, email, phno or username throws a JSONException, which the catch
        // below shows as a toast instead of opening checkout.
        try {
            val options = JSONObject()
            options.put(RazorpayConstants.NAME, "Order Payment")
            options.put(RazorpayConstants.CURRENCY, "BHD")
            val amt = orderObj.getDouble("totalCost")
            // Scales the cost to thousandths to match the three decimal places of BHD, then
            // rounds: 12.3456 becomes 12345.6, sent as 12346.
            val amount = Math.round(amt * 1000)
            options.put(RazorpayConstants.AMOUNT, amount)
            val prefill = JSONObject()
            prefill.put(RazorpayConstants.EMAIL, orderObj.getString("email"))
            prefill.put(RazorpayConstants.CONTACT, orderObj.getString("phno"))
            prefill.put(RazorpayConstants.NAME,orderObj.getString("username"))
            options.put(RazorpayConstants.PREFILL, prefill)
            val theme = JSONObject()
            theme.put(RazorpayConstants.COLOR, "#FBC854")
            options.put(RazorpayConstants.THEME, theme)
            checkout.open(activity, options)
        } catch (e: Exception) {
            Toast.makeText(activity, "Error in payment: " + e.message, Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    fun destroy(menuCartFragment: MenuCartFragment) {
        Checkout.clearUserData(menuCartFragment.activity)
    }
}
