/*
 * Gives any view a default showToast that forwards the text to the application instance.
 */
package com.fenviza.inrestoc.baseriblet

import com.fenviza.inrestoc.FenviZaApplication

interface BaseView {
    fun showToast(text: String) {
        FenviZaApplication.getInstance().showToast(text)
    }
}
