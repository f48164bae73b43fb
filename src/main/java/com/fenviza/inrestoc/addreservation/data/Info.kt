/*
 * One entry of a slot's info list; BookingSlotResponseListener sums its covers.
 */
package com.fenviza.inrestoc.addreservation.data

data class Info(
    var _id : String? = "",
    var count : Int   = 0,
    var covers: Int   = 0
)
