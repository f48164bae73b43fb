/*
 * Drives the reviews screen as an IReviewsUI. attachController must run before onCreate, because
 * initUI asks the controller for the context and the initial list. The header names the selected
 * outlet and city, using FenviZaApplication.placeSpinner as an index into the B2C config lists,
 * where -1 means no outlet is selected. Loading more runs getReviews, then the controller's
 * getDataFromServer, then setDataToListView, with the progress bar toggled on each side. When the
 * outlet changes, setSpinnerSelection either keeps this screen or goes home, then has the
 * controller reload.
 */
package com.fenviza.inrestoc.reviews.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.HomeScreenFragment;
import com.fenviza.inrestoc.fragments.ReviewsFragment;
import com.fenviza.inrestoc.reviews.controller.IReviewsController;
import com.fenviza.inrestoc.reviews.controller.Reviews;
import com.fenviza.inrestoc.util.Utils;

import java.util.List;

public class ReviewsBaseUI implements IReviewsUI {
	private View mBaseView;
	private ReviewsAdapter mReviewsAdapter;
	public FrameLayout frm;
	private RecyclerView mListView;
	private RecyclerView.LayoutManager mLayoutManager;
	private IReviewsController mIReviewsController;
	private TextView mSelectedRestaurantName;
	private LinearLayout mSelectRestaurantLayout;
	private ImageView mNavigationIndicatorArrow;
	private ReviewsFragment mReviewsFragment;


