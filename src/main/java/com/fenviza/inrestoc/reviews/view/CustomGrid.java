/*
 * Supplies a grid with one cell per name/value pair by inflating rating_item cells. Each name is
 * shown with its first letter capitalized, and each value is tinted by its integer score. The two
 * arrays are matched by index, and the cell count comes from names alone.
 */
package com.fenviza.inrestoc.reviews.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenviza.inrestoc.R;

public class CustomGrid extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater = null;
	String[] names;
	String[] values;

	public CustomGrid(Context context, String[] prgmNameList, String[] prgmValueList) {
		mContext = context;
		names = prgmNameList;
		values = prgmValueList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Maps a whole-number score to a colour. Below 2 is low, 2 or 3 is average (any int that fails
	 * r < 2 also passes r > 1.9), and 4 or more is high; for example, 3 gives average.
	 */
	public int color(int r) {
		if (r < 2) {
			return ContextCompat.getColor(mContext, R.color.low);
		}
		else if (r > 1.9 && r < 4) {
			return ContextCompat.getColor(mContext, R.color.average);
		}
		else {
			return ContextCompat.getColor(mContext, R.color.high);
		}
	}

	public int getCount() {
		return names.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new View(mContext);
			convertView = inflater.inflate(R.layout.rating_item, null);
		}
		TextView rName = (TextView) convertView.findViewById(R.id.rName);
		TextView rValue = (TextView) convertView.findViewById(R.id.rValue);

		String str = names[position];
		// The name must have at least one character, since substring(0,1) throws on an empty
		// string.
		String str1 = str.substring(0,1).toUpperCase() + str.substring(1);
		rName.setText(str1);
		rValue.setText(values[position]);
		// Every value must be an integer string, or parseInt throws NumberFormatException; the
		// same text is also shown as is.
		int colorResourceId = color(Integer.parseInt(values[position]));
		rValue.setTextColor(colorResourceId);
		return (convertView);
	}
}
