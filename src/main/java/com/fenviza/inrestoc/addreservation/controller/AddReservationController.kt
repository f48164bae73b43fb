/*
 * Turns reservation input into JSON requests and GET URLs, sends them through
 * FenviZaNetworkReqManager, and passes results back to the IAddReservation UI. The listener
 * objects built here are given this controller, and its setter methods relay results to the UI.
 * addReservationItem builds the request body inside KotlinUtils.asyncTask, waits for it, and then
 * picks the duplicate-check endpoint or the add endpoint. The only state kept between calls is
 * mBookingSlotMap. setBookingSlotResponse replaces it before notifying the UI, so
 * getmBookingSlotMap returns the latest slot response. getServerTime saves a server time, or the
 * device time on a non-auth failure, before it starts the reservation flow.
 */
package com.fenviza.inrestoc.addreservation.controller

import android.database.Cursor
import android.database.SQLException
import android.widget.Toast
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.addreservation.data.AddReservationItem
import com.fenviza.inrestoc.addreservation.data.BookingSlot
import com.fenviza.inrestoc.addreservation.data.ReservationResponse
import com.fenviza.inrestoc.addreservation.view.IAddReservation
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.common.FenviZaJSONParser
import com.fenviza.inrestoc.database.DatabaseWrapper
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.menu.controller.MenuErrorListener
import com.fenviza.inrestoc.menu.controller.MenuResponseListener
import com.fenviza.inrestoc.menu.view.Menu
import com.fenviza.inrestoc.network.FenviZaJsonArrayRequest
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager
import com.fenviza.inrestoc.util.IntentTools
import com.fenviza.inrestoc.util.KotlinUtils
import com.fenviza.inrestoc.util.Utils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds the reservation, booking-slot, menu and server-time requests, sends them through
 * FenviZaNetworkReqManager and passes every result back to the IAddReservation UI.
 */
class AddReservationController(private val mIAddReservationUI: IAddReservation, private val mActivity: HomeScreenActivity) : IAddReservationController {
    /**
     * Each path is appended to FenviZaConstant.serverURL. GET_MENU_API ends in "restId=", so the
     * restaurant id is concatenated right after it.
     */
    private val API_GET_SERVER_TIME = "/client/getCurrentTime"
    private val ADD_RESERVATION_API = "/admin/addRsrvExt"
    private val DUPLICATE_CHECK_API = "/admin/reservationcheck"
    private val GET_MENU_API = "/admin/getMenutItems?restId="
    /**
     * This path already carries a query string, so any further parameters must start with "&", not
     * "?".
     */
    private val GET_BOOKING_SLOT_CAPACITY_API = "/admin/restosRsrvSlotAvailability?isApp=1"

    /**
     * Holds the map from the most recent booking-slot response. setBookingSlotResponse replaces
     * the whole map, and it stays empty until the first response arrives.
     */
    private var mBookingSlotMap: Map<String, Int> = LinkedHashMap()

