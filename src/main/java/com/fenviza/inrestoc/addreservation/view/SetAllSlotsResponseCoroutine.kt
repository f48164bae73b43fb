/*
 * Builds a reservation request from the screen's inputs, sets it to check for duplicates, empties
 * its items, and passes it to the controller.
 */
package com.fenviza.inrestoc.addreservation.view

import com.fenviza.inrestoc.common.FenviZaJSONParser

class SetAllSlotsResponseCoroutine(private val ui: AddReservationBaseUI, private val results: FenviZaJSONParser.B2CconfigResults, private val slots : ArrayList<Any>, private val isInputScreen: Boolean){
    suspend fun run(){
        val iAddReservationRequest = ui.buildReservationItem()
        iAddReservationRequest.toCheckDuplicate = true
        iAddReservationRequest.items = ArrayList()
        ui.mIAddReservationController.addReservationItem(iAddReservationRequest)
    }
}
