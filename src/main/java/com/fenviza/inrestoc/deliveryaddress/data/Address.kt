/*
 * Serializable record for one delivery address, as parsed from the server and stored locally.
 */
package com.fenviza.inrestoc.deliveryaddress.data

import java.io.Serializable

class Address : Serializable {
    var name: String = ""
    var pincode: String = ""
    var address: String = ""
    var landmark: String = ""
    var city: String = ""
    var id: String = ""
    var phno: String? = null
    var state: String? = null
    var selected: Int = 0
}
