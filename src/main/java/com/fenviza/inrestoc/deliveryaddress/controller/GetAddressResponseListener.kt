/*
 * Receives the server's delivery-address JSON, parses it into Address objects and, when the list
 * is non-empty, replaces the local deliveryaddress_table with one row per address, copying each
 * field into a matching v-prefixed column.
 */
package com.fenviza.inrestoc.deliveryaddress.controller

import android.app.Activity
import android.content.ContentValues
import com.android.volley.Response
import com.fenviza.inrestoc.common.FenviZaJSONParser
import com.fenviza.inrestoc.database.DatabaseWrapper
import com.fenviza.inrestoc.deliveryaddress.data.Address
import org.json.JSONObject

class GetAddressResponseListener internal constructor(internal var mActivity: Activity) : Response.Listener<JSONObject> {

    override fun onResponse(response: JSONObject) {
        val lstAddress: ArrayList<Address>? = FenviZaJSONParser.parseGetAddress(response)

        //Save to SQL lite
        if (lstAddress != null && !lstAddress.isEmpty()) {
            // All existing rows are deleted first so that the table mirrors the latest server
            // list. An empty or unparsable response skips this step and keeps the cached rows.
            DatabaseWrapper.getInstance(mActivity).delete("deliveryaddress_table", null, null)
            val length = lstAddress.size
            for (i in 0 until length) {
                val ccValues = ContentValues()
                ccValues.put("vName", lstAddress[i].name)
                ccValues.put("vPincode", lstAddress[i].pincode)
                ccValues.put("vAddress", lstAddress[i].address)
                ccValues.put("vCity", lstAddress[i].city)
                ccValues.put("vLandmark", lstAddress[i].landmark)
                ccValues.put("vState", lstAddress[i].state)
                ccValues.put("vPhonenumber", lstAddress[i].phno)
                ccValues.put("vID", lstAddress[i].id)
                DatabaseWrapper.getInstance(mActivity).insert("deliveryaddress_table", ccValues)
            }
        }
    }
}
