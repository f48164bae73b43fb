/*
 * Binds the buzz-waiter screen's views from a given root view, wires their listeners, and switches
 * between three panels: comment input, progress and response. The constructor runs initUI before
 * initializeListeners, because the listeners are registered on fields that initUI fills. The send
 * handler calls the controller, so attachController must run before the buzz button is tapped.
 * displayResponseScreen, setNetworkErrorMessage and setSelectedRestaurant move the screen out of
 * the progress state. The restaurant label reads the shared static index
 * FenviZaApplication.placeSpinner into the parallel B2C config lists restNames, cities and tabs.
 */
package com.fenviza.inrestoc.buzzmanager.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.buzzmanager.controller.IBuzzWaiterController;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.HomeScreenFragment;
import com.fenviza.inrestoc.util.Utils;

/**
 * BuzzWaiterBaseUI class
 * 
 */
public class BuzzWaiterBaseUI implements IBuzzWaiterUI {

	/** EditText - Buzz Comments */
	private EditText mBuzzComment;
	/** Button - Buzz Waiter */
	private Button mBuzzButton;
	/** TextView - Selected Restaurantname */
	private TextView mSelectedRestaurantName;
	/** LinearLayout - to contain Select restaurant */
	private LinearLayout mSelectRestaurantLayout;
	/** Buzz Input Layout */
	private RelativeLayout mInputLayout;
	/** Buzz Response Layout */
	private LinearLayout mResponseLayout;
	/** Buzz progressbar Layout */
	private LinearLayout mBuzzProgressBarLayout;
	/** Button - back to Home Screen */
	private Button mGotoHomeButton;
	/** Controller */
	private IBuzzWaiterController mIBuzzWaiterController;
	/** Navigation Indicator Arrow Image */
	private ImageView mNavigationIndicatorArrow;
	/** Base View */
	private View mBaseView;

	/**
	 * Constructor
	 * 
	 * @param view
	 */
	public BuzzWaiterBaseUI(View view) {
		// The root view is stored first because initUI looks up every child view through it.
		mBaseView = view;
		initUI();
		initializeListeners();
	}