	/**
	 * The value 64 matches the tab bit tested in setSpinnerSelection. When checkIfSingleOutlet
	 * reports true, the picker is disabled and its arrow hidden so it cannot be opened; otherwise
	 * both are restored.
	 */
	private void checkForSingleOutlet(FenviZaJSONParser.B2CconfigResults b2cConfig) {
		// If it is Single Outlet Then disable the Selection View.
		if(FenviZaUtility.checkIfSingleOutlet(b2cConfig, 64)) {
			mSelectRestaurantLayout.setEnabled(false);
			mSelectRestaurantLayout.setFocusable(false);
			mNavigationIndicatorArrow.setVisibility(View.GONE);
		}
		else {
			mSelectRestaurantLayout.setEnabled(true);
			mSelectRestaurantLayout.setFocusable(true);
			mNavigationIndicatorArrow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * restNames and cities are read at the same placeSpinner index, so the two lists must line up
	 * and be long enough for it.
	 */
	private void getSelectedRestaurant(){
		if(FenviZaApplication.placeSpinner != -1) {
			FenviZaJSONParser.B2CconfigResults b2cConfigResults = FenviZaApplication.getInstance().getB2cCategoryResult();
			if(b2cConfigResults != null && b2cConfigResults.restNames != null) {
				mSelectedRestaurantName.setText(b2cConfigResults.restNames.get(FenviZaApplication.placeSpinner) + ", " +
						b2cConfigResults.cities.get(FenviZaApplication.placeSpinner));
				checkForSingleOutlet(b2cConfigResults);
			}
		}
	}

	/**
	 * The view's context must be a HomeScreenActivity or the casts throw. Swaps in a new
	 * HomeScreenFragment and resets both the window title and the action bar title and subtitle.
	 */
	private void gotoHomeScreenFragment() {
		((HomeScreenActivity)mBaseView.getContext()).setTitle(R.string.app_name);
		((HomeScreenActivity)mBaseView.getContext()).replaceContentFragment(HomeScreenFragment.newInstance(), "HOME_FRAGMENT_TAG");
		((HomeScreenActivity)mBaseView.getContext()).getSupportActionBar().setTitle(mBaseView.getContext().getResources().getString(R.string.app_name));
		((HomeScreenActivity)mBaseView.getContext()).getSupportActionBar().setSubtitle("");
	}
	/**
	 * Requires a controller from attachController, because the layout manager and adapter are
	 * built from its context and data.
	 */
	private void initUI() {
		frm = (FrameLayout) mBaseView.findViewById(R.id.mainmenu);

		mListView = mBaseView.findViewById(R.id.reviews_listView);
		mLayoutManager = new LinearLayoutManager(mIReviewsController.getContext());
		mListView.setLayoutManager(mLayoutManager);

		mReviewsAdapter = new ReviewsAdapter(mIReviewsController.getContext(), mIReviewsController.getData(), this, frm);
		mListView.setAdapter(mReviewsAdapter);
		mSelectedRestaurantName = (TextView) mBaseView.findViewById(R.id.selected_restaurant_name_text);
		mSelectedRestaurantName.setSelected(true);
		mSelectRestaurantLayout = (LinearLayout) mBaseView.findViewById(R.id.select_restaurant_layout);
		mNavigationIndicatorArrow = (ImageView) mBaseView.findViewById(R.id.navigation_indicator);
		mSelectRestaurantLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyboard(v);
				// Navigation to the outlet picker only happens when an outlet is selected and the
				// config with restaurant names has loaded; otherwise the tap does nothing beyond
				// hiding the keyboard.
				if(FenviZaApplication.placeSpinner != -1) {
					FenviZaJSONParser.B2CconfigResults b2cConfigResults = FenviZaApplication.getInstance().getB2cCategoryResult();
					if ( b2cConfigResults != null && b2cConfigResults.restNames != null) {
						((HomeScreenActivity)mBaseView.getContext()).navigateToOutletFragment("REVIEWS_FRAGMENT_TAG", 64);
					}
				}
			}
		});
		getSelectedRestaurant();
	}

	@Override
	public void attachController(IReviewsController controller) {
		mIReviewsController = controller;
	}

	@Override
	public void dismissProgressbar() {
		mBaseView.findViewById(R.id.loadMoreProgressbar).setVisibility(View.GONE);
	}

	@Override
	public void getReviews() {
		mBaseView.findViewById(R.id.loadMoreProgressbar).setVisibility(View.VISIBLE);
		mIReviewsController.getDataFromServer();
	}

	@Override
	public void onCreate(View view, ReviewsFragment fragment) {
		mBaseView = view;
		mReviewsFragment = fragment;
		initUI();
	}

	@Override
	public void setDataToListView(List<Reviews> data) {
		// Hides both the load-more and initial loading indicators, shows the list, then hands the
		// data to the adapter, which redraws every row.
		mBaseView.findViewById(R.id.loadMoreProgressbar).setVisibility(View.GONE);
        mBaseView.findViewById(R.id.loading).setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
		mReviewsAdapter.setData(data);
	}

	@Override
	public void setSpinnerSelection() {
		if(FenviZaApplication.placeSpinner != -1) {
			FenviZaJSONParser.B2CconfigResults b2cConfigResults = FenviZaApplication.getInstance().getB2cCategoryResult();
			if(b2cConfigResults != null && b2cConfigResults.restNames != null) {
				// Each outlet's tabs entry is a bitmask, and only bit 0x40 is tested. For example,
				// 65 & 0x40 is 64, so the screen stays; 33 & 0x40 is 0, so the app goes home.
				int outletMask = b2cConfigResults.tabs.get(FenviZaApplication.placeSpinner).intValue();
				if((outletMask & 0x40) == 64) {
					mSelectedRestaurantName.setText(b2cConfigResults.restNames.get(FenviZaApplication.placeSpinner) + ", " +
							b2cConfigResults.cities.get(FenviZaApplication.placeSpinner));
					checkForSingleOutlet(b2cConfigResults);
				}
				else {
					gotoHomeScreenFragment();
				}
			}
			// The reload runs whichever branch was taken above, and is skipped only when no
			// controller has been attached. setNullToList is called before getDataFromServer so
			// the reset happens ahead of the new request.
			if(mIReviewsController != null) {
				mIReviewsController.setNullToList();
				mIReviewsController.getDataFromServer();
			}
		}
	}

	@Override
	public void showEmptyMessage() {
		mBaseView.findViewById(R.id.loading).setVisibility(View.GONE);
		mBaseView.findViewById(R.id.noReviews).setVisibility(View.VISIBLE);
	}
    /**
     * A config update is handled the same way as an outlet change, so the header is refreshed and
     * reviews are reloaded.
     */
    @Override
    public void updateB2CList() {
        setSpinnerSelection();
    }

}
