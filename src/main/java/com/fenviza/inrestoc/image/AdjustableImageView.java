/*
 * Measures a network image so that, when bounds adjustment is on and exactly one dimension is
 * fixed, the other dimension follows the drawable's intrinsic aspect ratio. setAdjustViewBounds
 * keeps its own copy of the flag for onMeasure to read and also passes it to the superclass. If an
 * ancestor delays its children's pressed state, which scrolling containers typically do, the
 * computed size is used as is. Otherwise each dimension is capped at its measure spec size. Every
 * other case is left to the superclass measurement.
 */
package com.fenviza.inrestoc.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.volley.toolbox.NetworkImageView;

public class AdjustableImageView extends NetworkImageView {

    /**
     * Set only by setAdjustViewBounds, so it stays false until that method is called.
     */
    boolean adjustViewBounds;

    public AdjustableImageView(Context context) {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Walks up the parent chain and answers true at the first ViewGroup ancestor that delays child
     * pressed state. It stops with false at the first parent that is not a ViewGroup.
     */
    private boolean isInScrollingParent() {
        ViewParent p = getParent();
        while (p != null && p instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup)p;
            if (parent.shouldDelayChildPressedState()) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec); // nothing to do
            return;
        }

        if (adjustViewBounds) { // we only care about this case, everything else super can handle
            int dw = d.getIntrinsicWidth();
            int dh = d.getIntrinsicHeight();

            int heightSize;
            int widthSize;

            int heightMeasureSpecMax = MeasureSpec.getSize(heightMeasureSpec);
            int widthMeasureSpecMax = MeasureSpec.getSize(widthMeasureSpec);

            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);

            // Height is fixed and width is free, so width = dw * height / dh. For example, a
            // 200x100 drawable with an exact height of 300 gives width 600; outside a scrolling
            // parent, with a width limit of 400, it measures 400x300.
            if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
                heightSize = heightMeasureSpecMax;
                // Guards the division below; a drawable with no intrinsic height reports a value
                // of zero or below.
                if (dh <= 0) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }
                // Multiplying before dividing keeps integer precision; the result is truncated.
                widthSize = (dw * heightSize / dh);
                if(isInScrollingParent()){
                    setMeasuredDimension(widthSize, heightSize);
                }else {
                    setMeasuredDimension(Math.min(widthSize, widthMeasureSpecMax), Math.min(heightSize, heightMeasureSpecMax));
                }
            } else if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                // Width is fixed, so height = dh * width / dw. For example, a 200x100 drawable
                // with an exact width of 400 gets height 200.
                widthSize = widthMeasureSpecMax;
                // Guards the division by dw below against zero.
                if (dw == 0) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }
                heightSize = (dh * widthSize / dw);
                if(isInScrollingParent()){
                    setMeasuredDimension(widthSize, heightSize);
                }else {
                    setMeasuredDimension(Math.min(widthSize, widthMeasureSpecMax), Math.min(heightSize, heightMeasureSpecMax));
                }
            } else {
                // Both dimensions are exact or neither is, so there is no single fixed side to
                // scale from.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        this.adjustViewBounds = adjustViewBounds;
        super.setAdjustViewBounds(adjustViewBounds);
    }

}