	/**
	 * Method to enable or disable the change restaurant option depending on
	 * whether it is a single outlet
	 * 
	 * @param b2cCategoryResult
	 */
	private void checkForSingleOutlet(
			final FenviZaJSONParser.B2CconfigResults b2cCategoryResult) {
		// When the check passes with argument 2, the outlet row is disabled and unfocusable so it
		// cannot open the picker, and its arrow is hidden. Otherwise all three are restored, so
		// calling this again after a config change reverses an earlier disable.
		if (FenviZaUtility.checkIfSingleOutlet(b2cCategoryResult,
				2)) { // Disable Change
			// Restaurant Option
			mSelectRestaurantLayout.setEnabled(false);
			mSelectRestaurantLayout.setFocusable(false);
			mNavigationIndicatorArrow.setVisibility(View.GONE);
		} else {// Enable Change Restaurant Option
			mSelectRestaurantLayout.setEnabled(true);
			mSelectRestaurantLayout.setFocusable(true);
			mNavigationIndicatorArrow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Method to get Selected Restaurant
	 */
	private void getSelectedRestaurant() {
		// An index of -1 leaves the label as the layout set it. Otherwise the same index picks
		// from both lists, e.g. index 1 with restNames [A, B] and cities [X, Y] shows "B, Y".
		if (FenviZaApplication.placeSpinner != -1) {
			FenviZaJSONParser.B2CconfigResults b2cCategoryResult = FenviZaApplication
					.getInstance().getB2cCategoryResult();
			if (b2cCategoryResult != null && b2cCategoryResult.restNames != null) {
				mSelectedRestaurantName
						.setText(b2cCategoryResult.restNames
								.get(FenviZaApplication.placeSpinner)
								+ ", "
								+ b2cCategoryResult.cities
										.get(FenviZaApplication.placeSpinner));
				checkForSingleOutlet(b2cCategoryResult);
			}
		}
	}

	/**
	 * Method to Initialize HomeScreenFragment and set title
	 */
	private void gotoHomeScreenFragment() {

		((HomeScreenActivity) mBaseView.getContext())
				.setTitle(R.string.app_name);
		((HomeScreenActivity) mBaseView.getContext())
				.replaceContentFragment(HomeScreenFragment.newInstance(),
						"HOME_FRAGMENT_TAG");
		((HomeScreenActivity) mBaseView.getContext())
				.getSupportActionBar()
				.setTitle(
						mBaseView.getContext().getResources()
								.getString(R.string.app_name));
		((HomeScreenActivity) mBaseView.getContext()).getSupportActionBar()
				.setSubtitle("");
	}

	/**
	 * Method to init UI
	 */
	private void initUI() {

		// Each cast assumes the layout gives that id the named widget type; a mismatch throws
		// ClassCastException while the screen is being built.
		mBuzzComment = (EditText) mBaseView
				.findViewById(R.id.buzz_edittext);

		mBuzzButton = (Button) mBaseView
				.findViewById(R.id.send_and_buzz);
		mSelectedRestaurantName = (TextView) mBaseView
				.findViewById(R.id.selected_restaurant_name_text);
		mSelectRestaurantLayout = (LinearLayout) mBaseView
				.findViewById(R.id.select_restaurant_layout);
		mInputLayout = (RelativeLayout) mBaseView
				.findViewById(R.id.buzz_input_layout);
		mBuzzProgressBarLayout = (LinearLayout) mBaseView
				.findViewById(R.id.progress_bar_layout);
		mResponseLayout = (LinearLayout) mBaseView
				.findViewById(R.id.buzz_response_layout);
		mGotoHomeButton = (Button) mBaseView
				.findViewById(R.id.goto_home_button);
		mNavigationIndicatorArrow = (ImageView) mBaseView
				.findViewById(R.id.navigation_indicator);

		// Start state: only the input panel shows, and the progress and response panels stay
		// hidden until a buzz is sent.
		mBuzzProgressBarLayout.setVisibility(View.GONE);
		mInputLayout.setVisibility(View.VISIBLE);
		mResponseLayout.setVisibility(View.GONE);

		mSelectedRestaurantName.setSelected(true);

		// Get and Set Selected Restaurant
		getSelectedRestaurant();
	}

	/**
	 * Method to Initialize Clickable Listeners
	 */
	private void initializeListeners() {
		// Select Restaurant
		mSelectRestaurantLayout.setOnClickListener(new View.OnClickListener() {
			// Hides the keyboard first. It opens the outlet picker only when an index is set and
			// the config with names is loaded; otherwise the tap does nothing.
			@Override
			public void onClick(View view) {
				Utils.hideSoftKeyboard(view);
				if (FenviZaApplication.placeSpinner != -1) {
					FenviZaJSONParser.B2CconfigResults b2cCategoryResult = FenviZaApplication
							.getInstance().getB2cCategoryResult();
					if (b2cCategoryResult != null
							&& b2cCategoryResult.restNames != null) {
						((HomeScreenActivity) mBaseView.getContext())
								.navigateToOutletFragment(
										"BUZZ_FRAGMENT_TAG",
										2);
					}
				}
			}
		});

		// Input Layout
		mInputLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utils.hideSoftKeyboard(view);
			}
		});