    /**
     * The JSON body is built inside an async task, and await suspends until it is ready. If a
     * JSONException is thrown partway through, it is only printed, and the partly filled object is
     * still sent.
     */
    override suspend fun addReservationItem(reservationItem: AddReservationItem) {
       val asyncResult = KotlinUtils.asyncTask {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("guestname", reservationItem.name)
                jsonObject.put("guestphoneno", reservationItem.phone)
                jsonObject.put("email", reservationItem.email)
                jsonObject.put("guestcount", reservationItem.count)
                jsonObject.put("reservedTime", reservationItem.resDate)
                jsonObject.put("guestcomment", reservationItem.comments)
                jsonObject.put("regTime", System.currentTimeMillis())
                jsonObject.put("src", 3)
                jsonObject.put("restId", reservationItem.restId)
                // Optional fields are added only when they are set. A bday or anniv of 0L counts
                // as unset, so the key is left out of the body entirely.
                if (reservationItem.isForced) jsonObject.put("isForced", true)
                if (reservationItem.bday != 0L) jsonObject.put("bday", reservationItem.bday)
                if (reservationItem.anniv != 0L)
                    jsonObject.put("anniv", reservationItem.anniv)
                if (reservationItem.toCheckDuplicate)
                    jsonObject.put("isApp", 1)
                // altDisc is sent only when the alternate flow is on and the UI reports a discount
                // other than -1.
                if (FenviZaConstant.isAlternateFlowEnabled && mIAddReservationUI.getAlternateDiscount()!=-1)
                    jsonObject.put("altDisc", mIAddReservationUI.getAlternateDiscount())

                // Preorder details are built only when items were chosen and the outlet has
                // pay-and-reserve enabled. rsrvStatus is added only for a real submission, not for
                // a duplicate check.
                if (reservationItem.items.size > 0 && Utils.isPayAndReserveEnabledOutlet()) {
                    if (!reservationItem.toCheckDuplicate)
                        jsonObject.put("rsrvStatus", 1)
                    //Preorder Details
                    val preOrderDetails = JSONObject()

                    //item object
                    var menu: Menu
                    var jsonMenuDetailObject: JSONObject
                    val mainItemList = JSONArray()
                    var i = 0
                    var totalbill = 0.0
                    // Every item is turned into a JSON object, but only items with a quantity
                    // above 0 are added to mainItemList and totalbill. totalbill counts only base
                    // cost times quantity; customization and add-on costs are not included. For
                    // example, cost 150 with quantity 2 adds 300.
                    while (i < reservationItem.items.size) {
                        menu = reservationItem.items[i]
                        jsonMenuDetailObject = JSONObject()
                        jsonMenuDetailObject.put("menuitem", menu.title)
                        jsonMenuDetailObject.put("_id", menu.menuId)
                        jsonMenuDetailObject.put("cost", menu.cost)
                        jsonMenuDetailObject.put("quantity", menu.quantity)


                        if (menu.quantity > 0) {
                            //Customzation Object
                            val cutomizedList = menu.customizations
                            if (cutomizedList != null && cutomizedList.size > 0) {
                                val customizationArray = JSONArray()
                                var jsonCustomizedObject: JSONObject
                                for (customization in cutomizedList) {
                                    // Null customizations are skipped. A customization with no
                                    // non-null items is still added, with an empty custItems
                                    // array.
                                    if (customization == null) continue
                                    //item Object
                                    jsonCustomizedObject = JSONObject()
                                    val jsonItemType = JSONObject()
                                    jsonItemType.put("name", customization.cust_name)
                                    jsonCustomizedObject.put("itemType", jsonItemType)

                                    //customization item
                                    val customizeArray = JSONArray()
                                    var jsonCustomizedBjet: JSONObject
                                    for (cArray in customization.custItems) {
                                        if (cArray == null) continue
                                        jsonCustomizedBjet = JSONObject()
                                        jsonCustomizedBjet.put("_id", cArray.mId)
                                        jsonCustomizedBjet.put("menuitem", cArray.name)
                                        jsonCustomizedBjet.put("quantity", cArray.quantity)
                                        jsonCustomizedBjet.put("cost", cArray.cost)
                                        customizeArray.put(jsonCustomizedBjet)
                                    }
                                    jsonCustomizedObject.put("custItems", customizeArray)
                                    customizationArray.put(jsonCustomizedObject)
                                }
                                // The customization key is set only when at least one non-null
                                // customization was found.
                                if (customizationArray.length() > 0) jsonMenuDetailObject.put(
                                    "customization",
                                    customizationArray
                                )
                            }

                            //Add on JSON
                            val addOnList = menu.addons
                            if (addOnList != null && addOnList.size > 0) {
                                val addOnArray = JSONArray()
                                var jsonAddOnObject: JSONObject
                                for (addON in addOnList) {
                                    if (addON == null) continue
                                    jsonAddOnObject = JSONObject()
                                    jsonAddOnObject.put("_id", addON.mId)
                                    jsonAddOnObject.put("menuitem", addON.name)
                                    jsonAddOnObject.put("quantity", addON.quantity)
                                    jsonAddOnObject.put("cost", addON.cost)
                                    addOnArray.put(jsonAddOnObject)
                                }
                                // As with customizations, "addons" is added only when at least one
                                // non-null add-on exists.
                                if (addOnArray.length() > 0) jsonMenuDetailObject.put(
                                    "addons",
                                    addOnArray
                                )
                            }
                            mainItemList.put(jsonMenuDetailObject)
                            totalbill += menu.cost * menu.quantity
                        }
                        i++
                    }
                    preOrderDetails.put("items", mainItemList)

                    //tax list
                    var dbWrapper: DatabaseWrapper? = null
                    var cursor: Cursor? = null
                    var total_tax = 0.0
                    val taxList = JSONArray()
                    try {
                        dbWrapper = DatabaseWrapper.getInstance(mActivity)
                        cursor = dbWrapper.query(
                            "billing_table",
                            null,
                            null,
                            null,
                            null
                        )
                        if (cursor != null && cursor.moveToFirst()) {
                            while (!cursor!!.isAfterLast) {
                                val name = cursor.getString(cursor.getColumnIndex("vName"))
                                val percent = cursor.getDouble(cursor.getColumnIndex("iValue"))
                                // The name checks are case-sensitive substring matches. Rows whose
                                // names match, and rows with a zero percent, add no tax. For
                                // example, totalbill 300 with a 5 percent row gives a tax of 15.
                                if (name.contains("Delivery")
                                        .not() && name.contains("Discount")
                                        .not() && name.contains("Loyalty")
                                        .not() && name.contains("mda")
                                        .not() && name.contains("Packaging")
                                        .not() && percent != 0.0
                                ) {
                                    val tax = totalbill * percent / 100
                                    val jObject = JSONObject()
                                    jObject.put("name", name)
                                    jObject.put("percent", percent)
                                    jObject.put("amount", tax)
                                    taxList.put(jObject)
                                    total_tax += tax
                                }
                                cursor.moveToNext()
                            }
                        }
                    } catch (e: SQLException) {
                        e.printStackTrace()
                    } finally {
                        cursor?.close()
                    }

                    preOrderDetails.put("taxes", taxList)
                    // totalBill is the item subtotal plus all taxes, before any discount.
                    preOrderDetails.put("totalBill", totalbill + total_tax)

                    //Put total and discounted bill here
                    val b2cCategoryResult: FenviZaJSONParser.B2CconfigResults = FenviZaApplication.getInstance().b2cCategoryResult

                    // The discount applies only when a place is selected (placeSpinner not -1),
                    // the discount list is non-empty, and the entry for that place is not -1. It
                    // cuts only the item subtotal, and taxes are added afterwards. For example,
                    // 300 at 10 percent with 15 of tax gives 300 - 30 + 15 = 285.
                    if (FenviZaApplication.placeSpinner != -1 && b2cCategoryResult.discount.size > 0 && b2cCategoryResult.discount[FenviZaApplication.placeSpinner] != -1) {
                        val discount_perc = b2cCategoryResult.discount[FenviZaApplication.placeSpinner]
                        val totalbill_after_discount = totalbill - totalbill * discount_perc.toDouble() / 100 + total_tax
                        preOrderDetails.put("discBill", totalbill_after_discount)
                    } else {
                        // With no discount, discBill equals totalBill.
                        preOrderDetails.put("discBill", totalbill + total_tax)
                    }
                    preOrderDetails.put("instaMojoPaymentId", reservationItem.paymentId)
                    jsonObject.put("preOrderDetails", preOrderDetails)

                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return@asyncTask jsonObject
        }
        // Suspends until the background task returns the body.
        val submitReservationDetails = asyncResult.await()
        // The same body goes to one of two endpoints. toCheckDuplicate sends it to the duplicate
        // check instead of creating the reservation.
        val url: String = if (reservationItem.toCheckDuplicate) {
            FenviZaConstant.serverURL + DUPLICATE_CHECK_API
        } else {
            FenviZaConstant.serverURL + ADD_RESERVATION_API
        }
        // The response item carries the requested date, guest count and duplicate flag to the
        // response listener. displayThankyouMsg can then tell a check from a real booking.
        val responseItem = ReservationResponse()
        responseItem.reservedDateInMillis = reservationItem.resDate
        responseItem.guestCount = reservationItem.count
        responseItem.toCheckDuplicate = reservationItem.toCheckDuplicate
        val addReservationRequest: FenviZaJsonObjectRequest = FenviZaJsonObjectRequest(url, submitReservationDetails,
                AddReservationResponseListener(this, responseItem), AddReservationErrorListener(this, mActivity))
        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(addReservationRequest)
    }

    /**
     * The form is reset only after a real submission whose status is not 505. The response screen
     * is shown in every case.
     */
    override fun displayThankyouMsg(reservationResponse: ReservationResponse) {
        if (!reservationResponse.toCheckDuplicate && reservationResponse.status != 505) mIAddReservationUI.resetUIValues()
        mIAddReservationUI.displayResponseScreen(reservationResponse)
    }

    /**
     * With the alternate flow on and pay-and-reserve off, slot availability is requested for every
     * outlet in the city picked by placeSpinner. Otherwise only the current restaurant is
     * requested. isFinalCheck is passed through to the listener, so the UI can tell which request
     * produced the result.
     */
    override fun getBookingSlotAvailability(slot: Date, isFinalCheck: Boolean) {

        val restIds = arrayListOf<String>()
        if (FenviZaConstant.isAlternateFlowEnabled && !mIAddReservationUI.isPayAndReserveEnabled()){
            restIds.addAll(Utils.getOutletsByCity(FenviZaApplication.getInstance().b2cCategoryResult.cities[FenviZaApplication.placeSpinner]))
        }else{
            restIds.add(mIAddReservationUI.getRestId())
        }

        // resIds is the JSON array text, URL-encoded. The date is zero-padded month/day/year in
        // the default locale and time zone.
        val url = FenviZaConstant.serverURL + GET_BOOKING_SLOT_CAPACITY_API + "&resIds=" + java.net.URLEncoder.encode(JSONArray(restIds).toString(), "UTF-8") + "&date=" + SimpleDateFormat("MM/dd/yyyy").format(slot)

        // A GET with no body. Failures are handled by MenuErrorListener, the same error listener
        // the menu request uses.
        val bookingSlotRequest = FenviZaJsonArrayRequest(Request.Method.GET,
                url, null, BookingSlotResponseListener(this, isFinalCheck,mIAddReservationUI.isPayAndReserveEnabled()), MenuErrorListener(mActivity,this))
        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(bookingSlotRequest)

    }

    /**
     * Searches for the index i whose restIds entry matches the UI's restaurant, then takes the
     * menu version from menuVersion[i][dayNo][position]. The loop does not break, so a later
     * matching index overwrites an earlier one. It starts by showing the menu progress layout.
     */
    override fun getMenuForTimeSlot(position: Int) {
        mIAddReservationUI.showMenuPGLayout()
        var version = 0
        val b2cCategoryResult: FenviZaJSONParser.B2CconfigResults? = FenviZaApplication.getInstance().b2cCategoryResult
        val restNames = b2cCategoryResult?.restNames
        if (restNames != null && b2cCategoryResult != null) {
            for (i in 0 until b2cCategoryResult.restNames.size) {
                // Guards the indexes of restNames and restIds, because the loop runs over
                // restNames.size.
                if (i < restNames.size && i < b2cCategoryResult.restIds.size) {
                    val outletId = b2cCategoryResult.restIds[i] as String
                    if (mIAddReservationUI.getRestId() == outletId) {
                        val selectedCalenderDate = mIAddReservationUI.getSelectedCalenderDate()
                        val day = selectedCalenderDate[Calendar.DAY_OF_WEEK]
                        var dayNo = -1
                        // Index of the day's menu versions
                        when (day) {
                            Calendar.SUNDAY -> {
                                //SUnday
                                dayNo = 0
                            }
                            Calendar.MONDAY -> {
                                //Monday
                                dayNo = 6
                            }
                            Calendar.TUESDAY -> {
                                //"Tuesday";
                                dayNo = 5
                            }
                            Calendar.WEDNESDAY -> {
                                //"Wednesday";
                                dayNo = 4
                            }
                            Calendar.THURSDAY -> {
                                //"Thursday";
                                dayNo = 3
                            }
                            Calendar.FRIDAY -> {
                                //"Friday";
                                dayNo = 2
                            }
                            Calendar.SATURDAY -> {
                                //"Saturday";
                                dayNo = 1
                            }
                        }
                        // An index or cast failure here resets version to 0, which falls back to
                        // the URL without a version.
                        try {
                            if (dayNo != -1) {
                                val menuArray = b2cCategoryResult.menuVersion[i][dayNo]
                                // An empty list for that day leaves version at 0.
                                if (menuArray.size > 0)
                                    version = menuArray[position] as Int
                            }
                        } catch (e: Exception) {
                            version = 0
                        }
                    }
                }
            }
        }
        // A version of 0 means none was found, so the version parameter is left off.
        val url: String = if (version == 0) {
            FenviZaConstant.serverURL + GET_MENU_API + mIAddReservationUI.getRestId()
        } else {
            FenviZaConstant.serverURL + GET_MENU_API + mIAddReservationUI.getRestId() + "&version=" + version
        }

        val getMenuRequest: FenviZaJsonObjectRequest = FenviZaJsonObjectRequest(Request.Method.GET,
                url, null, MenuResponseListener(mActivity, this), MenuErrorListener(mActivity,this))
        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(getMenuRequest)
    }

    /**
     * Checks connectivity first. When offline, no request is sent; the no-internet layout and a
     * toast are shown instead.
     */
    override fun getServerTime() {
        if (Utils.isInternetAvailable(FenviZaApplication.getInstance())) {
            val url: String = FenviZaConstant.serverURL + API_GET_SERVER_TIME
            val serverTimeRequest: FenviZaJsonObjectRequest = FenviZaJsonObjectRequest(Request.Method.GET,
                    url, null,
                    Response.Listener { response: JSONObject ->
                        FenviZaApplication.getInstance().saveServerTime(response.getLong("time"))
                        // The server time is saved before initiateReservationFlow, so the flow
                        // starts with the stored time already in place.
                        mIAddReservationUI.initiateReservationFlow()
                    },
                    Response.ErrorListener { error: VolleyError ->
                        if (error is AuthFailureError) {
                            Toast.makeText(mActivity, "Please login again", Toast.LENGTH_SHORT).show()
                            IntentTools.startLoginScreen(mActivity)
                            mActivity.finish()
                        } else {
                            // Any other error falls back to the device clock, so the reservation
                            // flow still starts.
                            FenviZaApplication.getInstance().saveServerTime(Calendar.getInstance().timeInMillis)
                            mIAddReservationUI.initiateReservationFlow()
                            error.printStackTrace()
                        }
                    })
            FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(serverTimeRequest)
        } else {
            mIAddReservationUI.showNoInternetLayout()
            Toast.makeText(mActivity, R.string.could_not_connect, Toast.LENGTH_SHORT)
                    .show()
        }
    }

    /**
     * Returns the map stored by the last setBookingSlotResponse call, or an empty map if none has
     * arrived yet.
     */
    override fun getmBookingSlotMap(): Map<String, Int> {
        return mBookingSlotMap
    }

    /**
     * Passes the slots straight to the UI without caching them, unlike setBookingSlotResponse.
     */
    override fun setAllSlotsResponse(slots: ArrayList<BookingSlot>, isFinalCheck: Boolean){
        mIAddReservationUI.setAllSlotsResponse(slots,isFinalCheck)
    }

    override fun setBookingSlotResponse(bookingSlotMap: Map<String, Int>, isFinalCheck: Boolean) {
        // The map is stored before the UI is notified, so onBookingSlotResponse can read the new
        // map through getmBookingSlotMap.
        mBookingSlotMap = bookingSlotMap
        mIAddReservationUI.onBookingSlotResponse(isFinalCheck)
    }

    override fun setMenuList(menu_map: Map<String, ArrayList<Menu>>?) {
        // RestroConfigListener passes null when the menu could not be parsed: no items are shown.
        mIAddReservationUI.setMenuList(menu_map ?: emptyMap())
    }

    /**
     * Updates the UI's no-internet state and also shows the could_not_connect toast.
     */
    override fun showNoInternetToast() {
        mIAddReservationUI.showNoInternetResponse()
        Toast.makeText(mActivity, R.string.could_not_connect, Toast.LENGTH_SHORT)
                .show()
    }

}
