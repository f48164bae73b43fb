package com.fenviza.inrestoc.addreservation.data

/**
 * Plain mutable holder for an outlet's id, name, covers left and discount.
 */
class AlternateOutlet {
    var _id: String = ""
    var restName: String = ""
    var coversLeft: Int = 0
    var discount: Int = 0
}