		mBuzzComment.setOnTouchListener(new View.OnTouchListener() {

			// Setting on Touch Listener for handling the touch inside
			// ScrollView
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only for the comment field, request the parent to
				// withhold the intercepting touch event.
				if (v.getId() == R.id.buzz_edittext) {
					// While the finger is on the comment field, the parent may not intercept the
					// drag, so a multi-line comment scrolls its own text instead of the page.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					// Handling the ScrollView if we are Releasing the Touch
					// event.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					// The mask strips the pointer-index bits so the action compares correctly. On
					// release, interception is handed back so the page can scroll again.
					case MotionEvent.ACTION_UP:
						// Give the touch events back to the parent
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;

					}
				}

				// Let the view handle the event as well
				return false;
			}
		});

		mBuzzButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The connection is checked first; when offline, a could_not_connect toast is
				// shown and no panel changes.
				if (Utils.isInternetAvailable(mBaseView.getContext())) {
					// Blank means empty after trimming and removing spaces, e.g. "   " becomes ""
					// and shows comments_error. The text sent below is the untrimmed original.
					if (mBuzzComment.getText().toString().trim()
							.replaceAll(" ", "").equals("")) {
						Toast.makeText(
								mBaseView.getContext(),
								mBaseView.getContext().getResources()
										.getString(R.string.comments_error),
								Toast.LENGTH_SHORT).show();
					} else {
						Utils.hideSoftKeyboard(v);
						// Hiding the button and input while showing progress blocks a second send
						// until a controller callback restores a panel.
						mBuzzButton.setVisibility(View.GONE);
						mInputLayout.setVisibility(View.GONE);
						mBuzzProgressBarLayout.setVisibility(View.VISIBLE);
						mResponseLayout.setVisibility(View.GONE);
						mIBuzzWaiterController.sendBuzzDataToServer(
								mBuzzComment.getText().toString(),
								"NA");
					}
				} else
					Toast.makeText(
							mBaseView.getContext(),
							mBaseView.getContext().getResources()
									.getString(R.string.could_not_connect),
							Toast.LENGTH_SHORT).show();
			}
		});

		mGotoHomeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoHomeScreenFragment();
			}
		});
	}

	@Override
	public void attachController(IBuzzWaiterController buzzController) {
		// Until this runs the controller field is null, and a valid buzz tap would fail when it
		// calls the controller.
		mIBuzzWaiterController = buzzController;
	}

	@Override
	public void displayResponseScreen() {
		// mBuzzButton stays GONE here; setSelectedRestaurant brings it back with the input.
		mInputLayout.setVisibility(View.GONE);
		// Leaves only the response panel visible. Its home button leads back to the home fragment.
		mBuzzProgressBarLayout.setVisibility(View.GONE);
		mResponseLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void setNetworkErrorMessage(String errorMessage) {
		// Returns to the input state with the button visible. The comment is still in the
		// EditText, so it can be resent unchanged.
		mBuzzButton.setVisibility(View.VISIBLE);
		mInputLayout.setVisibility(View.VISIBLE);
		mBuzzProgressBarLayout.setVisibility(View.GONE);
		mResponseLayout.setVisibility(View.GONE);
	}

	@Override
	public void setSelectedRestaurant() {
		// Same guards and label as getSelectedRestaurant, plus a tabs check on the selected entry
		// that decides whether this screen stays or the app goes home.
		if (FenviZaApplication.placeSpinner != -1) {
			FenviZaJSONParser.B2CconfigResults b2cCategoryResult = FenviZaApplication
					.getInstance().getB2cCategoryResult();
			if (b2cCategoryResult != null && b2cCategoryResult.restNames != null) {
				// Tests bit value 2 of the entry, e.g. 6 & 2 == 2 keeps the screen, while 5 & 2 ==
				// 0 takes the else branch.
				if ((b2cCategoryResult.tabs
						.get(FenviZaApplication.placeSpinner) & 2) == 2) {
					mSelectedRestaurantName
							.setText(b2cCategoryResult.restNames
									.get(FenviZaApplication.placeSpinner)
									+ ", "
									+ b2cCategoryResult.cities
											.get(FenviZaApplication.placeSpinner));
					checkForSingleOutlet(b2cCategoryResult);
					mBuzzProgressBarLayout.setVisibility(View.GONE);
					mResponseLayout.setVisibility(View.GONE);
					mInputLayout.setVisibility(View.VISIBLE);
					// Resets to the input state whatever panel was showing, including after a
					// response.
					mBuzzButton.setVisibility(View.VISIBLE);
				} else {
					// When the bit is clear, the title, fragment and action bar subtitle are reset
					// to the home screen.
					gotoHomeScreenFragment();
				}
			}
		}
	}

}
