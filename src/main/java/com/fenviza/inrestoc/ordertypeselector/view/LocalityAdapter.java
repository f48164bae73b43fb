/*
 * Plain list adapter for locality names. setData keeps the caller's list by reference, getView
 * builds each row and marks the one whose name equals the selected name, and setSelectedIndex
 * changes that name and triggers a redraw.
 */
package com.fenviza.inrestoc.ordertypeselector.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenviza.inrestoc.R;

import java.util.List;

public class LocalityAdapter extends BaseAdapter {

	List<String> items;
	String selectedItem = null;

	Context context;
	public LocalityAdapter(Context c) {
		context = c;
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Always returns null, so callers read names through items, not through getItem.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}
	private static class ChildHolder {
		TextView titleView;
		ImageView indicatorView;
		ImageView iconView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call, so state set on one row
		// never carries over to another.
		ChildHolder holder = new ChildHolder();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.list_item_loc, parent, false);
		holder.titleView = (TextView) convertView.findViewById(R.id.textTitle);
		holder.indicatorView = (ImageView) convertView
				.findViewById(R.id.group_indicator);
		holder.iconView = (ImageView) convertView.findViewById(R.id.icon);

		holder.titleView.setText(items.get(position));
		holder.iconView.setBackground(convertView.getContext().getResources().getDrawable(R.drawable.location_dim));
		// The "No Localities Found" placeholder never shows the indicator, even when it equals the
		// selected name.
		if (items.get(position).equals("No Localities Found")) {
			holder.indicatorView.setVisibility(View.INVISIBLE);
		} else if (items.get(position).equals(selectedItem)) {
			holder.indicatorView.setVisibility(View.VISIBLE);
		} else {
			holder.indicatorView.setVisibility(View.INVISIBLE);
		}
		// Only the last row, at position getCount() - 1, gets the listview_bg background.
		if (position == getCount() - 1) {
			convertView.setBackgroundResource(R.drawable.listview_bg);
		}

		return convertView;
	}

	public void setPopup(boolean isCity) {

	}

	public void setData(List<String> items) {
		this.items = items;
	}

	/**
	 * Returns the newly selected name; an index outside the list throws IndexOutOfBoundsException
	 * from List.get.
	 */
	public String setSelectedIndex(int index) {
		selectedItem = items.get(index);
		notifyDataSetChanged();
		return selectedItem;
	}

}
