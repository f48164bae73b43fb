/*
 * Binds each Reviews item to a RecyclerView row showing the customer name, comments, overall
 * rating on a coloured badge and registration time, on alternating background colours. During
 * binding, each row also caches that review's aspect names, values and overall rating. A tap on
 * the row's details text then opens a dialog built from these with a CustomGrid. The last row
 * shows a load-more button while mShowLoadMore is true. Tapping it asks IReviewsUI for more
 * reviews, which arrive back through setData.
 */
package com.fenviza.inrestoc.reviews.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.reviews.controller.ExpandableTextView;
import com.fenviza.inrestoc.reviews.controller.Reviews;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.ViewHolder> {
	private boolean mShowLoadMore = true;
	private FrameLayout layout_main_menu;
	private List<Reviews> mData;
	private Context mContext;
	private IReviewsUI mUi;
	public ReviewsAdapter(Context context, List<Reviews> data, IReviewsUI ui, FrameLayout fm) {
		layout_main_menu = fm;
		mData = data;
		mContext = context;
		mUi = ui;

		// The FrameLayout passed in must have a foreground drawable, because getForeground() is
		// dereferenced here. Alpha 0 makes that foreground fully transparent.
		layout_main_menu.getForeground().setAlpha(0);
	}

	@Override
	public int getItemCount() {
		// A null list is treated as empty, so the RecyclerView shows no rows until setData
		// supplies one.
		if(mData != null) {
			Log.e("DebugTag", "count : " + String.valueOf(mData.size()));
			return mData.size();
		}
		Log.e("DebugTag", "count 0: ");
		return 0;
	}

	public void setData(List<Reviews> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Log.e("DebugTag", "onBindViewHolder :::::::::: " + mShowLoadMore);
		holder.customerNameView.setText(mData.get(position).getCustomerName());
		holder.commentsView.setText(mData.get(position).getReviewComments());
		holder.overallRatingView.setText(String.valueOf(mData.get(position).getOverAllRating()));
		holder.color(mData.get(position).getOverAllRating());
		holder.dayView.setText(String.valueOf(mData.get(position).getRegTime()));
		ArrayList<Map<String, Integer>> ratings = mData.get(position).getRating();
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		// Picks the rating map at index position % 10 of this review's rating list; for example,
		// row 12 reads index 2. Names and values come from one pass over the same map, so index i
		// in both lists stays a pair.
		for (Map.Entry<String, Integer> entry : ratings.get(position % 10).entrySet()) {
			names.add(entry.getKey().toString());
			values.add(entry.getValue().toString());
		}
		// Even rows get list1 and odd rows get list2. Both branches set a colour explicitly
		// because holders are recycled across positions.
		if (position % 2 == 0) {
			holder.set(ContextCompat.getColor(mContext, R.color.list1));
		}
		else {
			holder.set(ContextCompat.getColor(mContext, R.color.list2));
		}

		// CustomGrid takes String arrays, so both lists are copied into arrays of matching size
		// before being cached on the holder.
		String[] prgmValues = new String[names.size()];
		names.toArray(prgmValues);
		String[] prgmValue = new String[values.size()];
		values.toArray(prgmValue);
		holder.setPopup(prgmValues, prgmValue, String.valueOf(mData.get(position).getOverAllRating()));

		// Only the final position of the current data shows the button. Every other row is set to
		// GONE explicitly, so a recycled holder that once held the last row does not keep a
		// visible button.
		if(mShowLoadMore && position == (mData.size() - 1)) {
			holder.loadMoreButton.setVisibility(View.VISIBLE);
		}
		else {
			holder.loadMoreButton.setVisibility(View.GONE);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reviews_item, parent, false);
		return new ViewHolder(view);
	}

	/**
	 * Holds the row's views plus popup data that is overwritten on every bind. As an inner class
	 * it reads the adapter's mContext and mUi directly.
	 */
	class ViewHolder extends RecyclerView.ViewHolder{
		public TextView viewDetails;
		TextView customerNameView;
		TextView overallRatingView;
		ExpandableTextView commentsView;
		TextView dayView;
		Button loadMoreButton;
		int ratingColor;
		View ratingBackgroundView;
		String[] popupNames;
		String[] popupValues;
		String popupOverallRating;
		private Dialog dialog;
		public ViewHolder(View itemView) {
			super(itemView);
			viewDetails = itemView.findViewById(R.id.textView);
			customerNameView = itemView.findViewById(R.id.customerName);
			overallRatingView = itemView.findViewById(R.id.rating);
			commentsView = itemView.findViewById(R.id.comments);
			dayView = itemView.findViewById(R.id.day);
			ratingBackgroundView = itemView.findViewById(R.id.ratingView);
			loadMoreButton = itemView.findViewById(R.id.loadMoreButton);


			CardView pickupLayout = (CardView) itemView.findViewById(R.id.popup_element);
			TextView btnClosePopup = (TextView) itemView.findViewById(R.id.btn_close_popup);
			viewDetails.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initiatePopupWindow();
				}
			});

			loadMoreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button is hidden before the request starts, so it cannot be tapped again
					// for the same page. INVISIBLE keeps its space in the layout until the next
					// bind.
					v.setVisibility(View.INVISIBLE);
					mUi.getReviews();
				}
			});
		}

		/**
		 * Builds a new Dialog on each tap from the values stored by the latest color and setPopup
		 * calls, so it always reflects the review currently bound to this holder. The avg text
		 * reuses ratingColor so it matches the row badge.
		 */
		private void initiatePopupWindow() {
			dialog = new Dialog(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.rating_popup);

			GridView gridView = (GridView) dialog.findViewById(R.id.gridView);
			TextView avg = (TextView) dialog.findViewById(R.id.avg);
			avg.setText(popupOverallRating);
			avg.setTextColor(ratingColor);
			gridView.setAdapter(new CustomGrid(mContext, popupNames, popupValues));
			Button btn_cancel = (Button) dialog.findViewById(R.id.btn_close_popup);
			btn_cancel.setOnClickListener(cancel_button_click_listener);
			dialog.show();
		}
		/**
		 * Dismisses the dialog created by the most recent initiatePopupWindow call on this holder.
		 */
		private View.OnClickListener cancel_button_click_listener = new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		};

		/**
		 * The ratingView background must be a GradientDrawable, or the cast throws. Below 2 is
		 * low, 2 up to but not including 4 is average, and 4 or more is high; for example, 1.95 is
		 * low, 3.5 is average and 4.0 is high. ratingColor is stored for the popup's avg text.
		 */
		public void color(double r) {
			GradientDrawable dd = (GradientDrawable)ratingBackgroundView.getBackground();
			if (r < 2) {
				ratingColor = ContextCompat.getColor(mContext, R.color.low);
				dd.setColor(ContextCompat.getColor(mContext, R.color.low));
			}
			else if (r > 1.9 && r < 4) {
				ratingColor = ContextCompat.getColor(mContext, R.color.average);
				dd.setColor(ContextCompat.getColor(mContext, R.color.average));
			}
			else {
				ratingColor = ContextCompat.getColor(mContext, R.color.high);
				dd.setColor(ContextCompat.getColor(mContext, R.color.high));
			}
		}

		public void set(int color) {
			itemView.setBackgroundColor(color);
		}

		/**
		 * Stores the arrays and rating text for a later initiatePopupWindow call; they are not
		 * used until the details text is tapped.
		 */
		public void setPopup(String[] prgmNameList, String[] prgmValueList, String avg) {
			popupNames = prgmNameList;
			popupOverallRating = avg;
			popupValues = prgmValueList;
		}
	}
}
