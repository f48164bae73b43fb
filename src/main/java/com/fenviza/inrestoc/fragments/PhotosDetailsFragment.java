/*
 * Shows photos in a swipeable ViewPager backed by an ImageAdapter, opening at the position passed
 * in the item argument. The layout is inflated in onCreateView and used in onActivityCreated.
 */
package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.photos.ImageAdapter;

public class PhotosDetailsFragment extends Fragment {
    private View rootView;

    /**
     * Mandatory default constructor
     */
    public PhotosDetailsFragment() {
    }

    /**
     * Create a new instance of the fragment.
     */
    public static PhotosDetailsFragment newInstance() {
        return new PhotosDetailsFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires an arguments bundle to be set; a missing item key opens the first page.
        int pos = getArguments().getInt("item", 0);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        ImageAdapter adapter = new ImageAdapter(rootView.getContext());
        viewPager.setAdapter(adapter);
        // Jumps straight to the requested page once the adapter is attached.
        viewPager.setCurrentItem(pos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.details_activity, container, false);
        return rootView;
    }
}
