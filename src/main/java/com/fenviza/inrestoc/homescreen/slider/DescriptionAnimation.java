package com.fenviza.inrestoc.homescreen.slider;

import android.view.View;

/**
 * Fades in the description of the slide that has just come into view. Slides without a
 * description (a view tagged {@link BaseSliderView#DESCRIPTION_TAG}) are left alone.
 */
public class DescriptionAnimation implements BaseAnimationInterface {
    private static final long FADE_DURATION = 400;

    @Override
    public void onCurrentItemShown(View currentItem) {
        if (currentItem == null) {
            return;
        }
        View description = currentItem.findViewWithTag(BaseSliderView.DESCRIPTION_TAG);
        if (description != null) {
            description.setAlpha(0f);
            description.animate().alpha(1f).setDuration(FADE_DURATION).start();
        }
    }
}
