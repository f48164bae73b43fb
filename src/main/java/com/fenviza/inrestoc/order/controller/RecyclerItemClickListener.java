/*
 * Turns touches on a RecyclerView into item clicks and long presses. A GestureDetector classifies
 * each event. A single tap is reported from onInterceptTouchEvent, with the row under the finger
 * and its adapter position. A long press is reported from the detector's own onLongPress callback.
 * Callers implement both interface methods.
 */
package com.fenviza.inrestoc.order.controller;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener mListener;
    GestureDetector gestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int i);

        void onLongItemClick(View view, int i);
    }

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener onItemClickListener) {
        mListener = onItemClickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Returning true here is what makes onInterceptTouchEvent treat the event as a click.
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return true;
            }

            public void onLongPress(MotionEvent motionEvent) {
                // Finds the row under the press itself, since the detector calls back with only
                // the motion event.
                View findChildViewUnder = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (findChildViewUnder != null && RecyclerItemClickListener.this.mListener != null) {
                    // The position is RecyclerView.NO_POSITION (-1) when the view is not bound to
                    // an adapter item.
                    RecyclerItemClickListener.this.mListener.onLongItemClick(findChildViewUnder, recyclerView.getChildAdapterPosition(findChildViewUnder));
                }
            }
        });
    }

    /**
     * Because the checks short-circuit, the detector sees an event only when a row lies under it
     * and a listener is set. Returning true intercepts the tap, so the row's own views do not get
     * it.
     */
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View findChildViewUnder = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        if (findChildViewUnder == null || mListener == null || !gestureDetector.onTouchEvent(motionEvent)) {
            return false;
        }
        mListener.onItemClick(findChildViewUnder, recyclerView.getChildAdapterPosition(findChildViewUnder));
        return true;
    }

    /**
     * Left empty, so child requests to block interception are ignored.
     */
    public void onRequestDisallowInterceptTouchEvent(boolean z) {
    }

    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }
}
