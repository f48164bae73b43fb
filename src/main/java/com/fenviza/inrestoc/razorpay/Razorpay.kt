/*
 * Key names for Razorpay settings; KEY_ID looks up the stored checkout key id.
 */
package com.fenviza.inrestoc.razorpay

class Razorpay {
    companion object{
        const val OBJ = "razorpay"
        const val ENABLED = "enabled"
        const val KEY_ID = "key_id"
    }
}
