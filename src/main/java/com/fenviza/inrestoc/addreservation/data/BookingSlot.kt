/*
 * Gson target for one restaurant's entry in the booking-slot array, with its slots.
 */
package com.fenviza.inrestoc.addreservation.data

data class BookingSlot(
        var resName : String = "",
        var resid : String = "",
        var slots : List<Slot> = listOf()
)
