package com.fenviza.inrestoc.homescreen.slider;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * One slide of a {@link SliderLayout}: an image url and how the image fills the slide. The
 * setters return the slide so calls can be chained.
 */
public abstract class BaseSliderView {

    /** Tag of a slide's description view, the view {@link DescriptionAnimation} animates. */
    public static final String DESCRIPTION_TAG = "slider_description";

    public enum ScaleType {
        CenterCrop, Fit
    }

    protected final Context mContext;
    private String mUrl;
    private ScaleType mScaleType = ScaleType.Fit;
    private View mView;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        return this;
    }

    /**
     * The slide's view, built on first use and kept for the life of the slide.
     */
    public View getView() {
        if (mView == null) {
            mView = createView();
        }
        return mView;
    }

    protected abstract View createView();

    /**
     * Loads the image into the view. With no url the view stays empty.
     */
    protected void bindImage(ImageView target) {
        switch (mScaleType) {
            case CenterCrop:
                target.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            default:
                target.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
        }
        if (mUrl == null || mUrl.trim().isEmpty()) {
            return;
        }
        RequestCreator request = Picasso.get().load(mUrl).fit();
        if (mScaleType == ScaleType.CenterCrop) {
            request = request.centerCrop();
        }
        request.into(target);
    }
}
