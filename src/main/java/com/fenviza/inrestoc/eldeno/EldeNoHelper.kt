/*
 * Builds an Intent for the SDK's PayTabActivity from stored merchant settings and the order JSON,
 * then starts it for a result from the cart fragment. The caller supplies the fragment and request
 * body at construction. showEldeNoActivity reads totalCost, phno, email and type from the body,
 * plus addr when type is not 3, so the payment screen gets amount, contact and billing and
 * shipping fields in one step.
 */
package com.fenviza.inrestoc.eldeno

import android.content.Intent
import com.facebook.FacebookSdk
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.fragments.MenuCartFragment
import com.fenviza.inrestoc.util.Utils
import com.eldeno.eldeno_sdk.payment.ui.activities.PayTabActivity
import org.json.JSONException
import org.json.JSONObject

class EldeNoHelper(val fragment: MenuCartFragment, val reqBody: JSONObject) {

    /**
     * A missing or mistyped key in reqBody makes the org.json getters throw JSONException before
     * the activity starts, so bad input never launches the screen.
     */
    @Throws(JSONException::class)
    fun showEldeNoActivity(app: FenviZaApplication) {
        val intent = Intent(FacebookSdk.getApplicationContext(), PayTabActivity::class.java)
        // Merchant email and secret are read from shared preferences under the key names kept in
        // EldeNo.
        intent.putExtra("pt_merchant_email",app.getSharedPreferenceItem(EldeNo.EMAIL))
        intent.putExtra("pt_secret_key", app.getSharedPreferenceItem(EldeNo.SECRET_KEY))
        intent.putExtra("language", "en")
        intent.putExtra("pt_transaction_title", "Order Payment")
        intent.putExtra("pt_amount", reqBody.getDouble("totalCost"))
        intent.putExtra("pt_currency_code", "BHD")
        intent.putExtra("pt_customer_phone_number", reqBody.getString("phno"))
        intent.putExtra("pt_customer_email", reqBody.getString("email"))
        // The order id is whatever Utils.generateOrderId returns for argument 10, fetched again on
        // every call.
        intent.putExtra("pt_order_id", Utils.generateOrderId(10))
        intent.putExtra("pt_product_name", "Examplo Order")
        // Type 3 orders use fixed billing and shipping details instead of the order address
        if (reqBody.getInt("type") != 3) {
            // addr must hold address, city and pincode strings, and city fills both the city and
            // state fields.
            val addr = reqBody.getJSONObject("addr")
            intent.putExtra("pt_address_billing", addr.getString("address"))
            intent.putExtra("pt_city_billing", addr.getString("city"))
            intent.putExtra("pt_state_billing", addr.getString("city"))
            intent.putExtra("pt_country_billing", "IND")
            intent.putExtra("pt_postal_code_billing", addr.getString("pincode"))
            intent.putExtra("pt_address_shipping", addr.getString("address"))
            intent.putExtra("pt_city_shipping", addr.getString("city"))
            intent.putExtra("pt_state_shipping", addr.getString("city"))
            intent.putExtra("pt_country_shipping", "IND")
            intent.putExtra("pt_postal_code_shipping", addr.getString("pincode"))
        } else {
            intent.putExtra("pt_address_billing", "Examplo")
            intent.putExtra("pt_city_billing", "Examplo")
            intent.putExtra("pt_state_billing", "Examplo")
            intent.putExtra("pt_country_billing", "IND")
            intent.putExtra("pt_postal_code_billing", "91")
            intent.putExtra("pt_address_shipping", "Examplo")
            intent.putExtra("pt_city_shipping", "Examplo")
            intent.putExtra("pt_state_shipping", "Examplo")
            intent.putExtra("pt_country_shipping", "IND")
            intent.putExtra("pt_postal_code_shipping", "91")
        }
        intent.putExtra("pay_button_color", "#FFAB00")
        intent.putExtra("text_color", "theme_light")
        // Starting through the fragment sends the outcome to that fragment's onActivityResult with
        // request code 1000.
        fragment.startActivityForResult(intent, 1000)
    }
}
