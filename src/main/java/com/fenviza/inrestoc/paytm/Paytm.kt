/*
 * Plain holder of Paytm settings and transaction fields, each mutable and starting empty or false.
 * PaytmConstants holds the string key names.
 */
package com.fenviza.inrestoc.paytm

class Paytm {
    object PaytmConstants {
        const val OBJ = "paytm"
        const val IS_ENABLED = "enabled"
        const val MID = "MID"
        const val KEY = "key"
        const val INDUSTRY_ID = "industryTypeId"
        const val WEBSITE = "websiteApp"
        const val CHANNEL_ID = "channelIdApp"
    }
    var isPaytmEnabled = false
    var mid = ""
    var key = ""
    var channelId = ""
    var industryTypeId = ""
    var website = ""
    var callbackUrl = ""
    var checksumHash = ""
    var txnAmount = ""
    var orderId = ""
    var custId = ""
    var email = ""
}
