package com.fenviza.inrestoc.homescreen.slider;

import android.view.View;

/**
 * Animation run on a slide's own views each time that slide becomes the shown one.
 */
public interface BaseAnimationInterface {
    void onCurrentItemShown(View currentItem);
}
