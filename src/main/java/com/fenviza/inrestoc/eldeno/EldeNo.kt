package com.fenviza.inrestoc.eldeno

class EldeNo {
    /**
     * Key names for reading EldeNo settings. EldeNoHelper reads EMAIL and SECRET_KEY from shared
     * preferences.
     */
    companion object {
        const val OBJ = "eldeno"
        const val ENABLED = "enabled"
        const val EMAIL = "email"
        const val SECRET_KEY = "secretkey"
    }
}
