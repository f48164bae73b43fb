/*
 * Adapter that renders each SpinnerItem's name into one TextView and uses the same layout for the
 * closed spinner and its drop-down rows. Inflated rows are recycled through a holder kept in the
 * view tag. Rows and counts come from the adapter's own items list, which setSpinnerData replaces,
 * rather than from the list passed to the ArrayAdapter superclass.
 */
package com.fenviza.inrestoc.leftpanespinner;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenviza.inrestoc.R;

import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<SpinnerItem> {
    Context context;
    int layoutResId;
    /**
     * Read by getCount and getCustomView; after setSpinnerData it may no longer be the list the
     * superclass holds.
     */
    List<SpinnerItem> items;

    public CustomSpinnerAdapter(Context context, int layoutResourceId,
                          List<SpinnerItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        SpinnerHolder holder;
        if (convertView == null) {
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);

            holder = new SpinnerHolder();
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.text_main_name);
            // Storing the holder in the tag lets recycled rows skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (SpinnerHolder) convertView.getTag();
        }

        SpinnerItem item = items.get(position);
        holder.nameView.setText(item.getName());

        return convertView;
    }

    /**
     * Swaps in the new list reference and redraws the spinner; the list is not copied.
     */
    public void setSpinnerData(List<SpinnerItem> items){
        this.items=items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private static class SpinnerHolder {
        TextView nameView;
    }

}
