/*
 * Adds, edits or deletes a customer's delivery address by sending the change to the server and
 * then mirroring it in the local deliveryaddress_table. The host must call setView, onAttach,
 * onCreate and onViewCreated before updateDetailsInServer, because those calls fill the view,
 * activity and mAddress that later code reads. updateDetailsInServer reads the customer from
 * customer_table on a background task and builds a JSON body for the chosen action. It then posts
 * that body on the UI thread. A success response leads to updateDetailsInDB, which rewrites the
 * table and then shows the success message and the menu cart.
 */
package com.fenviza.inrestoc.deliveryaddress

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.VolleyError
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.baseriblet.Interactor
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.database.DatabaseWrapper
import com.fenviza.inrestoc.deliveryaddress.data.Address
import com.fenviza.inrestoc.fragments.DeliveryAddressFragment
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager
import com.fenviza.inrestoc.util.IntentTools
import com.fenviza.inrestoc.util.KotlinUtils

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

class DeliveryAddressInteractor(override val router: DeliveryAddressRouter) : Interactor<DeliveryAddressRouter>(router){
    /**
     * Each value picks the JSON keys and endpoint in updateDetailsInServer, and the table
     * operation in updateDetailsInDB.
     */
    enum class Action{
        ACTION_ADD,ACTION_UPDATE,ACTION_DELETE
    }

    lateinit var activity: HomeScreenActivity
    lateinit var fragment : DeliveryAddressFragment
    /**
     * Set to true only when onViewCreated receives an "address" argument, and read through
     * isSavedAddress.
     */
    private var isEdit : Boolean = false

    lateinit var mView: DeliveryAddressView
    /**
     * Set in onViewCreated. Update and delete use its id as the row key and as addrId, not the id
     * of the address passed in. If neither an "address" nor a "city" argument arrives, it stays
     * unset and onViewCreated throws at mView.onViewCreated.
     */
    private lateinit var mAddress: Address

    /**
     * These paths are appended to FenviZaConstant.serverURL when the request URL is chosen.
     */
    val API_SAVE_ADDRESS = "/client/addDeliveryAddress"
    val API_UPDATE_ADDRESS = "/client/updateDeliveryAddress"
    val API_DELETE_ADDRESS = "/client/deleteAddress"

    fun onDeliveryAddressFailureResponse() {
        mView.onDeliveryAddressFailureResponse()
    }

    /**
     * Runs only after the server accepts the change. addressId is used only for ACTION_ADD.
     */
    fun onDeliveryAddressSuccessResponse(addressId : String, action: Action, address: Address) {
        updateDetailsInDB(addressId,action,address)
    }

    private fun updateDetailsInDB(addressId : String, action: Action, address: Address) {

        GlobalScope.launch {
            KotlinUtils.asyncTask {

                val cv = ContentValues()

                // A null where clause sets iSet to 0 on every row, so that after an add or update
                // only the row written below carries iSet 1.
                cv.put("iSet", 0);
                DatabaseWrapper.getInstance(activity)
                        .update("deliveryaddress_table",cv, null, null);

                // Clearing stops the iSet 0 entry from carrying into the row write.
                cv.clear()

                cv.put("vName", address.name)
                cv.put("vPincode", address.pincode)
                cv.put("vAddress", address.address)
                cv.put("vLandmark", address.landmark)
                cv.put("vCity", address.city)
                cv.put("iSet", 1)


                when(action) {
                    Action.ACTION_ADD -> {
                        cv.put("vID", addressId)
                        DatabaseWrapper.getInstance(activity)
                                .insert("deliveryaddress_table", cv)
                    }
                    Action.ACTION_UPDATE -> {
                        // The row key and the stored vID come from mAddress.id, so an update never
                        // moves the row to a different id.
                        cv.put("vID", mAddress.id)
                        DatabaseWrapper.getInstance(activity)
                                .update("deliveryaddress_table", cv, "vID = ?", Array<String?>(1) { mAddress.id }).toLong();
                    }
                    // The column values collected above are not used here. Because the first step
                    // already zeroed iSet, no row has iSet 1 after a delete.
                    Action.ACTION_DELETE -> {
                        DatabaseWrapper.getInstance(activity)
                                .delete("deliveryaddress_table", "vID = ?", Array<String?>(1) {mAddress.id}).toLong()
                    }
                }
            }.await()

            // The view and router are touched only after await, on the UI thread, so the message
            // follows the finished database write.
            activity.runOnUiThread {

                mView.showSuccessMessage(action)

                router.showMenuCart()
            }
        }
    }

    fun isSavedAddress() = isEdit

    fun onAddressReceived(address: Address?) {
        mView.onAddressReceived(address)
    }

    fun onAttach(activity: HomeScreenActivity) {
        mView.onAttach(activity)
        this.activity = activity
    }

