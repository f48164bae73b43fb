/*
 * Wraps a ViewPager fed by SliderAdapter and adds optional parts around it: a PagerIndicator, a
 * page transformer, an animation run on each newly selected slide, and an auto-cycle timer. The
 * indicator builds its dots only in redraw, so addSlider and removeAllSliders refresh it after
 * changing the slides. The timer is a task on a main-looper Handler that re-posts itself every
 * mDuration while cycling is on, and it is stopped when the layout leaves its window.
 */
package com.fenviza.inrestoc.homescreen.slider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * An image slider: a pager of slides, an optional dot indicator, a page transformer and an
 * optional automatic cycle that moves to the next slide every {@link #setDuration duration}.
 */
public class SliderLayout extends RelativeLayout {

    /**
     * Ready-made page transformers for {@link #setPresetTransformer}.
     */
    public enum Transformer {
        Accordion
    }

    private static final long DEFAULT_DURATION = 4000;

    private final ViewPager mViewPager;
    private final SliderAdapter mAdapter = new SliderAdapter();
    /**
     * Bound to the main looper so the cycle task runs on the UI thread, where the pager may be
     * changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PagerIndicator mIndicator;
    private BaseAnimationInterface mCustomAnimation;
    private long mDuration = DEFAULT_DURATION;
    /**
     * True between startAutoCycle and stopAutoCycle; setDuration reads it to decide whether to
     * restart the timer.
     */
    private boolean mCycling;

    private final Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            // With 0 or 1 slides there is nowhere to move, but the task still re-posts itself, so
            // cycling goes on once more slides are added; with 3 slides the item goes 0, 1, 2,
            // then (2 + 1) % 3 = 0.
            int count = mAdapter.getCount();
            if (count > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
            }
            mHandler.postDelayed(this, mDuration);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        // Android skips saving the state of views with no id, so the pager is given a generated id
        // that is unique.
        mViewPager.setId(View.generateViewId());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                runCustomAnimation();
            }
        });
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setCustomIndicator(PagerIndicator indicator) {
        mIndicator = indicator;
        mIndicator.setViewPager(mViewPager);
    }

    public void setPresetTransformer(Transformer transformer) {
        if (transformer == Transformer.Accordion) {
            setPagerTransformer(true, new AccordionTransformer());
        }
    }

    public void setPagerTransformer(boolean reverseDrawingOrder, BaseTransformer transformer) {
        mViewPager.setPageTransformer(reverseDrawingOrder, transformer);
    }

    public void setCustomAnimation(BaseAnimationInterface animation) {
        mCustomAnimation = animation;
    }

    /**
     * Time each slide stays before the automatic cycle moves on, in milliseconds.
     */
    public void setDuration(long duration) {
        mDuration = duration;
        // Only a running cycle is restarted with the new delay; a stopped one keeps the value for
        // its next start.
        if (mCycling) {
            startAutoCycle();
        }
    }

    public void startAutoCycle() {
        // Any pending run is removed first, so repeated calls never stack up several timers, each
        // moving the pager on.
        mHandler.removeCallbacks(mCycleTask);
        mCycling = true;
        mHandler.postDelayed(mCycleTask, mDuration);
    }

    public void stopAutoCycle() {
        mCycling = false;
        mHandler.removeCallbacks(mCycleTask);
    }

    public void addSlider(BaseSliderView slider) {
        mAdapter.addSlider(slider);
        // The indicator is optional and is null until setCustomIndicator is called.
        if (mIndicator != null) {
            mIndicator.redraw();
        }
    }

    public void removeAllSliders() {
        mAdapter.removeAllSliders();
        // Moves the pager back to 0 so it does not point past the now empty list;
        // runCustomAnimation also checks the index against the count.
        mViewPager.setCurrentItem(0, false);
        if (mIndicator != null) {
            mIndicator.redraw();
        }
    }

    private void runCustomAnimation() {
        // The current item can be at or past the count, for example 0 with no slides, so a slide
        // is only looked up when its index is valid.
        if (mCustomAnimation == null || mViewPager.getCurrentItem() >= mAdapter.getCount()) {
            return;
        }
        mCustomAnimation.onCurrentItemShown(
                mAdapter.getSlider(mViewPager.getCurrentItem()).getView());
    }

    /**
     * A slider that leaves the screen stops cycling, so its timer does not keep it alive.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopAutoCycle();
        super.onDetachedFromWindow();
    }
}
