package com.fenviza.inrestoc.addreservation.controller

import com.android.volley.Response
import com.fenviza.inrestoc.addreservation.data.ReservationResponse
import org.json.JSONObject

class AddReservationResponseListener(// Parent controller that is notified about the status of the server call.
private val mIAddReservationController: IAddReservationController,
// Response class for the reservation API call status.
private val reservationResponse: ReservationResponse) : Response.Listener<JSONObject> {

    override fun onResponse(response: JSONObject) {

        // optInt gives 0 when "status" is missing or not numeric, so such a response takes the
        // status 0 failure path.
        val status = response.optInt("status")

        // Any status other than 1, 0, 500 or 505 matches no branch and the controller is never
        // called.
        when (status) {
            1 -> {

                // Successful reservation
                reservationResponse.isNotSuccessfulReservation = false

                mIAddReservationController.displayThankyouMsg(reservationResponse)
            } //end of status == 1

            0 -> {

                // optString gives "" when "Error" is absent.
                val errorMsg = response.optString("Error")

                reservationResponse.status = status
                reservationResponse.message = errorMsg
                reservationResponse.isNotSuccessfulReservation = true

                mIAddReservationController.displayThankyouMsg(reservationResponse)
            } //end of status == 0

            500 -> {

                val errorMsg = response.optString("Error")

                reservationResponse.status = status
                reservationResponse.message = errorMsg
                reservationResponse.isNotSuccessfulReservation = true

                mIAddReservationController.displayThankyouMsg(reservationResponse)
            } //end of status == 500

            // 505 is the only status that also copies "cmt" into comment.
            505 -> {

                val errorMsg = response.optString("Error")
                val comment = response.optString("cmt")

                reservationResponse.status = status
                reservationResponse.message = errorMsg
                reservationResponse.comment = comment
                reservationResponse.isNotSuccessfulReservation = true

                mIAddReservationController.displayThankyouMsg(reservationResponse)
            }
        }//end of when

    } //end of onResponse

} // End of the AddReservationResponseListener class
