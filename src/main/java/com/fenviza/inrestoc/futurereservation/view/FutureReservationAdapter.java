/*
 * Renders future reservations as RecyclerView rows showing party size, date, time and a status
 * label coloured like the pax badge. A reservation counts as prepaid when its prepaid amount is
 * nonzero or it has a payment id. Prepaid rows show payment details and a tappable, expandable
 * list of ordered items, and they refuse cancellation with a toast. Unpaid rows instead open a
 * fresh DeleteReservationDialog bound to the shared controller. The list comes only from setItems,
 * which must run before the RecyclerView asks for a count, since getItemCount reads mItems
 * directly.
 */
package com.fenviza.inrestoc.futurereservation.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.futurereservation.controller.IFutureReservationController;
import com.fenviza.inrestoc.futurereservation.data.FutureReservationItem;
import com.fenviza.inrestoc.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FutureReservationAdapter extends RecyclerView.Adapter<FutureReservationAdapter.FutureReservationViewHolder>
{
    //Activity context
    private Context mContext;

    /**
     * Handed to every DeleteReservationDialog so a confirmed cancellation reaches the controller.
     */
    private IFutureReservationController mIFutureReservationController;

    //data
    private ArrayList<FutureReservationItem> mItems;

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    @NonNull
    @Override
    public FutureReservationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // Inflated against the parent for correct layout params but not attached, because
        // RecyclerView attaches rows itself.
        View future_rsrv_Item= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.future_reservation_item, viewGroup, false);
        FutureReservationViewHolder futureRsrvViewHolder= new FutureReservationViewHolder(future_rsrv_Item);
        return futureRsrvViewHolder;
    }

    public FutureReservationAdapter(Context fContext,IFutureReservationController fController)
    {
        mContext = fContext;
        mIFutureReservationController = fController;
    }

    public void setItems(ArrayList<FutureReservationItem> fItems)
    {
        // The list is kept by reference, not copied, so later changes by the caller appear only
        // after another notify.
        mItems = fItems;
        // Rebinds every row, since no per-item difference is computed.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull FutureReservationViewHolder holder, int position)
    {
        // Concatenating with an empty string turns the pax number into text; passing an int to
        // setText would be read as a string resource id.
        holder.mPaxCount.setText(""+mItems.get(holder.getAdapterPosition()).getPax());
        holder.mDate.setText(mItems.get(holder.getAdapterPosition()).getDateText());
        holder.mTime.setText(mItems.get(holder.getAdapterPosition()).getTimeText());

        // A new listener replaces the old one on each bind because a recycled row may have shown
        // another reservation; getAdapterPosition is read at click time so the listener acts on
        // the row's current item.
        holder.mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                //Deleting reservation is not allowed if user has prepaid the amt or payment id exists
                if(mItems.get(holder.getAdapterPosition()).getPrepaidAmt() == 0 && mItems.get(holder.getAdapterPosition()).getPaymentId() == null)
                {
                    // A new dialog per tap, since each dialog clears its item and reasons when
                    // dismissed.
                    DeleteReservationDialog deleteReservationDialog = new DeleteReservationDialog(mContext,mIFutureReservationController);
                    deleteReservationDialog.setData(mItems.get(holder.getAdapterPosition()));
                    deleteReservationDialog.show();
                }else
                {
                    Toast.makeText(mContext,mContext.getResources().getString(R.string.cancel_error),Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Prepaid details are shown only when an amount was prepaid or a payment id exists
        if(mItems.get(holder.getAdapterPosition()).getPrepaidAmt() == 0 && mItems.get(holder.getAdapterPosition()).getPaymentId() == null)
        {
            holder.mPrepaidDetailsLayout.setVisibility(View.GONE);
        }else
        {
            holder.mPrepaidDetailsLayout.setVisibility(View.VISIBLE);
            // Both the total cost and the prepaid amount are formatted from getPrepaidAmt, each
            // prefixed with the currency string.
            holder.mTotalCost.setText(mContext.getResources().getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(mItems.get(holder.getAdapterPosition()).getPrepaidAmt()));
            holder.mPrepaidAmount.setText(mContext.getResources().getString(R.string.prepaid_amount, mContext.getResources().getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(mItems.get(holder.getAdapterPosition()).getPrepaidAmt())));
            holder.mPaymentId.setText(mContext.getResources().getString(R.string.payment_id,mItems.get(holder.getAdapterPosition()).getPaymentId()));
            // Every bind resets the arrow and collapses the item section, since a recycled row may
            // still be expanded from the reservation it showed before.
            holder.mArrow.setImageResource(R.drawable.arrow_black_down);

            holder.mPrepaidItemsLayout.setVisibility(View.GONE);
            // The ordered items are built now but stay hidden inside the collapsed section until
            // the row is tapped; this needs a non-null brief menu list.
            buildOrderItemsView(holder,mItems.get(holder.getAdapterPosition()).getBriefMenu());

            //expand or collapse the list of ordered items
            holder.mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Expands only when the section is collapsed and there is at least one ordered
                    // item. Every other case, including a null or empty menu, collapses the
                    // section and points the arrow down, so tapping a row with no items leaves it
                    // closed.
                    if(holder.mPrepaidItemsLayout.getVisibility() == View.GONE && mItems.get(holder.getAdapterPosition()).getBriefMenu() != null && mItems.get(holder.getAdapterPosition()).getBriefMenu().size() > 0)
                    {
                        holder.mArrow.setImageResource(R.drawable.arrow_black_up);
                        Utils.expandView(holder.mPrepaidItemsLayout);
                    }else
                    {
                        holder.mArrow.setImageResource(R.drawable.arrow_black_down);
                        Utils.collapseView(holder.mPrepaidItemsLayout);
                    }
                }
            });
        }

        // Runs for prepaid and unpaid rows alike, after the prepaid section is settled.
        setStatusAndColor(holder, mItems.get(holder.getAdapterPosition()).getStatus());

    }

    // Find out the status of reservation based on returned value and set the status with respective color
    private void setStatusAndColor(FutureReservationViewHolder holder, int fStatus)
    {
        // mutate gives this row its own drawable state, so recolouring the pax badge does not
        // recolour badges in other rows that share the same background resource.
        GradientDrawable drawable = (GradientDrawable) holder.mPaxCount.getBackground().mutate();
        ((GradientDrawable) holder.mCancel.getBackground()).setColor(mContext.getResources().getColor(R.color.cancel_color));
        switch (fStatus)
        {
            // Status 0 shows pending, 2 shows waitlisted, and any other value, such as 1, falls
            // through to confirmed.
            case 0:
                holder.mStatus.setText(mContext.getResources().getString(R.string.future_rsrv_pending));
                holder.mStatus.setTextColor(mContext.getResources().getColor(R.color.pending_color));
                drawable.setColor(mContext.getResources().getColor(R.color.pending_color));
                break;
            case 2:
                holder.mStatus.setText(mContext.getResources().getString(R.string.future_rsrv_waitlisted));
                holder.mStatus.setTextColor(mContext.getResources().getColor(R.color.waitlisted_color));
                drawable.setColor(mContext.getResources().getColor(R.color.waitlisted_color));
                break;
            default:
                holder.mStatus.setText(mContext.getResources().getString(R.string.future_rsrv_confirmed));
                holder.mStatus.setTextColor(mContext.getResources().getColor(R.color.confirmed_color));
                drawable.setColor(mContext.getResources().getColor(R.color.confirmed_color));
        }
    }

    private void buildOrderItemsView(FutureReservationViewHolder holder, ArrayList<FenviZaUtility.BriefMenu> fBriefMenus)
    {
        // Starts at 1 so the first entry is labelled 1.
        int count =1;
        // Clears children left from an earlier bind of this recycled row; without this, items from
        // several reservations would pile up.
        holder.mPrepaidOrderItemsLayout.removeAllViews();
        for(int i=0;i<fBriefMenus.size();i++)
        {
            FenviZaUtility.BriefMenu briefMenu = fBriefMenus.get(i);
            // Requires the adapter's context to be a HomeScreenActivity, or the cast throws
            // ClassCastException.
            View view = ((HomeScreenActivity)mContext).getLayoutInflater().inflate(R.layout.brief_menu_item, null);
            TextView number = view.findViewById(R.id.menu_item_number);
            TextView name = view.findViewById(R.id.menu_item_name);
            TextView quantity = view.findViewById(R.id.menu_item_quantity);
            TextView cost = view.findViewById(R.id.menu_item_cost);

            number.setText((count++)+".");
            name.setText(briefMenu.itemName);
            quantity.setText("x"+briefMenu.quantity);
            String currency = mContext.getResources().getString(R.string.Rs);
            DecimalFormat decimalFormat = new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT);
            // Shows the line total, not the unit price: a cost of 120 with quantity 3 is formatted
            // from 360.
            cost.setText(currency+decimalFormat.format(briefMenu.cost * briefMenu.quantity));
            holder.mPrepaidOrderItemsLayout.addView(view);
        }
        // Only the inner list is shown here; whether it is seen still depends on the outer items
        // section that tapping expands.
        holder.mPrepaidOrderItemsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up each child view once per inflated row so that every later bind reuses the same
     * references.
     */
    public static class FutureReservationViewHolder extends RecyclerView.ViewHolder
    {
        private View mItemView;
        private TextView mPaxCount;
        private TextView mDate;
        private TextView mTime;
        private TextView mCancel;
        private TextView mPrepaidAmount;
        private TextView mPaymentId;
        private TextView mTotalCost;
        private LinearLayout mPrepaidDetailsLayout;
        private LinearLayout mPrepaidOrderItemsLayout;
        private LinearLayout mPrepaidItemsLayout;
        private TextView mStatus;
        private ImageView mArrow;

        FutureReservationViewHolder(View itemView)
        {
            super(itemView);
            mItemView = itemView;
            mPaxCount = itemView.findViewById(R.id.future_rsrv_pax_count);
            mStatus = itemView.findViewById(R.id.future_rsrv_status_text);
            mDate = itemView.findViewById(R.id.future_rsrv_date_text);
            mTime = itemView.findViewById(R.id.future_rsrv_time_text);
            mCancel = itemView.findViewById(R.id.future_rsrv_cancel_text);
            mPrepaidAmount = itemView.findViewById(R.id.future_rsrv_prepaid_amount);
            mPaymentId = itemView.findViewById(R.id.future_rsrv_payment_id);
            mTotalCost = itemView.findViewById(R.id.future_rsrv_total_cost);
            mPrepaidDetailsLayout = itemView.findViewById(R.id.future_rsrv_prepaid_details_layout);
            mPrepaidItemsLayout = itemView.findViewById(R.id.future_rsrv_prepaid_items_layout);
            mPrepaidOrderItemsLayout = itemView.findViewById(R.id.future_rsrv_prepaid_order_items_layout);
            mArrow = itemView.findViewById(R.id.future_rsrv_arrow_icon);
        }
    }
}
