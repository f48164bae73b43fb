/*
 * Builds drawables and text colours that change with a view's activated state. When activated, the
 * rounded rectangle is filled with the given colour and the text is white. Otherwise the rectangle
 * gets a 1dp outline in that colour over a transparent fill, and the text takes that colour.
 * getStateListDrawableForMediumRoundedRectangle spreads one radius over all corners and hands it
 * to the inner StateListDrawable, which calls getStateRoundedRectangle once for each state. A
 * static helper packs five selected and five unselected smiley resource ids into a
 * FeedbackDrawable.
 */
package com.fenviza.inrestoc.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.feedback.data.FeedbackDrawable;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;

public class ThemeUtils
{
	/**
	 * ColorStateList matches these entries by index against the colour array, so entry 0
	 * (activated) gets white and entry 1 (not activated) gets the caller's colour.
	 */
	private int[][] pressedStates = new int[][]
	{
			new int[] { android.R.attr.state_activated }, new int[] { -android.R.attr.state_activated }
	};
	private Context		mContext;

	public ThemeUtils(Context mContext)
	{
		this.mContext = mContext;
	}

	/**
	 * This is a non-static inner class because it calls the outer instance's
	 * getStateRoundedRectangle to build the drawable for each of its two states.
	 */
	class DualColorStateMediumCornerDrawable extends StateListDrawable
	{

		public DualColorStateMediumCornerDrawable(View view, float[] roundRects, int color)
		{
			super();
			addState(new int[] { -android.R.attr.state_activated }, getStateRoundedRectangle(false, view, roundRects, color));
			addState(new int[] { android.R.attr.state_activated }, getStateRoundedRectangle(true, view, roundRects, color));
		}

	}

	public ColorStateList getTextPressedStatesList(View view, int color)
	{
		return new ColorStateList(pressedStates, new int[]
		{
				view.getContext().getResources().getColor(R.color.white), color
		});
	}
	
	public StateListDrawable getStateListDrawableForMediumRoundedRectangle(View view, int radius, int color)
	{
		// setCornerRadii takes an x and a y radius for each of the four corners, hence eight
		// copies; radius is used as pixels as given, with no dp conversion.
		return new DualColorStateMediumCornerDrawable(view, new float[]
		{
				radius, radius, radius, radius, radius, radius, radius, radius
		}, color);
	}
	
	public GradientDrawable getStateRoundedRectangle(boolean isSelected, View view, float[] roundRects, int color)
	{
		GradientDrawable roundedRect = new GradientDrawable();
		roundedRect.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
		roundedRect.setCornerRadii(roundRects);
		if (isSelected)
			roundedRect.setColor(color);
		else
		{
			// Only the stroke width is converted from dp, so the outline stays about 1dp thick at
			// any screen density.
			roundedRect.setStroke(Utils.dpToPx(view.getResources(), 1), color);
			roundedRect.setColor(view.getResources().getColor(android.R.color.transparent));
		}

		return roundedRect;
	}

	public static FeedbackDrawable getSmileyDrawables()
	{
		ArrayList<Integer> drawables = null;
		ArrayList<Integer> drawablesUnselected = null;

		drawables = new ArrayList<Integer>();
		drawablesUnselected = new ArrayList<Integer>();

		// The two lists are kept in the same order, smiley 1 to 5, so index i in one matches index
		// i in the other.
		drawables.add(R.drawable.smiley_1_selected);
		drawables.add(R.drawable.smiley_2_selected);
		drawables.add(R.drawable.smiley_3_selected);
		drawables.add(R.drawable.smiley_4_selected);
		drawables.add(R.drawable.smiley_5_selected);

		drawablesUnselected.add(R.drawable.smiley_1_unselected);
		drawablesUnselected.add(R.drawable.smiley_2_unselected);
		drawablesUnselected.add(R.drawable.smiley_3_unselected);
		drawablesUnselected.add(R.drawable.smiley_4_unselected);
		drawablesUnselected.add(R.drawable.smiley_5_unselected);

		return new FeedbackDrawable(drawables, drawablesUnselected);
	}
}
