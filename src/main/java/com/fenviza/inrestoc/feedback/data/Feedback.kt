/*
 * Plain holder pairing two level strings, an integer rating and an ImageView.
 */
package com.fenviza.inrestoc.feedback.data

import android.widget.ImageView

class Feedback() {
    lateinit var level1: String
    lateinit var level2: String
    var rating: Int = 0
    lateinit var view: ImageView
}
