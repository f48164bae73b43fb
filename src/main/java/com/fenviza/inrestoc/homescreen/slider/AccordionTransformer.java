package com.fenviza.inrestoc.homescreen.slider;

import android.view.View;

/**
 * Folds the leaving page towards its outer edge while the next one unfolds from the other side.
 */
class AccordionTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        if (position < -1f || position > 1f) {
            return;
        }
        if (position < 0f) {
            view.setPivotX(0f);
            view.setScaleX(1f + position);
        } else {
            view.setPivotX(view.getWidth());
            view.setScaleX(1f - position);
        }
    }
}
