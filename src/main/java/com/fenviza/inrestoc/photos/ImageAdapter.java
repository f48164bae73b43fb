/*
 * Builds a fixed list of photo URLs once, in the constructor, from the app-wide B2C config and the
 * outlet index placeSpinner, then serves one full-screen ImageView per URL to a ViewPager. Picasso
 * loads each image when its page is instantiated. A later change of outlet is seen only by a new
 * adapter.
 */
package com.fenviza.inrestoc.photos;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the full-size photo pager: the photos of the selected outlet, i.e. its banner images
 * from the B2C config, or the general home banners when no outlet has banners of its own (the same
 * choice as the home screen slider).
 */
public class ImageAdapter extends PagerAdapter {

    private final Context mContext;
    /**
     * Filled only in the constructor; its size is the page count.
     */
    private final List<String> mUrls = new ArrayList<>();

    public ImageAdapter(Context context) {
        mContext = context;
        FenviZaJSONParser.B2CconfigResults config = FenviZaApplication.getInstance().getB2cCategoryResult();
        int place = FenviZaApplication.placeSpinner;
        if (config != null) {
            if (config.banner != null && !config.banner.isEmpty()) {
                // When outlets have banner lists, only the selected outlet's list is used; an
                // index outside it (say place 3 with three lists) leaves the pager empty instead
                // of falling back to mUrls.
                if (place >= 0 && place < config.banner.size()) {
                    addUrls(config.banner.get(place));
                }
            } else {
                addUrls(config.mUrls);
            }
        }
    }

    private void addUrls(List<String> urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            // Null and empty entries are dropped, so page positions stay contiguous.
            if (!TextUtils.isEmpty(url)) {
                // Only spaces are escaped, e.g. "a b.jpg" becomes "a%20b.jpg".
                mUrls.add(url.replaceAll(" ", "%20"));
            }
        }
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Picasso.get().load(mUrls.get(position)).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same ImageView that instantiateItem added.
        container.removeView((View) object);
    }
}
