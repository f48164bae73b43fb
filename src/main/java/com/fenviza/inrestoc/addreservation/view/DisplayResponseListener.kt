/*
 * Handles the buttons of a dialog shown for a reservation response. Negative goes back to the
 * input screen. Positive shows progress and sends the booking again, this time forced, on a
 * background coroutine.
 */
package com.fenviza.inrestoc.addreservation.view

import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.addreservation.data.ReservationResponse
import com.fenviza.inrestoc.common.AlertDialogHelper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DisplayResponseListener(private val ui: AddReservationBaseUI,private val response: ReservationResponse): AlertDialogHelper.AlertDialogListener{
    override fun onNegativeButtonClicked() {
        ui.showInputScreen()
    }

    override fun onPositiveButtonClicked() {
        ui.showProgressScreen(ui.mActivity.resources.getString(R.string.booking_table))
        GlobalScope.launch {
            val iAddReservationRequest = ui.buildReservationItem()
            // This resubmission turns off toCheckDuplicate, empties the items and paymentId, and
            // sets isForced.
            iAddReservationRequest.toCheckDuplicate = false
            iAddReservationRequest.items = ArrayList()
            iAddReservationRequest.paymentId = ""
            // The response comment goes ahead of the user's comments with a blank line between
            // them. For example, "X" and "Y" become "X\n\nY".
            iAddReservationRequest.comments = "${response.comment}\n\n${iAddReservationRequest.comments}"
            iAddReservationRequest.isForced = true
            ui.mIAddReservationController.addReservationItem(iAddReservationRequest)
        }
    }

}
