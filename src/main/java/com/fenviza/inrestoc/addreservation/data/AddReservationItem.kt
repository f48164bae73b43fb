/*
 * Holds one reservation request for IAddReservationController.addReservationItem; every lateinit
 * field must be assigned before it is read, or Kotlin throws.
 */
package com.fenviza.inrestoc.addreservation.data

import com.fenviza.inrestoc.menu.view.Menu

class AddReservationItem {
    var isForced: Boolean = false
    var toCheckDuplicate: Boolean = false
    lateinit var restId: String
    lateinit var name: String
    lateinit var paymentId: String
    lateinit var email: String
    lateinit var phone: String
    var count: Int = 0
    var resDate: Long = 0
    var bday: Long = 0
    var anniv: Long = 0
    lateinit var comments: String
    lateinit var items: ArrayList<Menu>
}
