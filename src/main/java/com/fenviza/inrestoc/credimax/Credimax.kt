/*
 * Holds three string constants named for the credimax object, its merchant ID and its enabled
 * flag.
 */
package com.fenviza.inrestoc.credimax

class Credimax {

    companion object {
        const val OBJ = "credimax"
        const val MERCHANT_ID = "merchantID"
        const val ENABLED = "enabled"
    }
}
