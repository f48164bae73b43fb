/*
 * Reservation outcome that AddReservationResponseListener fills; status keeps its default of 1 on
 * success.
 */
package com.fenviza.inrestoc.addreservation.data

class ReservationResponse {
    var status: Int = 1
    var message: String = ""
    var comment: String = ""
    var isNotSuccessfulReservation: Boolean = false
    var reservedDateInMillis: Long = 0
    var guestCount: Int = 0
    var toCheckDuplicate: Boolean = false
}
