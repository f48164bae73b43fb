/*
 * Backs the slider's ViewPager with the list of slides; each page object is the slide's own cached
 * view, so isViewFromObject only has to compare identity. Every change to the list calls
 * notifyDataSetChanged, and getItemPosition answering POSITION_NONE makes the pager destroy and
 * re-create all its pages afterwards, in list order.
 */
package com.fenviza.inrestoc.homescreen.slider;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the slider, one per slide, in the order they were added.
 */
class SliderAdapter extends PagerAdapter {
    private final List<BaseSliderView> mSliders = new ArrayList<>();

    void addSlider(BaseSliderView slider) {
        mSliders.add(slider);
        notifyDataSetChanged();
    }

    void removeAllSliders() {
        mSliders.clear();
        notifyDataSetChanged();
    }

    BaseSliderView getSlider(int position) {
        return mSliders.get(position);
    }

    @Override
    public int getCount() {
        return mSliders.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Pages are rebuilt whenever the slides change, because any of them may have been replaced.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mSliders.get(position).getView();
        // A slide keeps its view across rebuilds, so the view may still sit in a container, and a
        // View can have only one parent; it is removed from that parent before being added again.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
