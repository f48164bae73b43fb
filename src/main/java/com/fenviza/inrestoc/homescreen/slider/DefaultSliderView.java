/*
 * Builds a slide that is one ImageView filling its parent. BaseSliderView.getView calls createView
 * only once and keeps the view, and bindImage sets the scale type and starts the Picasso load into
 * it.
 */
package com.fenviza.inrestoc.homescreen.slider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A slide that is just the image, filling the whole slide.
 */
public class DefaultSliderView extends BaseSliderView {

    public DefaultSliderView(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        bindImage(imageView);
        return imageView;
    }
}
