package com.fenviza.inrestoc.homescreen.slider;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer of the slider. Every page is first put back to its plain state, so a
 * transformer only has to set what it changes, and switching transformers leaves nothing behind.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    /**
     * @param view     the page
     * @param position the page's offset from the centre: 0 shown, -1 one page left, 1 one page right
     */
    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View view, float position) {
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setRotation(0f);
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(view.getHeight() / 2f);
        onTransform(view, position);
    }
}
