package com.fenviza.inrestoc.addreservation.controller

import com.fenviza.inrestoc.addreservation.data.AddReservationItem
import com.fenviza.inrestoc.addreservation.data.BookingSlot
import com.fenviza.inrestoc.addreservation.data.ReservationResponse
import com.fenviza.inrestoc.menu.view.Menu
import java.util.Date

/**
 * Helper interface to communicate with the parent controller.
 */
interface IAddReservationController {

    fun getServerTime()

    /**
     * Method to get menu for the selected time slot.
     * @param position of the spinner containing time of the day
     */
    fun getMenuForTimeSlot(position: Int)

    fun getBookingSlotAvailability(slot: Date, isFinalCheck: Boolean)

    fun getmBookingSlotMap(): Map<String, Int>

    /**
     * Suspending, so callers must run inside a coroutine.
     */
    suspend fun addReservationItem(reservationItem: AddReservationItem)

    fun setBookingSlotResponse(bookingSlotMap: Map<String, Int>, isFinalCheck: Boolean)

    fun setAllSlotsResponse(slots: ArrayList<BookingSlot>, isFinalCheck: Boolean)

    fun setMenuList(menu_map: Map<String, ArrayList<Menu>>?)

    /**
     * Called for both success and failure; isNotSuccessfulReservation tells them apart.
     */
    fun displayThankyouMsg(reservationResponse: ReservationResponse)

    /**
     * Also used for timeouts and for causes reporting "failed to connect".
     */
    fun showNoInternetToast()

} // End of the IAddReservationController interface
