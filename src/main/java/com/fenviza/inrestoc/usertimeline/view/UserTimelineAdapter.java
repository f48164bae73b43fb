/*
 * Renders the flat list that UserTimelineModel.sortData builds, where year values and UserTimeline
 * items are mixed in one list. Each row uses the single timeline_item layout, which holds both a
 * year header and an item card. onBindViewHolder shows one of the two depending on whether the
 * element is a UserTimeline. For an item, it fills fields and hides the ones that have no data,
 * then adds the order list, rating colour and type colours through the private helpers. Tapping a
 * row expands or collapses its order list.
 */
package com.fenviza.inrestoc.usertimeline.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;
import com.fenviza.inrestoc.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class UserTimelineAdapter extends RecyclerView.Adapter<UserTimelineAdapter.UserTimelineViewHolder> {

    /**
     * Mixed list of year headers and UserTimeline entries, in display order. It stays null until
     * setItems is called, so the list must be supplied before the RecyclerView asks for a count.
     */
    private ArrayList<Object> mItems;
    /**
     * Used for resources and for inflating order rows. buildOrderItemsView casts it to
     * HomeScreenActivity, so the adapter must be created with that activity.
     */
    private Context mContext;

    public UserTimelineAdapter(Context context){
        mContext = context;
    }

    /**
     * Caches every view of the timeline_item layout once per holder, so binding never has to
     * search the tree again. The same holder serves both year rows and item rows.
     */
    public static class UserTimelineViewHolder extends RecyclerView.ViewHolder {
        private View mItemView;
        private TextView mTimelineType;
        private TextView mTimelinePaxCount;
        private TextView mTimelineSource;
        private TextView mTimelineOutlet;
        private TextView mTimelineTableNumber;
        private TextView mTimelineTotalCost;
        private TextView mTimelineBill;
        private TextView mTimelineTime;
        private TextView mTimelineDate;
        private TextView mTimelineRating;
        private TextView mTimelineComments;
        private TextView mTimelineCancelled;
        private LinearLayout mTimelineTableLayout;
        private LinearLayout mTimelineOrdersTextLayout;
        private LinearLayout mTimelineOrdersLayout;
        private LinearLayout mTimelineYearLayout;
        private LinearLayout mTimelineInfoLayout;
        private LinearLayout mTimelineRatingLayout;
        private LinearLayout mTimelineTotalCostLayout;
        private LinearLayout mTimelineItemLayout;
        private RelativeLayout mPrepaidInfoLayout;
        private TextView mTimelineYear;
        private ImageView mTimelineOrderArrow;
        /**
         * Plain View rather than ImageView, because buildTimelineItemColorConfig sets a tinted
         * layer drawable as its background.
         */
        private View mTimelineItemArrow;
        private TextView mPrepaidAmount;
        private TextView mPaymentId;

        UserTimelineViewHolder( View v ) {
            super(v);
            mItemView = (View) v;
            mTimelineItemArrow = v.findViewById(R.id.timeline_item_arrow);
            mTimelineYearLayout = (LinearLayout) v.findViewById(R.id.timeline_year_layout);
            mTimelineInfoLayout = (LinearLayout) v.findViewById(R.id.timeline_info_layout);
            mTimelineOrdersTextLayout = (LinearLayout) v.findViewById(R.id.timeline_orders_layout);
            mTimelineTableLayout = (LinearLayout) v.findViewById(R.id.timeline_table_layout);
            mTimelineOrdersLayout = (LinearLayout) v.findViewById(R.id.order_items_layout);
            mTimelineRatingLayout = (LinearLayout) v.findViewById(R.id.timeline_rating_layout);
            mTimelineTotalCostLayout = (LinearLayout) v.findViewById(R.id.timeline_total_cost_layout);
            mTimelineItemLayout = (LinearLayout) v.findViewById(R.id.timeline_item_layout);
            mPrepaidInfoLayout = (RelativeLayout) v.findViewById(R.id.future_rsrv_prepaid_info_layout);
            mTimelineYear = (TextView) v.findViewById(R.id.timeline_year);
            mTimelineType = (TextView) v.findViewById(R.id.timeline_type_text);
            mTimelinePaxCount = (TextView) v.findViewById(R.id.timeline_pax_count);
            mTimelineSource = (TextView) v.findViewById(R.id.timeline_source);
            mTimelineOutlet = (TextView) v.findViewById(R.id.timeline_outlet_name);
            mTimelineTableNumber = (TextView) v.findViewById(R.id.timeline_table_number);
            mTimelineTotalCost = (TextView) v.findViewById(R.id.timeline_total_cost);
            mTimelineDate = (TextView) v.findViewById(R.id.timeline_date_text);
            mTimelineTime = (TextView) v.findViewById(R.id.timeline_time_text);
            mTimelineRating = (TextView) v.findViewById(R.id.timeline_rating);
            mTimelineComments = (TextView) v.findViewById(R.id.timeline_comments);
            mTimelineBill = (TextView) v.findViewById(R.id.timeline_bill_amount);
            mTimelineCancelled = (TextView) v.findViewById(R.id.timeline_cancelled);
            mPrepaidAmount = (TextView) v.findViewById(R.id.future_rsrv_prepaid_amount);
            mPaymentId = (TextView) v.findViewById(R.id.future_rsrv_payment_id);
            mTimelineOrderArrow = (ImageView) v.findViewById(R.id.arrow_icon);
        }
    }

    /**
     * Rebuilds the order rows inside mTimelineOrdersLayout, one inflated brief_menu_item per
     * BriefMenu entry, numbered from 1.
     */
    private void buildOrderItemsView( final UserTimelineViewHolder holder, ArrayList<FenviZaUtility.BriefMenu> bm ) {
        // Holders are recycled, so rows left from an earlier binding must be cleared first, or the
        // orders would pile up.
        holder.mTimelineOrdersLayout.removeAllViews();
        for (int index = 0; index < bm.size(); index++) {
            FenviZaUtility.BriefMenu briefMenu = bm.get(index);
            View view = (View) ((HomeScreenActivity) mContext).getLayoutInflater().inflate(R.layout.brief_menu_item, null);
            TextView menu_item_number = (TextView) view.findViewById(R.id.menu_item_number);
            TextView menu_item_name = (TextView) view.findViewById(R.id.menu_item_name);
            TextView menu_item_quantity = (TextView) view.findViewById(R.id.menu_item_quantity);
            TextView menu_item_cost = (TextView) view.findViewById(R.id.menu_item_cost);
            menu_item_number.setText((index+1) + ".");
            menu_item_name.setText(briefMenu.itemName);
            menu_item_quantity.setText("x" +briefMenu.quantity);
            String rupees = mContext.getResources().getString(R.string.Rs);
            DecimalFormat df = new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT);
            // Shows the line total, not the unit cost. For example, cost 120.5 with quantity 2 is
            // formatted from 241.0 using FenviZaConstant.DECIMAL_FORMAT after the rupee symbol.
            menu_item_cost.setText(rupees + df.format(briefMenu.cost * (double) briefMenu.quantity));
            holder.mTimelineOrdersLayout.addView(view);
        }
        // The list always starts collapsed. The row's click listener expands it later with
        // Utils.expandView.
        holder.mTimelineOrdersLayout.setVisibility(View.GONE);
    }

    /**
     * Sets the type label and tints the type badge, pax badge, arrow and info strip with one
     * colour chosen from the item's type.
     */
    private void buildTimelineItemColorConfig( UserTimelineViewHolder holder, UserTimeline timelineItem ) {
        // These casts need the views' backgrounds to be GradientDrawable shapes in the layout. Any
        // other drawable throws ClassCastException here.
        GradientDrawable inforesto_text_back = (GradientDrawable) holder.mTimelineType.getBackground();
        GradientDrawable pax_count_back = (GradientDrawable) holder.mTimelinePaxCount.getBackground();
        GradientDrawable table_layout_back = (GradientDrawable) holder.mTimelineTableLayout.getBackground();

        // The arrow is built from the timeline_item_arrow layer list. Its rotated inner shape is
        // tinted and then set as the arrow view's background at the end of the method.
        LayerDrawable arrow_image = (LayerDrawable) ContextCompat.getDrawable(mContext, R.drawable.timeline_item_arrow);
        RotateDrawable item = (RotateDrawable) arrow_image.findDrawableByLayerId(R.id.timeline_item_arrow);
        GradientDrawable arrow_image_back = (GradientDrawable) item.getDrawable();

        // The table badge colour does not depend on the type, so it is set before the switch.
        table_layout_back.setColor(mContext.getResources().getColor(R.color.table_info_color));

        // 0 walk-in, 1 reservation, 2 take away, 3 home delivery, 4 catering, 100 feedback
        switch (timelineItem.getType()){
            case 0:
                holder.mTimelineType.setText(mContext.getResources().getString(R.string.walkin_text));
                inforesto_text_back.setColor(mContext.getResources().getColor(R.color.walk_in_color));
                pax_count_back.setColor(mContext.getResources().getColor(R.color.walk_in_color));
                arrow_image_back.setColor(mContext.getResources().getColor(R.color.walk_in_color));
                holder.mTimelineInfoLayout.setBackgroundColor(mContext.getResources().getColor(R.color.walk_in_color));
                break;
            case 1:
                holder.mTimelineType.setText(mContext.getResources().getString(R.string.rsrv_text));
                inforesto_text_back.setColor(mContext.getResources().getColor(R.color.rsrv_color));
                pax_count_back.setColor(mContext.getResources().getColor(R.color.rsrv_color));
                arrow_image_back.setColor(mContext.getResources().getColor(R.color.rsrv_color));
                holder.mTimelineInfoLayout.setBackgroundColor(mContext.getResources().getColor(R.color.rsrv_color));
                break;
            case 2:
                holder.mTimelineType.setText(mContext.getResources().getString(R.string.take_text));
                inforesto_text_back.setColor(mContext.getResources().getColor(R.color.del_color));
                pax_count_back.setColor(mContext.getResources().getColor(R.color.del_color));
                arrow_image_back.setColor(mContext.getResources().getColor(R.color.del_color));
                holder.mTimelineInfoLayout.setBackgroundColor(mContext.getResources().getColor(R.color.del_color));
                break;
            case 3:
                holder.mTimelineType.setText(mContext.getResources().getString(R.string.home_text));
                inforesto_text_back.setColor(mContext.getResources().getColor(R.color.del_color));
                pax_count_back.setColor(mContext.getResources().getColor(R.color.del_color));
                arrow_image_back.setColor(mContext.getResources().getColor(R.color.del_color));
                holder.mTimelineInfoLayout.setBackgroundColor(mContext.getResources().getColor(R.color.del_color));
                break;
            case 4:
                holder.mTimelineType.setText(mContext.getResources().getString(R.string.cat_text));
                inforesto_text_back.setColor(mContext.getResources().getColor(R.color.del_color));
                pax_count_back.setColor(mContext.getResources().getColor(R.color.del_color));
                arrow_image_back.setColor(mContext.getResources().getColor(R.color.del_color));
                holder.mTimelineInfoLayout.setBackgroundColor(mContext.getResources().getColor(R.color.del_color));
                break;
            // Feedback rows replace the comments text with the feedback comments. This method runs
            // last in onBindViewHolder, so it wins over the comments set for the status earlier.
            case 100:
                holder.mTimelineType.setText(mContext.getResources().getString(R.string.fb_text));
                inforesto_text_back.setColor(mContext.getResources().getColor(R.color.fb_color));
                pax_count_back.setColor(mContext.getResources().getColor(R.color.fb_color));
                arrow_image_back.setColor(mContext.getResources().getColor(R.color.fb_color));
                holder.mTimelineInfoLayout.setBackgroundColor(mContext.getResources().getColor(R.color.fb_color));
                holder.mTimelineComments.setText(timelineItem.getFeedbackComments());
                break;
        }

        // Runs for every type. A type with no case still gets the arrow, but keeps the label and
        // tints from this holder's previous binding.
        holder.mTimelineItemArrow.setBackgroundDrawable(arrow_image);
    }

    /**
     * Colours the rating badge by band and prints the raw value. The caller only passes ratings
     * above 0.
     */
    private void setRatingView( UserTimelineViewHolder holder, double rating ) {
        GradientDrawable timeline_rating_back = (GradientDrawable) holder.mTimelineRating.getBackground();
        // Bands cover 0.1–1.0, 1.1–2.0, 2.1–3.0 and 3.1–4.0. Any other value, such as 4.5, falls
        // through to rating_5.
        if (rating >= 0.1 && rating <= 1.0)
            timeline_rating_back.setColor(mContext.getResources().getColor(R.color.rating_1));
        else if (rating >= 1.1 && rating <= 2.0)
            timeline_rating_back.setColor(mContext.getResources().getColor(R.color.rating_2));
        else if (rating >= 2.1 && rating <= 3.0)
            timeline_rating_back.setColor(mContext.getResources().getColor(R.color.rating_3));
        else if (rating >= 3.1 && rating <= 4.0)
            timeline_rating_back.setColor(mContext.getResources().getColor(R.color.rating_4));
        else
            timeline_rating_back.setColor(mContext.getResources().getColor(R.color.rating_5));
        // String concatenation uses Double.toString, so 4.0 shows as "4.0" and 3.5 as "3.5".
        holder.mTimelineRating.setText(rating + "");
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
    /**
     * Replaces the whole list and redraws every row. The list is kept by reference, not copied.
     */
    public void setItems( ArrayList<Object> items ) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final UserTimelineViewHolder holder, int position) {
          // The live adapter position is read instead of the position parameter. Any element that
          // is not a UserTimeline is treated as a year header.
          if( mItems.get(holder.getAdapterPosition()) instanceof UserTimeline ){
              final UserTimeline timelineItem = (UserTimeline)mItems.get(holder.getAdapterPosition());
              holder.mTimelineItemLayout.setVisibility(View.VISIBLE);
              holder.mTimelineYearLayout.setVisibility(View.GONE);

              // Pax badge text is the "pax" string followed by the group count. It is hidden when
              // the count is zero or less.
              if( timelineItem.getGroupCount() > 0) {
                  holder.mTimelinePaxCount.setVisibility(View.VISIBLE);
                  holder.mTimelinePaxCount.setText( mContext.getResources().getString(R.string.pax) + timelineItem.getGroupCount());
              } else {
                  holder.mTimelinePaxCount.setVisibility(View.GONE);
              }

              if( timelineItem.getRestaurantName() != null && !(timelineItem.getRestaurantName()).equals("") ) {
                  holder.mTimelineOutlet.setVisibility(View.VISIBLE);
                  holder.mTimelineOutlet.setText(timelineItem.getRestaurantName());
              } else {
                  holder.mTimelineOutlet.setVisibility(View.GONE);
              }

              // setSelected(true) on the table text is what lets a TextView with marquee
              // ellipsizing scroll. Long table lists rely on it.
              if( timelineItem.getTableNames() != null && !(timelineItem.getTableNames()).equals("") ) {
                  holder.mTimelineTableLayout.setVisibility(View.VISIBLE);
                  holder.mTimelineTableNumber.setText(timelineItem.getTableNames());
                  holder.mTimelineTableNumber.setSelected(true);
              } else {
                  holder.mTimelineTableLayout.setVisibility(View.GONE);
              }

              // The orders header appears only when there are menu items. Without them, the order
              // list and total cost are hidden too, so no leftover rows from a recycled holder
              // show.
              if(timelineItem.getBriefMenu() != null && timelineItem.getBriefMenu().size() > 0) {
                  holder.mTimelineOrdersTextLayout.setVisibility(View.VISIBLE);
                  buildOrderItemsView(holder, timelineItem.getBriefMenu());
              } else {
                  holder.mTimelineOrdersTextLayout.setVisibility(View.GONE);
                  holder.mTimelineOrdersLayout.setVisibility(View.GONE);
                  holder.mTimelineTotalCostLayout.setVisibility(View.GONE);
              }

              // A zero bill hides the bill text and clears the total cost. A nonzero bill fills
              // both texts from the same formatted amount. The total cost row stays hidden until
              // the row is expanded.
              if( timelineItem.getBill() != 0) {
                  holder.mTimelineBill.setVisibility(View.VISIBLE);
                  DecimalFormat df = new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT);
                  holder.mTimelineTotalCost.setText(mContext.getResources().getString(R.string.Rs) + df.format(timelineItem.getBill()));
                  holder.mTimelineBill.setText( mContext.getResources().getString(R.string.bill) + mContext.getResources().getString(R.string.Rs) + df.format(timelineItem.getBill()));
                  holder.mTimelineTotalCostLayout.setVisibility(View.GONE);
              } else {
                  holder.mTimelineBill.setVisibility(View.GONE);
                  holder.mTimelineTotalCost.setText("");
              }

              // The bill's parent row shows only when the item has both menu items and a nonzero
              // bill. This overrides the bill visibility set just above.
              if(timelineItem.getBriefMenu() != null && timelineItem.getBriefMenu().size() > 0 && timelineItem.getBill() != 0) {
                  LinearLayout parentLayout = (LinearLayout) holder.mTimelineBill.getParent();
                  parentLayout.setVisibility(View.VISIBLE);
              } else {
                  LinearLayout parentLayout = (LinearLayout) holder.mTimelineBill.getParent();
                  parentLayout.setVisibility(View.GONE);
              }

              // Status 3 marks a cancelled item
              if( timelineItem.getStatus() == 3 ) {
                  // A delType of -2 skips building a delete reason, so the comments text is
                  // cleared on this path.
                  if(timelineItem.getDelType() != -2) {
                      // The reason text is built by Utils.getDeleteReason from the delete type,
                      // seat date and time, and the user comments.
                      String delReason = Utils.getDeleteReason(timelineItem.getDelType(), timelineItem.getSeatDateText(),
                              timelineItem.getSeatTimeText(), timelineItem.getComments());
                      holder.mTimelineComments.setText(delReason);
                  } else {
                      holder.mTimelineComments.setText("");
                  }
                  holder.mTimelineCancelled.setVisibility(View.VISIBLE);
              } else {
                  holder.mTimelineCancelled.setVisibility(View.GONE);
                  // Items that are not cancelled show their plain comments. Feedback items later
                  // replace them in buildTimelineItemColorConfig.
                  holder.mTimelineComments.setText(timelineItem.getComments());
              }

              // INVISIBLE, not GONE, keeps the rating space in the layout when there is no rating,
              // so the rows stay aligned.
              if( timelineItem.getOverAllRating() > 0 ) {
                  holder.mTimelineRatingLayout.setVisibility(View.VISIBLE);
                  setRatingView(holder, timelineItem.getOverAllRating());
              } else {
                  holder.mTimelineRatingLayout.setVisibility(View.INVISIBLE);
              }

              // The prepaid block shows when either a nonzero prepaid amount or a payment id
              // exists. Both strings are formatted through resources with one argument each.
              if( timelineItem.getPrepaidAmt().doubleValue() != 0 || timelineItem.getPaymentId() != null ) {
                  holder.mPrepaidAmount.setText(mContext.getResources().getString(R.string.prepaid_amount,
                          (mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(timelineItem.getPrepaidAmt()))));
                  holder.mPaymentId.setText(mContext.getResources().getString(R.string.payment_id,
                          timelineItem.getPaymentId()));
                  holder.mPrepaidInfoLayout.setVisibility(View.VISIBLE);
              } else {
                  holder.mPrepaidInfoLayout.setVisibility(View.GONE);
              }

              holder.mTimelineDate.setText(timelineItem.getResDateText());
              holder.mTimelineTime.setText(timelineItem.getResTimeText());

              // Every binding starts with the arrow pointing down. This matches the collapsed
              // order list that buildOrderItemsView, or the no-menu branch, leaves behind.
              holder.mTimelineOrderArrow.setImageResource(R.drawable.arrow_black_down);
              // A new listener is set on every binding, so it captures this binding's timelineItem
              // and not a stale one from a recycled holder.
              holder.mItemView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      // Expands only when the list is collapsed and there are menu items. Any
                      // other tap collapses it and hides the total cost again.
                      if(holder.mTimelineOrdersLayout.getVisibility() == View.GONE && timelineItem.getBriefMenu() != null && timelineItem.getBriefMenu().size() > 0) {
                          holder.mTimelineTotalCostLayout.setVisibility(View.VISIBLE);
                          holder.mTimelineOrderArrow.setImageResource(R.drawable.arrow_black_up);
                          Utils.expandView(holder.mTimelineOrdersLayout);
                      } else {
                          holder.mTimelineTotalCostLayout.setVisibility(View.GONE);
                          holder.mTimelineOrderArrow.setImageResource(R.drawable.arrow_black_down);
                          Utils.collapseView(holder.mTimelineOrdersLayout);
                      }

                  }
              });

              // Set after the other fields. The colour helper then runs last, because it may
              // overwrite the comments for feedback items.
              holder.mTimelineSource.setText(timelineItem.getSourceText());

              buildTimelineItemColorConfig(holder , timelineItem);

          } else {
              // A header element is printed with String.valueOf. An Integer year from sortData
              // therefore shows as its digits.
              holder.mTimelineItemLayout.setVisibility(View.GONE);
              holder.mTimelineYearLayout.setVisibility(View.VISIBLE);
              holder.mTimelineYear.setText( String.valueOf(mItems.get(holder.getAdapterPosition())) );
          }
    }
    /**
     * There is only one view type. Headers and items share the same inflated layout and differ
     * only in which inner layout is visible.
     */
    @Override
    public UserTimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view to the parent itself. The
        // parent is still passed so the layout params resolve.
        View v = LayoutInflater.from(parent.getContext())
               .inflate(R.layout.timeline_item, parent, false);
        return new UserTimelineViewHolder(v);
    }
}
