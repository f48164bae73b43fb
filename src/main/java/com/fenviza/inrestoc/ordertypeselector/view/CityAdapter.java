/*
 * Adapter for a one-group animated expandable list whose header shows the current city and whose
 * children are the city names passed to setData. The selected city comes from the controller's
 * getCityTitle when a controller was given; otherwise it comes from the selectedItem field. A
 * child whose text equals the selected city shows its indicator. Rows are recycled through holders
 * stored in view tags.
 */
package com.fenviza.inrestoc.ordertypeselector.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.AnimatedExpandableListView;
import com.fenviza.inrestoc.ordertypeselector.controller.ISelectLocationController;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private List<String> items;
    private LayoutInflater inflater;
    private String selectedItem;
    private ISelectLocationController iSelectLocationController;
    /**
     * The whole list is returned whatever the positions are, and callers index it with
     * childPosition.
     */
    public List<String> getChild(int groupPosition, int childPosition) {
        return items;
    }
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    /**
     * Without a controller, the selection comes only from setSelectedItem.
     */
    public CityAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public CityAdapter(Context context, ISelectLocationController iSelectLocationController) {
        inflater = LayoutInflater.from(context);
        this.iSelectLocationController = iSelectLocationController;
    }
    /**
     * setData must be called before the list asks for children; until then items is null and this
     * throws.
     */
    public int getRealChildrenCount(int groupPosition) {
        return items.size();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holder kept in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private static class ChildHolder {
        TextView titleView;
        ImageView indicatorView;
        ImageView iconView;
    }

    private static class GroupHolder {
        TextView titleView;
        ImageView indicatorView;
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        List<String> item = getChild(groupPosition, childPosition);
        // A recycled convertView is assumed to carry a ChildHolder tag, which holds only for rows
        // built by this method.
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.list_item_loc, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.textTitle);
            holder.indicatorView = (ImageView) convertView.findViewById(R.id.group_indicator);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        holder.titleView.setText( item.get(childPosition));
        holder.iconView.setBackground(convertView.getContext().getResources().getDrawable(R.drawable.location_dim));
        // The controller's title takes precedence. For example, with the field set to "A" and the
        // controller returning "B", only the row "B" is marked.
        String selectedItem = this.selectedItem;
        if(null != iSelectLocationController) {
            selectedItem = iSelectLocationController.getCityTitle();
        }
        // equals is called on the list entry, so a null selection simply marks no row.
        if (items.get(childPosition).equals(selectedItem)) {
            holder.indicatorView.setVisibility(View.VISIBLE);
        } else {
            holder.indicatorView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public int getGroupCount() {
        // There is always exactly one group, so getGroup ignores its position and returns "City".
        return 1;
    }

    @Override
    public String getGroup(int groupPosition) {
        return "City";
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        String item = getGroup(groupPosition);
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.group_item_loc, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.textTitle);
            holder.indicatorView = (ImageView) convertView.findViewById(R.id.group_indicator);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        String selectedItem = this.selectedItem;
        if(null != iSelectLocationController) {
            selectedItem = iSelectLocationController.getCityTitle();
        }
        // The header text mirrors the selection rather than the "City" value from getGroup.
        holder.titleView.setText(selectedItem);
        if (isExpanded) {
            holder.indicatorView.setImageResource(R.drawable.arrow_up);
        } else {
            holder.indicatorView.setImageResource(R.drawable.arrow_down);
        }
        return convertView;
    }
    public void setData(List<String> items) {
        // The entries are copied into a new list, so later changes to the caller's list have no
        // effect. No refresh is triggered, so the caller must notify the list itself.
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    public String getSelectedItem() {
        return selectedItem;
    }

    /**
     * This is used only when no controller was given, and it does not redraw rows by itself.
     */
    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
    }
}
