/*
 * Binds a list of orders to expandable cards in a RecyclerView. onCreateViewHolder inflates
 * order_details_layout, and OrderViewHolder caches its views once. onBindViewHolder then turns
 * each Order's items, customizations and add-ons into RefinedOrderItems rows for a nested list. It
 * also works out a subtotal and maps the numeric status, payment type, source and type codes to
 * labels, colours and drawables. A tap on the card or on its nested list switches between the
 * brief and detailed sections. All resources are reached through the fragment's activity, so
 * binding needs the fragment to be attached to an activity.
 */
package com.fenviza.inrestoc.order.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.OrdersFragment;
import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuCustItem;
import com.fenviza.inrestoc.menu.view.MenuCustomization;
import com.fenviza.inrestoc.order.controller.IOrdersController;
import com.fenviza.inrestoc.order.controller.RecyclerItemClickListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {

    /**
     * Backing list read by getItemCount and every bind. Positions index straight into it.
     */
    List<Order> orders;
    private OrdersFragment mOrdersFragment;
    private IOrdersController ordersController;

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show up
     * on the next bind.
     */
    OrderAdapter(List<Order> orders, OrdersFragment fragment, IOrdersController ordersController){
        this.orders = orders;
        mOrdersFragment = fragment;
        this.ordersController = ordersController;
    }

    /**
     * Caches the card's child views so binding does not repeat findViewById. Almost all lookups go
     * through the CardView found by id cv.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView orderIdText;
        TextView timeText;
        TextView costRightText;
        TextView statusText;
        TextView orderedItemsText;
        TextView paymentModeText;
        ImageView statusImage;
        TextView orderViaText;
        TextView orderTypeText;
        TextView subTotalText;
        TextView totalCostText;
        RecyclerView orderedItemsList;
        RelativeLayout briefDetailsLayout;
        RelativeLayout detailsLayout;
        View line3;
        LinearLayout taxesLayout;
        LinearLayout addressLayout;
        TextView addressText;
        LinearLayout orderForLaterLayout;
        TextView orderForLaterText;
        /**
         * Kept on the holder so a rebind can detach the previous touch listener before adding a
         * new one. Without this, a recycled holder would pile up listeners, and two of them would
         * toggle the layouts twice per tap, cancelling each other out.
         */
        RecyclerItemClickListener itemClickListener;

        OrderViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv);
            orderIdText = cardView.findViewById(R.id.order_id);
            timeText = (TextView)cardView.findViewById(R.id.time);
            costRightText = (TextView)cardView.findViewById(R.id.cost_right);
            statusText = (TextView)cardView.findViewById(R.id.order_status);
            orderedItemsText = (TextView)cardView.findViewById(R.id.ordereditems);
            paymentModeText = (TextView)cardView.findViewById(R.id.paymentMode);
            statusImage = (ImageView)cardView.findViewById(R.id.status_img);
            orderViaText = (TextView)cardView.findViewById(R.id.ordervia);
            orderTypeText = (TextView)cardView.findViewById(R.id.order_type);
            subTotalText = cardView.findViewById(R.id.subTotal);
            totalCostText = cardView.findViewById(R.id.totalcost);
            addressText = cardView.findViewById(R.id.addressValue);
            TextView addressTag = cardView.findViewById(R.id.addressTxt);
            taxesLayout = cardView.findViewById(R.id.taxes_layout);
            addressLayout = cardView.findViewById(R.id.address_layout);
            orderedItemsList = (RecyclerView)cardView.findViewById(R.id.rv_ordered_items_detail);
            briefDetailsLayout = cardView.findViewById(R.id.brief_details_layout);
            detailsLayout = cardView.findViewById(R.id.details_layout);
            line3=cardView.findViewById(R.id.line3);
            orderForLaterLayout = itemView.findViewById(R.id.orderforlater);
            orderForLaterText = itemView.findViewById(R.id.orderforlatertext);
        }
    }

    /**
     * A null scheduled time is the only test for a later order.
     */
    private boolean isOrderForLater(Order order) {
        return (order.getOrderForLater() != null);
    }

    /**
     * Types 3 and 5 select the pickup wording; every other type gets the delivery wording.
     */
    private void setOrderForLaterView(final OrderViewHolder holder, Order order, boolean isOrderForLater) {

        // SimpleDateFormat uses the device's default locale and time zone, so month names and the
        // AM/PM marker follow the device settings.
        if (isOrderForLater) {
            holder.orderForLaterLayout.setVisibility(View.VISIBLE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(order.getOrderForLater());
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy, hh:mm a");
            String scheduledTime = sdf.format(new Date(calendar.getTimeInMillis()));
            String orderType = "TO BE DELIVERED ON ";
            if (order.getType() == 3 || order.getType() == 5) {
                orderType = "TO BE PICKED UP ON ";
            }
            orderType = orderType + scheduledTime;
            holder.orderForLaterText.setText(orderType);
        } else {
            holder.orderForLaterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Replaces only the list reference and makes no notify call. Rows change once the RecyclerView
     * is told the data changed.
     */
    public void setItems(List<Order> items) {
        orders = items;
    }

    @Override
    public void onBindViewHolder(final OrderViewHolder holder, final int position) {
        // The header shows orderID with a leading "#", not the _id field.
        holder.orderIdText.setText("#" + orders.get(position).getOrderID());
        // The same stored cost fills both the brief and the total slots, so the total is not
        // recomputed from the subtotal and taxes.
        holder.costRightText.setText(mOrdersFragment.getActivity().getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(orders.get(position).getCost()));
        holder.totalCostText.setText(mOrdersFragment.getActivity().getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(orders.get(position).getCost()));
        // A fresh layout manager is attached on every bind. Nested scrolling is turned off so the
        // inner list moves with the outer list instead of scrolling on its own.
        LinearLayoutManager llm = new LinearLayoutManager(mOrdersFragment.getActivity());
        holder.orderedItemsList.setLayoutManager(llm);
        holder.orderedItemsList.setNestedScrollingEnabled(false);
        // Every order shown must have a non-null item list, and every customization group must
        // have a non-null custItems array, because only the outer arrays are null-checked.
        final List<OrderItems> DataSet = orders.get(position).getOrderItems();
        List<RefinedOrderItems> data = new ArrayList<>();
        for (int i = 0; i < DataSet.size(); i++) {
            String _id = DataSet.get(i)._id;
            String name = DataSet.get(i).menuItem;
            double cost = DataSet.get(i).cost;
            int quantity = DataSet.get(i).quantity;
            int itemId = DataSet.get(i).itemId;
            // The base item row gets false as the last argument. Customization and add-on rows
            // below get true and carry the parent's itemId, which keeps them grouped under that
            // item.
            data.add(new RefinedOrderItems(_id,name,cost,quantity,itemId,false));
            if (DataSet.get(i).customizations != null) {
                MenuCustomization[] custos = DataSet.get(i).customizations;
                for (int j = 0; j < custos.length; j++) {
                    MenuCustItem[] customizations = custos[j].custItems;
                    for (int k = 0; k < customizations.length; k++) {
                        _id = customizations[k].mId;
                        name = customizations[k].name;
                        cost = customizations[k].cost;
                        quantity = customizations[k].quantity;
                        itemId = DataSet.get(i).itemId;
                        data.add(new RefinedOrderItems(_id, name, cost, quantity, itemId, true));
                    }
                }
            }
            if (DataSet.get(i).addons != null) {
                MenuAddons[] addons = DataSet.get(i).addons;
                for (int l = 0; l < addons.length; l++) {
                    _id = addons[l].mId;
                    name = addons[l].name;
                    cost = addons[l].cost;
                    quantity = addons[l].quantity;
                    itemId = DataSet.get(i).itemId;
                    data.add(new RefinedOrderItems(_id, name, cost, quantity, itemId, true));
                }
            }
        }
        orderDetailsAdapter = new OrderDetailsAdapter(data, mOrdersFragment);
        holder.orderedItemsList.setAdapter(orderDetailsAdapter);
        // Example: an item costing 100 with quantity 2 and one add-on costing 20 with quantity 1
        // gives rows [item false, add-on true]. Only rows with sethyphen false are summed, so the
        // subtotal is 100 × 2 = 200 and the add-on is left out.
        double subTotal = 0.0;
        if (orders.get(position).isTorqusOrder()) {
            subTotal = orders.get(position).getTorqusSubTotal();
        } else {
            for (int l = 0; l < data.size(); l++) {
                if (!data.get(l).sethyphen) {
                    subTotal += data.get(l).cost * data.get(l).quantity;
                }
            }
        }
        // A status outside 0 to 4 matches no case, so a recycled holder keeps the text, colour and
        // icon of whatever it showed before.
        switch (orders.get(position).getStatus()) {
            case 0:
                holder.statusText.setText("Processing");
                holder.statusText.setTextColor(mOrdersFragment.getActivity().getResources().getColor(R.color.order_processing));
                holder.statusImage.setImageResource(R.drawable.order_processing);
                break;
            case 1:
                holder.statusText.setText("Preparing");
                holder.statusText.setTextColor(mOrdersFragment.getActivity().getResources().getColor(R.color.order_preparing));
                holder.statusImage.setImageResource(R.drawable.order_preparing);
                break;
            case 2:
                holder.statusText.setText("Dispatched");
                holder.statusText.setTextColor(mOrdersFragment.getActivity().getResources().getColor(R.color.order_dispatched));
                holder.statusImage.setImageResource(R.drawable.order_dispatched);
                break;
            case 3:
                holder.statusText.setText("Delivered");
                holder.statusText.setTextColor(mOrdersFragment.getActivity().getResources().getColor(R.color.order_delivered));
                holder.statusImage.setImageResource(R.drawable.order_delivered);
                break;
            case 4:
                holder.statusText.setText("Cancelled");
                holder.statusText.setTextColor(mOrdersFragment.getActivity().getResources().getColor(R.color.order_cancelled));
                holder.statusImage.setImageResource(R.drawable.order_cancelled);
                break;
        }
        // Codes 1 to 7 and 10 print a paid label with paymentId in brackets. Any other code is
        // treated as cash, worded by type: 3 and 5 give pickup, 2 and 4 give delivery, and all
        // other types give service.
        switch (orders.get(position).getPayment_type()) {
            case 1:
                holder.paymentModeText.setText("Paid via PayU (#" + orders.get(position).getPaymentId() + ")");
                break;
            case 2:
                holder.paymentModeText.setText("Paid via Mobikwik (#" + orders.get(position).getPaymentId() + ")");
                break;
            case 3:
                holder.paymentModeText.setText("Paid via PayTM (#" + orders.get(position).getPaymentId() + ")");
                break;
            case 4:
                holder.paymentModeText.setText("Paid via Dineout Smartpay (#" + orders.get(position).getPaymentId() + ")");
                break;
            case 5:
                holder.paymentModeText.setText("Paid via EldeNo (#" + orders.get(position).getPaymentId() + ")");
                break;
            case 6:
                holder.paymentModeText.setText("Paid via Credimax (#" + orders.get(position).getPaymentId() + ")");
                break;
            case 7:
                holder.paymentModeText.setText("Paid via Razorpay (#" + orders.get(position).getPaymentId() + ")");
                break;
            case 10:
                holder.paymentModeText.setText("Paid via PayPal (#" + orders.get(position).getPaymentId() + ")");
                break;
            default:
                if ((orders.get(position).getType()) == 3 || (orders.get(position).getType()) == 5)
                    holder.paymentModeText.setText("Cash on Pickup");
                else {
                    if (orders.get(position).getType() == 2 || (orders.get(position).getType()) == 4)
                        holder.paymentModeText.setText("Cash on Delivery");
                    else
                        holder.paymentModeText.setText("Cash on Service");
                }
        }
        // Builds the brief summary from the top-level items only. Example: items A with quantity 2
        // and B with quantity 1 give "A (x2), B". The suffix appears only when quantity is above
        // 1, and the ", " separator is left off after the last item.
        String items = "";
        for (int i = 0; i < orders.get(position).getOrderItems().size(); i++) {
            items += orders.get(position).getOrderItems().get(i).menuItem;
            if (orders.get(position).getOrderItems().get(i).quantity > 1) {

                items += " (x" + orders.get(position).getOrderItems().get(i).quantity + ")";
            }
            if ((i + 1) < orders.get(position).getOrderItems().size()) {
                items += ", ";
            }
        }
        holder.orderedItemsText.setText(items);
        // Uses the same pattern as the scheduled-time banner. getTime() must be non-null or format
        // throws.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy, hh:mm a");
        String currentDateTimeString = sdf.format(orders.get(position).getTime());
        holder.timeText.setText(currentDateTimeString);
        // The toggle reads the current visibility of detailsLayout, which is not reset on bind, so
        // a recycled holder keeps the expanded or collapsed state of the card it showed before.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.detailsLayout.getVisibility() == View.GONE) {
                    holder.detailsLayout.setVisibility(View.VISIBLE);
                    holder.briefDetailsLayout.setVisibility(View.GONE);
                } else {
                    holder.detailsLayout.setVisibility(View.GONE);
                    holder.briefDetailsLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Removes the listener added by this holder's earlier bind before adding a new one, so
        // each holder has at most one.
        if (holder.itemClickListener != null) {
            holder.orderedItemsList.removeOnItemTouchListener(holder.itemClickListener);
        }
        // Taps on nested item rows would otherwise be taken by the inner RecyclerView. This
        // listener makes them toggle the same brief/detail switch as a tap on the card.
        holder.itemClickListener = new RecyclerItemClickListener(mOrdersFragment.getActivity().getApplicationContext(), holder.orderedItemsList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                if (holder.detailsLayout.getVisibility() == View.GONE) {
                    holder.detailsLayout.setVisibility(View.VISIBLE);
                    holder.briefDetailsLayout.setVisibility(View.GONE);
                } else {
                    holder.detailsLayout.setVisibility(View.GONE);
                    holder.briefDetailsLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLongItemClick(View view, int pos) {

            }
        });
        holder.orderedItemsList.addOnItemTouchListener(holder.itemClickListener);

        // Only source 1 is labelled as app; 0 and any unknown value both show "via Web".
        switch (orders.get(position).getSource()) {
            case 0:
                holder.orderViaText.setText("via Web");
                break;
            case 1:
                holder.orderViaText.setText("via App");
                break;
            default:
                holder.orderViaText.setText("via Web");
                break;
        }
        // Pickup types (3, 5) hide the address and use the pickup colours. Delivery (2, 4) and
        // buffet (6) use a white card with the delivery drawable. Other types get a white card and no badge.
        if (orders.get(position).getType() == 3 || (orders.get(position).getType()) == 5) {
            holder.addressLayout.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(mOrdersFragment.getActivity().getResources().getColor(R.color.order_pickup_bg));
            holder.orderTypeText.setBackground(mOrdersFragment.getActivity().getResources().getDrawable(R.drawable.pickup_drawable));
            holder.orderTypeText.setText("PICK UP");
        } else {
            holder.addressLayout.setVisibility(View.VISIBLE);
            if (orders.get(position).getType() == 2 || (orders.get(position).getType()) == 4) {
                holder.cardView.setCardBackgroundColor(mOrdersFragment.getActivity().getResources().getColor(R.color.white));
                holder.orderTypeText.setBackground(mOrdersFragment.getActivity().getResources().getDrawable(R.drawable.delivery_drawable));
                holder.orderTypeText.setText("DELIVERY");
            } else {
                if(orders.get(position).getType()==6)
                {
                holder.cardView.setCardBackgroundColor(mOrdersFragment.getActivity().getResources().getColor(R.color.white));
                holder.orderTypeText.setBackground(mOrdersFragment.getActivity().getResources().getDrawable(R.drawable.delivery_drawable));
                holder.orderTypeText.setText("BUFFET");
                } else {
                holder.cardView.setCardBackgroundColor(mOrdersFragment.getActivity().getResources().getColor(R.color.white));
                holder.orderTypeText.setBackground(null);
                holder.orderTypeText.setText("");
                }
            }
        }

        // Shows the value worked out above: the stored torqus subtotal, or the sum of base-item
        // rows.
        holder.subTotalText.setText(mOrdersFragment.getActivity().getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(subTotal));
        // Tax rows and their divider start hidden on each bind and are shown again only if at
        // least one row is actually added.
        holder.taxesLayout.setVisibility(View.GONE);
        holder.line3.setVisibility(View.GONE);
        if (orders.get(position).getTaxes() != null && orders.get(position).getTaxes().size() > 0) {
            // Clears rows left from the card's previous bind before inflating new ones.
            holder.taxesLayout.removeAllViews();
            boolean areTaxesAvlbl = false;
            for (int i = 0; i < orders.get(position).getTaxes().size(); i++) {
                View view = mOrdersFragment.getActivity().getLayoutInflater().inflate(R.layout.each_tax_item, null);
                TextView itemName = (TextView) view.findViewById(R.id.item_name);
                TextView itemPrice = (TextView) view.findViewById(R.id.item_price);
                String name = orders.get(position).getTaxes().get(i).name;
                itemName.setText(" " + name);
                double tax = orders.get(position).getTaxes().get(i).amount;
                // Amounts exactly 0 are skipped, so a tax list holding only zeros leaves the
                // section hidden. A name containing "Discount" (case-sensitive) gets "- " before
                // its amount.
                if (tax != 0) {
                    String taxVal = mOrdersFragment.getActivity().getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(tax);
                    if (name.contains("Discount")) {
                        taxVal = "- " + taxVal;
                    }
                    itemPrice.setText(taxVal);
                    holder.taxesLayout.addView(view);
                    areTaxesAvlbl = true;
                }
            }
            if (areTaxesAvlbl) {
                holder.taxesLayout.setVisibility(View.VISIBLE);
                holder.line3.setVisibility(View.VISIBLE);
            }
        }
        // The address is always written even when the pickup branch has hidden addressLayout, so
        // every path sets the text.
        holder.addressText.setText(orders.get(position).getAddress());
        // Both branches set the banner visibility here. setOrderForLaterView then fills in the
        // pickup or delivery wording and the formatted time.
        boolean isOrderForLater = isOrderForLater(orders.get(position));
        if (isOrderForLater) {
            holder.orderForLaterLayout.setVisibility(View.VISIBLE);
            setOrderForLaterView(holder, orders.get(position), isOrderForLater);
        } else {
            holder.orderForLaterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Points to the nested adapter from the most recent bind only. Each card keeps its own
     * instance through setAdapter.
     */
    private OrderDetailsAdapter orderDetailsAdapter;

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView attaches the item view itself; passing
        // the parent still applies its layout params.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_details_layout, viewGroup, false);
        OrderViewHolder pvh = new OrderViewHolder(v);
        return pvh;
    }
}
