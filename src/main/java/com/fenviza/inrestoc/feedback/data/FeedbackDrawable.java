package com.fenviza.inrestoc.feedback.data;

import java.util.ArrayList;

/**
 * Drawable ids of the rating smileys, selected and unselected, aligned by index.
 */
public class FeedbackDrawable {
    private ArrayList<Integer> mSelectedDrawables;
    private ArrayList<Integer> mUnSelectedDrawables;

    public FeedbackDrawable(ArrayList<Integer> selectedDrawables, ArrayList<Integer> unSelectedDrawables) {
        mSelectedDrawables = selectedDrawables;
        mUnSelectedDrawables = unSelectedDrawables;
    }

    public ArrayList<Integer> getmSelectedDrawables() {
        return mSelectedDrawables;
    }

    public ArrayList<Integer> getmUnSelectedDrawables() {
        return mUnSelectedDrawables;
    }
}
