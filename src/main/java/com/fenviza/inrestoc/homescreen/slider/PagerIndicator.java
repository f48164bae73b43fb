/*
 * Draws one round dot per page of a ViewPager and fills the dot of the selected page. setViewPager
 * makes the indicator a page listener of that pager and builds the dots. Dots are only created in
 * redraw, so it must be called again whenever the adapter's page count changes. After that,
 * onPageSelected only recolours the dots that already exist.
 */
package com.fenviza.inrestoc.homescreen.slider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per slide, with the shown slide's dot filled.
 */
public class PagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    public enum IndicatorVisibility {
        Visible, Invisible
    }

    private static final int DOT_SIZE_DP = 8;
    private static final int DOT_MARGIN_DP = 4;
    private static final int SELECTED_COLOR = Color.WHITE;
    /**
     * Android colours are ARGB ints, so the leading 0x88 is a partial alpha: unselected dots are a
     * see-through white, against the opaque white of the selected dot.
     */
    private static final int UNSELECTED_COLOR = 0x88FFFFFF;

    private ViewPager mPager;

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setIndicatorVisibility(IndicatorVisibility visibility) {
        setVisibility(visibility == IndicatorVisibility.Visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Follows the given pager from now on.
     */
    public void setViewPager(ViewPager pager) {
        // Leaving the old pager first stops it from recolouring these dots after they follow
        // another pager; the pager passed in must not be null, as it is used at once.
        if (mPager != null) {
            mPager.removeOnPageChangeListener(this);
        }
        mPager = pager;
        mPager.addOnPageChangeListener(this);
        redraw();
    }

    /**
     * Rebuilds the dots after the slides changed.
     */
    public void redraw() {
        // Old dots are always dropped first, so with no pager or an empty adapter the row ends up
        // with no dots at all.
        removeAllViews();
        if (mPager == null) {
            return;
        }
        PagerAdapter adapter = mPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        float density = getResources().getDisplayMetrics().density;
        // Size and margin are converted from dp to pixels; at a density of 2.0 a dot is 16 px
        // square with 8 px on each side.
        int size = Math.round(DOT_SIZE_DP * density);
        int margin = Math.round(DOT_MARGIN_DP * density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            dot.setLayoutParams(params);
            addView(dot);
        }
        // Colours the new dots straight away; if the current item is not a valid dot index, for
        // example 0 with no pages, no dot is filled.
        markSelected(mPager.getCurrentItem());
    }

    private void markSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Each dot gets its own oval drawable, white when its index equals the selected
            // position and see-through white otherwise.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
            getChildAt(i).setBackground(dot);
        }
    }

    /**
     * Scroll progress and scroll state are ignored; the filled dot only moves once a page is
     * selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        markSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
