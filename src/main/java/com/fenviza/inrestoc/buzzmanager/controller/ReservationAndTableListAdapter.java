/*
 * Recycler view adapter that lists the names of restaurants or tables. Every row gets the same
 * icon, chosen by isRestaurant, and the row whose name matches the selected item shows an
 * indicator. The selection is held as a name rather than a position. It is set either through
 * setSeletedItem or as a side effect of getSelectedIndex.
 */
package com.fenviza.inrestoc.buzzmanager.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenviza.inrestoc.R;

import java.util.ArrayList;
import java.util.List;

public class ReservationAndTableListAdapter extends RecyclerView.Adapter<ReservationAndTableListAdapter.ViewHolder> {
    private List<String> names = new ArrayList<>();
    /**
     * Null means nothing is selected. Matching uses equals, so rows with duplicate names all show
     * the indicator.
     */
    private String selectedItem = null;
    private boolean isRestaurant = false;
    private Context mContext;
    public ReservationAndTableListAdapter(Context mContext) {
        this.mContext = mContext;
    }
    
    @Override
    public int getItemCount() {
        return names.size();
    }

    /**
     * Returns the name at position, throwing for a position outside the list, and records it as
     * the selection. No notify call is made, so the indicator changes only on the next bind.
     */
    public String getSelectedIndex(int position){
        selectedItem = names.get(position);
        return selectedItem;
    }

    public boolean isRestaurant(){
        return isRestaurant;
    }

    public void setData(List<String> data){
        // The passed list is kept as is, so later changes to it appear only after another notify
        // call.
        names = data;
        notifyDataSetChanged();
    }

    public void setIsRestaurant(boolean isRest){
        // No rows are refreshed here, so call this before setData for the new icon to be drawn.
        isRestaurant = isRest;
    }

    public void setSeletedItem(String index){
        selectedItem = index;
    }

    @Override
	public void onBindViewHolder(ViewHolder holder, int listPosition) {
    	final String restName = names.get(listPosition);
        holder.titleView.setText(restName);

        if(isRestaurant){
            holder.iconView.setBackground(mContext.getResources().getDrawable(R.drawable.restaurant_icon));
        }else{
            holder.iconView.setBackground(mContext.getResources().getDrawable(R.drawable.table_icon));
        }
        
        // When nothing is selected, the indicator keeps the visibility set by the inflated layout
        // or by that row's previous binding.
        if(selectedItem != null){
            if(restName.equals(selectedItem)){
            	holder.groupIndicatorView.setVisibility(View.VISIBLE);
            }
            else{
            	// INVISIBLE keeps the indicator's space, so titles stay aligned with those of the
            	// selected row.
            	holder.groupIndicatorView.setVisibility(View.INVISIBLE);
            }
        }
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		 View view = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.rsrv_and_table_item, parent, false);
		 return new ViewHolder(view);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		ImageView iconView,groupIndicatorView;

		ViewHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.textTitle);
			iconView = (ImageView) view.findViewById(R.id.icon);
			groupIndicatorView = (ImageView)view.findViewById(R.id.group_indicator);
		}
	}
}
