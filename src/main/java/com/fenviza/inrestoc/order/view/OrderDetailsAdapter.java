/*
 * Renders a list of RefinedOrderItems as order-detail rows in a RecyclerView, with one
 * orderdetails_items layout per holder. The item's sethyphen flag picks the row's shape: a
 * condensed row folds the quantity into the name and hides the cost, and a full row shows the
 * quantity and a line total. Each holder saves the hyphen view's layout text once, so a full row
 * can put it back after the holder is recycled.
 */
package com.fenviza.inrestoc.order.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.OrdersFragment;

import java.text.DecimalFormat;
import java.util.List;

public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.MenuViewHolder> {

    List<RefinedOrderItems> items;
    private OrdersFragment ordersFragment;
    private Activity mActivity;

    /**
     * The activity is read from the fragment once, at construction, and later supplies the
     * currency string for cost text.
     */
    public OrderDetailsAdapter(List<RefinedOrderItems> items, OrdersFragment ordersFragment) {
        this.items = items;
        this.ordersFragment = ordersFragment;
        mActivity = this.ordersFragment.getActivity();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only the list reference changes here; the caller must send a notify call before the
     * RecyclerView redraws.
     */
    public void setItems(List<RefinedOrderItems> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {

        if (items.get(position).sethyphen) {
            holder.nameView.setText(items.get(position).menuItem + "(Qty:" +
                    Integer.toString(items.get(position).quantity) + ")");
            holder.quantityView.setText("   ");
            holder.hyphenView.setText("-");
            holder.costView.setVisibility(View.GONE);
        } else {

            holder.nameView.setText(items.get(position).menuItem);

            holder.quantityView.setText(Integer.toString(items.get(position).quantity));
            // Every field the condensed branch changes is reset here, because a recycled holder
            // may still show "-", a blank quantity and a hidden cost from an earlier condensed
            // row.
            holder.hyphenView.setText(holder.hyphenDefault);

            holder.costView.setVisibility(View.VISIBLE);
            // The line total is unit cost times quantity: cost 2.5 and quantity 3 give 7.5.
            // DecimalFormat then applies the configured pattern, and the Rs string goes in front.
            holder.costView.setText(mActivity.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).
                    format(items.get(position).cost * items.get(position).quantity));
        }
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.orderdetails_items, parent, false);

        return new MenuViewHolder(itemView);
    }


    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView quantityView;
        TextView costView;
        TextView hyphenView;
        CharSequence hyphenDefault;

        MenuViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.name);
            quantityView = (TextView) itemView.findViewById(R.id.quantity);
            hyphenView = (TextView) itemView.findViewById(R.id.x);
            hyphenDefault = hyphenView.getText();
            costView = (TextView) itemView.findViewById(R.id.cost);
        }
    }
}
