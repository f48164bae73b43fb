/*
 * Looks up a street address for a latitude/longitude pair on a new background thread and reports
 * the outcome to a Handler supplied by the caller. The Geocoder's first match becomes a multi-line
 * text block and a partly filled Address object, and both go into the message Bundle under the
 * keys "address" and "addressObj". The reply is built in a finally block, so the handler gets one
 * message per call: what is 1 when text was built and 0 otherwise.
 */
package com.fenviza.inrestoc.location

import android.content.Context
import android.location.Geocoder
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import com.fenviza.inrestoc.deliveryaddress.data.Address
import java.io.IOException
import java.util.Locale

class LocationAddress {

    fun getAddressFromLocation(
            latitude: Double, longitude: Double, context: Context,
            handler: Handler) {
        // Geocoder lookups block on network I/O, so a new thread is started for each call and is
        // never joined or cancelled.
        val thread = object : Thread() {
            override fun run() {
                val geocoder = Geocoder(context, Locale.getDefault())
                var result: String? = null
                val addObj = Address()
                try {
                    val addressList = geocoder.getFromLocation(
                            latitude, longitude, 1)
                    if (addressList != null && addressList.size > 0) {
                        val address = addressList[0]
                        val sb = StringBuilder()
                        // maxAddressLineIndex is -1 when the match has no address lines, so the
                        // check below leaves address1 empty in that case.
                        val addLines = addressList[0].maxAddressLineIndex
                        var address1 = ""
                        if (addLines >= 0) {
                            var i = 0
                            while (i <= addressList[0].maxAddressLineIndex) {
                                val itemInd = address.getAddressLine(i)
                                // Lines are joined with no separator, and a missing line adds a
                                // newline instead. For lines ["12 Main St", null, "Springfield"]
                                // the result is "12 Main St\nSpringfield".
                                val addline1 = if (itemInd == null) "\n" else itemInd
                                address1 += addline1
                                if (i == addressList[0].maxAddressLineIndex) {
                                    break
                                }
                                i++
                            }
                        }

                        addObj.address = address1

                        // Each optional field falls back to an empty string, so the block below
                        // always has eight newline-terminated lines, some of which may be blank.
                        val postal: String = address.getPostalCode() ?: ""
                        val locality: String = address.getLocality() ?: ""
                        val country: String = address.getCountryName() ?: ""
                        val region_code: String = address.getSubAdminArea() ?: ""
                        val area: String = address.getSubLocality() ?: ""
                        val street: String = address.getThoroughfare() ?: ""
                        val building: String = address.getSubThoroughfare() ?: ""
                        sb.append(address1).append("\n")
                        sb.append(locality).append("\n")
                        sb.append(postal).append("\n")
                        sb.append(country).append("\n")
                        sb.append(region_code).append("\n")
                        sb.append(area).append("\n")
                        sb.append(street).append("\n")
                        sb.append(building).append("\n")

                        addObj.city = locality
                        addObj.pincode = if (address.postalCode != null) address.postalCode else ""
                        result = sb.toString()
                    }
                } catch (e: IOException) {
                    // Only IOException is caught here; result stays null, so the finally block
                    // reports failure.
                    Log.e(TAG, "Unable connect to Geocoder", e)
                } finally {
                    val message = Message.obtain()
                    message.target = handler
                    // A null result covers no match, a null list and a failed lookup alike, and
                    // each of these sends what = 0 with a null addressObj. On success the text
                    // gets a coordinate header: 12.5 and 77.6 give "Latitude: 12.5 Longitude:
                    // 77.6\n\nAddress:\n" followed by the block.
                    if (result != null) {
                        message.what = 1
                        val bundle = Bundle()
                        result = ("Latitude: " + latitude + " Longitude: "
                                + longitude + "\n\nAddress:\n" + result)
                        bundle.putString("address", result)
                        bundle.putSerializable("addressObj", addObj)
                        message.data = bundle
                    } else {
                        message.what = 0
                        val bundle = Bundle()
                        result = ("Latitude: " + latitude + " Longitude: "
                                + longitude
                                + "\n Unable to get address for this lat-long.")
                        bundle.putString("address", result)
                        bundle.putSerializable("addressObj", null)
                        message.data = bundle
                    }
                    message.sendToTarget()
                }
            }
        }
        thread.start()
    }

    private val TAG = "LocationAddress"
}
