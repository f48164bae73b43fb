/*
 * Turns the server's JSON array of booking slots into data for AddReservationController, taking
 * one of two parsing paths chosen by FenviZaConstant.isAlternateFlowEnabled and
 * payAndReserveEnabled. The isFinalCheck flag passes through unchanged to whichever controller
 * setter is called.
 */
package com.fenviza.inrestoc.addreservation.controller

import com.android.volley.Response
import com.google.gson.Gson
import com.fenviza.inrestoc.addreservation.data.BookingSlot
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.common.FenviZaJSONParser
import org.json.JSONArray

class BookingSlotResponseListener
internal constructor(private val mAddReservationController: AddReservationController, private val isFinalCheck: Boolean, private val payAndReserveEnabled: Boolean) : Response.Listener<JSONArray> {

    override fun onResponse(response: JSONArray) {

        // The Gson path runs only when both conditions hold; with pay-and-reserve enabled or the
        // alternate flow off, the map-based parser is used.
        if (FenviZaConstant.isAlternateFlowEnabled && !payAndReserveEnabled) {

            val allSlotsResponse = Gson().fromJson(response.toString(), Array<BookingSlot>::class.java)
            val allSlotsList = allSlotsResponse.toList()
            for (bookingSlot in allSlotsList) {
                for (slot in bookingSlot.slots) {
                    // The same 24-hour key as the parser: "7:30 PM" becomes "1930".
                    slot.timing = FenviZaJSONParser.getBookingSlotKey(slot.timing)

                    // A slot's covers becomes the sum over its info entries: entries with 2 and 3
                    // covers give 5, and an empty list gives 0.
                    var coverCount = 0
                    for (info in slot.info) {
                        coverCount += info.covers
                    }
                    slot.covers = coverCount
                }

            }
            mAddReservationController.setAllSlotsResponse(ArrayList(allSlotsList), isFinalCheck)

        } else {
            val bookingSlots = FenviZaJSONParser.parseBookingSlots(
                    response)
            mAddReservationController.setBookingSlotResponse(bookingSlots,
                    isFinalCheck)
        }
        //end of else
    } //end of onResponse
} // End of the bookingSlotResponseListener class