    fun onCreate(feedbackFragment: DeliveryAddressFragment) {
        this.fragment = feedbackFragment
    }

    fun onViewCreated(view: View, arguments: Bundle?) {
        // An "address" argument means edit mode. A "city" argument alone starts a new Address with
        // that city. The "address" argument wins if both are present.
        val address = arguments?.getSerializable("address")
        val city = arguments?.getString("city")
        if (address != null) {
            mAddress = address as Address
            isEdit = true
            activity.supportActionBar?.title = activity.getString(R.string.edit_delivery_address)
        } else if (city != null) {
            mAddress = Address()
            mAddress.city = city
            activity.supportActionBar?.title = activity.getString(R.string.add_delivery_address)
        }

        mView.onViewCreated(view, mAddress)
    }

    fun setView(view: DeliveryAddressView) {
        mView = view
    }

    fun updateDetailsInServer(address: Address, action: Action) {

        GlobalScope.launch {

            val jsonRequest = KotlinUtils.asyncTask {

                var userName: String? = null
                var custPhNo: String? = null
                var cur: Cursor? = null
                // Only the first customer_table row is read. If the query fails or returns no
                // rows, userName and custPhNo stay null.
                try {
                    cur = DatabaseWrapper.getInstance(activity)
                            .query("customer_table", null, null, null, null)
                } catch (sqle: SQLException) {
                    sqle.printStackTrace()
                }

                try {
                    if (cur != null) {
                        if (cur!!.moveToFirst()) {
                            userName = cur!!.getString(cur.getColumnIndex("vUserName"))
                            custPhNo = cur!!.getString(cur.getColumnIndex("vPhoneNumber"))
                        }
                    }
                } catch (sqle: SQLException) {
                    sqle.printStackTrace()
                } finally {
                    if (cur != null) {
                        cur!!.close()
                    }
                }

                // Add uses the keys name, pincode and address. Update uses addrLabel, pinCode and
                // addrFull plus addrId. Delete sends only the phone, the id and the mail. With
                // org.json, putting a null value removes the key, so a missing phone leaves out
                // phno.
                val jsonBody = JSONObject()
                try {
                    when(action) {
                        Action.ACTION_ADD -> {
                            jsonBody.put("name", address.name)
                            jsonBody.put("pincode", address.pincode)
                            jsonBody.put("address", address.address)
                            jsonBody.put("landmark", address.landmark)
                            jsonBody.put("city", address.city)
                            jsonBody.put("phno", custPhNo)
                            jsonBody.put("mail", FenviZaConstant.RestaurantUniqueID + userName)
                        }
                        Action.ACTION_UPDATE -> {
                            jsonBody.put("addrLabel", address.name)
                            jsonBody.put("pinCode", address.pincode)
                            jsonBody.put("addrFull", address.address)
                            jsonBody.put("landmark", address.landmark)
                            jsonBody.put("city", address.city)
                            jsonBody.put("phno", custPhNo)
                            jsonBody.put("mail", FenviZaConstant.RestaurantUniqueID + userName)
                            jsonBody.put("addrId", mAddress.id)
                        }
                        Action.ACTION_DELETE -> {
                            jsonBody.put("custPhoneNo", custPhNo)
                            jsonBody.put("addrId", mAddress.id)
                            jsonBody.put("mail", FenviZaConstant.RestaurantUniqueID + userName)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                jsonBody
            }.await()

            activity.runOnUiThread {
                val url = when(action) {
                    Action.ACTION_ADD -> FenviZaConstant.serverURL + API_SAVE_ADDRESS
                    Action.ACTION_UPDATE -> FenviZaConstant.serverURL + API_UPDATE_ADDRESS
                    Action.ACTION_DELETE -> FenviZaConstant.serverURL + API_DELETE_ADDRESS
                }
                val jsonObjectRequest = FenviZaJsonObjectRequest(url, jsonRequest, Response.Listener<JSONObject> { response ->
                    if (response != null && (action != Action.ACTION_ADD || !response.isNull("addressID"))) {
                        onDeliveryAddressSuccessResponse(response.optString("addressID"),action,address)
                    } else {
                        mView.onDeliveryAddressFailureResponse()
                    }
                }, Response.ErrorListener { error ->
                    if(error is AuthFailureError) {
                        Toast.makeText(activity, "Please login again", Toast.LENGTH_SHORT).show()
                        IntentTools.startLoginScreen(activity)
                        activity.finish()
                    }
                    onDeliveryAddressFailureResponse()
                })

                // The request is queued here, and its listeners fire later on the network
                // manager's callback.
                FenviZaNetworkReqManager.getInstance(activity).sendRequest(jsonObjectRequest)
            }

        }
    }

}
