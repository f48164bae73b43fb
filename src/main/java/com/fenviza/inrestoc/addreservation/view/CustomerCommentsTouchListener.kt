/*
 * Lets the customer comments field take its own scroll gestures inside a scrolling parent. The
 * parent is blocked from intercepting while the field is touched, and released again on finger up.
 */
package com.fenviza.inrestoc.addreservation.view

import android.view.MotionEvent
import android.view.View
import com.fenviza.inrestoc.R

object CustomerCommentsTouchListener : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (view.id == R.id.customer_comments) {
            view.parent.requestDisallowInterceptTouchEvent(true)
            if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP) {
                view.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // Returning false leaves the event to the view's own handling.
        return false
    }
}
