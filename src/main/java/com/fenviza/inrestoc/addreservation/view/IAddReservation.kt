/*
 * Declares what a reservation screen offers: it takes an IAddReservationController through
 * setController and supplies the restaurant id, the selected date, the date and time, and the
 * alternate discount. It receives booking slots, the menu map and the reservation response, and
 * shows or hides the menu, payment and no-internet layouts.
 */
package com.fenviza.inrestoc.addreservation.view

import com.fenviza.inrestoc.addreservation.controller.IAddReservationController
import com.fenviza.inrestoc.addreservation.data.BookingSlot
import com.fenviza.inrestoc.addreservation.data.ReservationResponse
import com.fenviza.inrestoc.menu.view.Menu

import java.util.Calendar

interface IAddReservation {

    fun setController(mIAddReservationController: IAddReservationController)

    fun getSelectedCalenderDate(): Calendar

    fun initiateReservationFlow()

    fun setSelectedRestaurant()

    fun showMenuPGLayout()

    fun hideMenuPGLayout()

    fun showNoInternetLayout()

    fun resetUIValues()

    fun onDestroy()

    fun onBookingSlotResponse(isFinalCheck: Boolean)

    fun showNoInternetResponse()

    fun setAllSlotsResponse(slots: ArrayList<BookingSlot>, isFinalCheck: Boolean)

    fun getRestId(): String

    fun getSelectedDateAndTime(): Calendar

    fun setMenuList(menu_map: Map<String, ArrayList<Menu>>)

    fun isPayAndReserveEnabled(): Boolean

    fun getAlternateDiscount(): Int

    fun displayResponseScreen(reservationResponse: ReservationResponse)
}
