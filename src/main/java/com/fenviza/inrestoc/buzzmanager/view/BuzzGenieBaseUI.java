/*
 * Runs an order-help screen inside HomeScreenActivity: it shows the chosen outlet, lets the user
 * pick a table from a fetched list, takes a comment and sends both through an attached
 * IBuzzWaiterController. The screen is switched by hand between a loading state, a form (the
 * ScrollView that wraps the input layout), a table list and a thank-you panel, by toggling each
 * region's visibility. The controller is asked to fetch tables and to send, and the public methods
 * setTablesData, displayNotifiedMsg, setNetworkErrorMessage and setSelectedRestaurantOrTableName
 * change the screen from outside. attachController must be called before onCreate, because initUI
 * already asks the controller for data. The outlet choice is read from
 * FenviZaApplication.placeSpinner, used as an index into the B2C config lists.
 */
package com.fenviza.inrestoc.buzzmanager.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.buzzmanager.controller.IBuzzWaiterController;
import com.fenviza.inrestoc.buzzmanager.controller.ReservationAndTableListAdapter;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.HomeScreenFragment;
import com.fenviza.inrestoc.order.controller.RecyclerItemClickListener;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;

/**
 * Each cast of mBuzzGenieInputLayout.getParent() to ScrollView needs that layout to sit directly
 * inside a ScrollView, and each cast of the view's context needs it to be a HomeScreenActivity or
 * AppCompatActivity, or a ClassCastException follows.
 */
public class BuzzGenieBaseUI implements IBuzzGenieUI{

    private View mBaseView;
    private EditText mBuzzGenieComment;
    private LinearLayout mBuzzGenieInputLayout;
    private Button mBuzzGenieButton;
    private Button mGotoHomeButton;
    private TextView mSelectedRestaurantName;
    private TextView mSelectedTableName;
    private LinearLayout mBuzzGenieThankYouLayout;
    private LinearLayout mSelectRestaurantLayout;
    private LinearLayout mSelectTableLayout;
    private LinearLayout mProgressBarLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private RecyclerView mListView;
    private ImageView mNavigationIndicatorArrow;
    /**
     * One adapter serves the table list; it is switched to table mode and refilled with mTables
     * each time the list opens.
     */
    private ReservationAndTableListAdapter mAdapter;
    /**
     * Table names last passed to setTablesData; empty until then, and its size gates table
     * selection, list opening and sending.
     */
    private ArrayList<String> mTables;

    /**
     * Null until attachController runs; onCreate and most handlers call it without a null check.
     */
    private IBuzzWaiterController mIBuzzWaiterController;


    /**
     * Views must be found before listeners are attached, since initializeListeners uses every
     * field initUI fills.
     */
    public void onCreate(View baseView){
        mBaseView = baseView;
        initUI();
        initializeListeners();
    }

    public void attachController(IBuzzWaiterController iBuzzWaiterController) {
        mIBuzzWaiterController = iBuzzWaiterController;
    }

    private void initUI()
    {
        mBuzzGenieComment = (EditText)mBaseView.findViewById(R.id.buzz_genie_comment_box);
        mBuzzGenieButton = (Button)mBaseView.findViewById(R.id.buzz_genie_button);
        mGotoHomeButton = (Button)mBaseView.findViewById(R.id.goto_home_button);
        mSelectedRestaurantName = (TextView)mBaseView.findViewById(R.id.selected_restaurant_name_text);
        mSelectedTableName = (TextView)mBaseView.findViewById(R.id.selected_table_name_text);
        mBuzzGenieInputLayout = (LinearLayout)mBaseView.findViewById(R.id.buzz_input_layout);
        mBuzzGenieThankYouLayout = (LinearLayout)mBaseView.findViewById(R.id.buzz_genie_thank_you_layout);
        mSelectRestaurantLayout = (LinearLayout)mBaseView.findViewById(R.id.select_restaurant_layout);
        mSelectTableLayout = (LinearLayout)mBaseView.findViewById(R.id.select_table_layout);
        mProgressBarLayout = (LinearLayout)mBaseView.findViewById(R.id.progress_bar_layout);
        mProgressBar = (ProgressBar)mBaseView.findViewById(R.id.genie_pb);
        mProgressText = (TextView)mBaseView.findViewById(R.id.genie_pb_txt);
        mListView = (RecyclerView) mBaseView.findViewById(R.id.rsrvAndTableListView);
        mNavigationIndicatorArrow = (ImageView) mBaseView.findViewById(R.id.navigation_indicator);
        // The list shows inside a layout that scrolls on its own, so nested scrolling is turned
        // off and item count is not fixed.
        mListView.setNestedScrollingEnabled(false);
        mListView.setHasFixedSize(false);
        // Selecting the name labels lets them scroll as a marquee, if the layout gives them
        // marquee ellipsizing.
        mSelectedRestaurantName.setSelected(true);
        mSelectedTableName.setSelected(true);
        mTables = new ArrayList<>();
        mAdapter = new ReservationAndTableListAdapter(mBaseView.getContext());
        mListView.setAdapter(mAdapter);
        mListView.setLayoutManager(new LinearLayoutManager(mBaseView.getContext()));
        // Starts the list empty so no rows show before tables arrive.
        mAdapter.setData(new ArrayList<String>());
        ((ScrollView)(mBuzzGenieInputLayout.getParent())).setVisibility(View.GONE);
        mBuzzGenieButton.setVisibility(View.GONE);
        mBuzzGenieThankYouLayout.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.VISIBLE);
        // The outlet label is filled before the fetch, which also resets the table label to the
        // select_table placeholder.
        getSelectedRestaurant();
        mIBuzzWaiterController.getDataFromServer();
    }

    private void initializeListeners()
    {
        mBuzzGenieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection check comes first, so with no connection no validation toast
                // shows, only the could_not_connect one.
                if(Utils.isInternetAvailable(mBaseView.getContext())) {
                    if(isValidInputs()) {
                        Utils.hideSoftKeyboard(v);
                        mBuzzGenieButton.setVisibility(View.GONE);
                        // Switches to the loading state before sending; the comment text and the
                        // table label text are what the controller receives.
                        mProgressBarLayout.setVisibility(View.VISIBLE);
                        ((ScrollView) (mBuzzGenieInputLayout.getParent())).setVisibility(View.GONE);
                        mListView.setVisibility(View.GONE);
                        mBuzzGenieThankYouLayout.setVisibility(View.GONE);
                        mIBuzzWaiterController.sendBuzzDataToServer(mBuzzGenieComment.getText().toString(),mSelectedTableName.getText().toString());
                    }
                }
                else{
                    Toast.makeText(mBaseView.getContext(),mBaseView.getContext().getResources().getString(R.string.could_not_connect),Toast.LENGTH_SHORT).show();
                }
            }
        });

        mListView.addOnItemTouchListener(
                new RecyclerItemClickListener(mBaseView.getContext(), mListView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Taps are ignored while no tables are known, so an empty list cannot set
                        // a table name.
                        if(mTables.size()>0) {
                            mBuzzGenieThankYouLayout.setVisibility(View.GONE);
                            mProgressBarLayout.setVisibility(View.GONE);
                            ((ScrollView) (mBuzzGenieInputLayout.getParent())).setVisibility(View.VISIBLE);
                            // The adapter maps the tapped position to the table name shown in the
                            // label, which isValidInputs later compares to the placeholder.
                            mSelectedTableName.setText(mAdapter.getSelectedIndex(position));
                            // The fade is attached, but visibility drops to GONE at once on the
                            // next line.
                            animateFadeOut(mListView);
                            mListView.setVisibility(View.GONE);
                            mBuzzGenieButton.setVisibility(View.VISIBLE);
                            ((AppCompatActivity) mBaseView.getContext()).getSupportActionBar().setTitle(mBaseView.getContext().getResources().getString(R.string.buzz_genie));
                        }
                    }
                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                })
        );

        mSelectRestaurantLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(v);
                // Navigation to the outlet picker happens only when a place index is set and the
                // config holds outlet names; otherwise the tap does nothing.
                if (FenviZaApplication.placeSpinner != -1) {
                    FenviZaJSONParser.B2CconfigResults myResult = FenviZaApplication.getInstance().getB2cCategoryResult();
                    if (myResult != null && myResult.restNames != null) {
                        ((HomeScreenActivity) mBaseView.getContext()).navigateToOutletFragment("BUZZ_GENIE_FRAGMENT_TAG", 0x80);
                    }
                }
            }
        });

        mSelectTableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(v);
                if(Utils.isInternetAvailable(mBaseView.getContext())) {
                    // While the fetched flag in shared preferences is false the tap only
                    // refetches; setTablesData clears that flag when no tables come back, so the
                    // next tap tries again.
                    if(!FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.IS_TABLE_LIST_FETCHED))
                    {
                        mIBuzzWaiterController.getDataFromServer();
                    }
                    else if(mTables.size()!=0) {
                        ((AppCompatActivity) mBaseView.getContext()).getSupportActionBar().setTitle(mBaseView.getContext().getResources().getString(R.string.select_table));
                        mAdapter.setIsRestaurant(false);
                        mAdapter.setData(mTables);
                        // Marks the current label as the selected row; with the placeholder still
                        // shown that is the select_table text.
                        mAdapter.setSeletedItem(mSelectedTableName.getText().toString());
                        mProgressBarLayout.setVisibility(View.GONE);
                        mBuzzGenieThankYouLayout.setVisibility(View.GONE);
                        mBuzzGenieButton.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        // The form slides as it is hidden, leaving the list as the visible region.
                        animateSlideLeft((ScrollView) (mBuzzGenieInputLayout.getParent()));
                        ((ScrollView) (mBuzzGenieInputLayout.getParent())).setVisibility(View.GONE);
                    } else {
                        Toast.makeText(mBaseView.getContext(), mBaseView.getContext().getResources().getString(R.string.no_tables), Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(mBaseView.getContext(),mBaseView.getContext().getResources().getString(R.string.could_not_connect),Toast.LENGTH_SHORT).show();
                }
            }
        });

        mGotoHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHomeScreenFragment();
            }
        });

        mBuzzGenieInputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(v);
            }
        });

        // Lets the comment box scroll its own text instead of the surrounding ScrollView
        mBuzzGenieComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.buzz_genie_comment_box) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * The title is set both on the activity and on its support action bar, and the subtitle is
     * cleared, so no title from this screen remains on the home screen.
     */
    private void gotoHomeScreenFragment()
    {
        ((HomeScreenActivity)mBaseView.getContext()).setTitle(R.string.app_name);
        ((HomeScreenActivity)mBaseView.getContext()).replaceContentFragment(HomeScreenFragment.newInstance(), "HOME_FRAGMENT_TAG");
        ((HomeScreenActivity)mBaseView.getContext()).getSupportActionBar().setTitle(mBaseView.getContext().getResources().getString(R.string.app_name));
        ((HomeScreenActivity)mBaseView.getContext()).getSupportActionBar().setSubtitle("");
    }

    /**
     * Builds the label as outlet name, a comma and the city, both taken at the same placeSpinner
     * index, so restNames and cities must be aligned and long enough.
     */
    private void getSelectedRestaurant()
    {
        if (FenviZaApplication.placeSpinner != -1) {
            FenviZaJSONParser.B2CconfigResults myResult = FenviZaApplication.getInstance().getB2cCategoryResult();
            if (myResult != null && myResult.restNames != null) {
                setSelectedRestaurantOrTableName(myResult.restNames.get(FenviZaApplication.placeSpinner)+", "+myResult.cities.get(FenviZaApplication.placeSpinner),true);
                checkForSingleOutlet(myResult);
            }
        }
    }

    /**
     * Checks in order and reports only the first failure: no tables, then the table label still
     * showing the select_table placeholder, then a blank comment. For the comment, trim removes
     * outer whitespace and replaceAll removes inner spaces, so "  " and "\n \n" fail while "a b"
     * passes as "ab".
     */
    private boolean isValidInputs() {
        String errorMsg = "";
        if(mTables.size()==0){
            errorMsg =  mBaseView.getContext().getResources().getString(R.string.no_tables);
        } else if(mSelectedTableName.getText().toString().equals(mBaseView.getContext().getResources().getString(R.string.select_table))){
            errorMsg =  mBaseView.getContext().getResources().getString(R.string.table_error);
        } else if(mBuzzGenieComment.getText().toString().trim().replaceAll(" ","").equals("")){
            errorMsg =  mBaseView.getContext().getResources().getString(R.string.comments_error);
        }
        if(!errorMsg.equals("")){
            Toast.makeText(mBaseView.getContext(),errorMsg,Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * With one outlet for the 0x80 mask the outlet picker is disabled and its arrow hidden; with
     * more it is re-enabled, so the state follows each call.
     */
    private void checkForSingleOutlet(FenviZaJSONParser.B2CconfigResults b2cCategoryResult) {
        if(FenviZaUtility.checkIfSingleOutlet(b2cCategoryResult,0x80)){
            mSelectRestaurantLayout.setEnabled(false);
            mSelectRestaurantLayout.setFocusable(false);
            mNavigationIndicatorArrow.setVisibility(View.GONE);
        } else {
            mSelectRestaurantLayout.setEnabled(true);
            mSelectRestaurantLayout.setFocusable(true);
            mNavigationIndicatorArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the thank-you panel and hides the form, button, list and progress bar; the progress
     * layout itself keeps its visibility.
     */
    public void displayNotifiedMsg() {
        ((ScrollView) (mBuzzGenieInputLayout.getParent())).setVisibility(View.GONE);
        mBuzzGenieButton.setVisibility(View.GONE);
        mBuzzGenieThankYouLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * When the table list is open, back closes it and returns to the form; otherwise it leaves for
     * the home screen.
     */
    public void handleBackPress() {
        if(mListView.getVisibility()==View.VISIBLE){
            mBuzzGenieThankYouLayout.setVisibility(View.GONE);
            mProgressBarLayout.setVisibility(View.GONE);
            ((ScrollView) (mBuzzGenieInputLayout.getParent())).setVisibility(View.VISIBLE);
            animateFadeOut(mListView);
            mListView.setVisibility(View.GONE);
            mBuzzGenieButton.setVisibility(View.VISIBLE);
            ((AppCompatActivity) mBaseView.getContext()).getSupportActionBar().setTitle(mBaseView.getContext().getResources().getString(R.string.buzz_genie));
        } else {
            gotoHomeScreenFragment();
        }
    }

    /**
     * Choosing an outlet resets the table label to the placeholder, since a table from the
     * previous outlet no longer applies; a table name leaves the outlet label untouched.
     */
    public void setSelectedRestaurantOrTableName(String name, boolean isRestaurant) {
        if(isRestaurant){
            mSelectedRestaurantName.setText(name);
            mSelectedTableName.setText(mBaseView.getContext().getResources().getString(R.string.select_table));
        } else {
            mSelectedTableName.setText(name);
        }
    }

    /**
     * Whatever arrives, the form and send button are shown again and the loading state ends. The
     * list is kept by reference, and an empty one clears the fetched flag and shows the no_tables
     * toast.
     */
    public void setTablesData(ArrayList<String> tables) {
        ((ScrollView) (mBuzzGenieInputLayout.getParent())).setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mBuzzGenieThankYouLayout.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.GONE);
        mBuzzGenieButton.setVisibility(View.VISIBLE);
        mTables = tables;
        if(mTables.size()==0) {
            FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.IS_TABLE_LIST_FETCHED,false);
            Toast.makeText(mBaseView.getContext(),mBaseView.getContext().getResources().getString(R.string.no_tables),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns to the form with the progress layout hidden; the progress bar is made visible and
     * its text hidden inside that hidden layout, and the message argument is not shown.
     */
    public void setNetworkErrorMessage(String networkErrorMsg) {
        mBuzzGenieButton.setVisibility(View.VISIBLE);
        ((ScrollView) (mBuzzGenieInputLayout.getParent())).setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mBuzzGenieThankYouLayout.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressText.setVisibility(View.GONE);
    }

    /**
     * Re-reads the chosen outlet and keeps this screen only when its tab value has the 0x80 bit: a
     * value of 0x81 gives 0x81 & 0x80 = 0x80 and stays, 0x01 gives 0 and leaves for home. Staying
     * refreshes the label, refetches tables and updates the picker state.
     */
    public void setSelectedRestaurant() {
        if (FenviZaApplication.placeSpinner != -1) {
            FenviZaJSONParser.B2CconfigResults myResult = FenviZaApplication.getInstance().getB2cCategoryResult();
            if (myResult != null && myResult.restNames != null) {
                // Stay on this screen only if the selected outlet has the 0x80 tab flag set
                if((myResult.tabs.get(FenviZaApplication.placeSpinner) & 0x80) == 0x80) {
                    setSelectedRestaurantOrTableName(myResult.restNames.get(FenviZaApplication.placeSpinner)+", " +
                            myResult.cities.get(FenviZaApplication.placeSpinner), true);
                    mIBuzzWaiterController.getDataFromServer();
                    checkForSingleOutlet(myResult);
                } else {
                    gotoHomeScreenFragment();
                }
            }
        }
        // This runs whatever the outlet check decided, so an open table list is closed back to the
        // form here as well.
        if(mListView.getVisibility()==View.VISIBLE){
            mBuzzGenieThankYouLayout.setVisibility(View.GONE);
            mProgressBarLayout.setVisibility(View.GONE);
            ((ScrollView) (mBuzzGenieInputLayout.getParent())).setVisibility(View.VISIBLE);
            animateFadeOut(mListView);
            mListView.setVisibility(View.GONE);
            mBuzzGenieButton.setVisibility(View.VISIBLE);
            ((AppCompatActivity) mBaseView.getContext()).getSupportActionBar().setTitle(mBaseView.getContext().getResources().getString(R.string.buzz_genie));
        }
    }

    /**
     * Both animation helpers load a resource, force its duration to 200 ms and start it on the
     * view; callers hide the view right after.
     */
    private void animateFadeOut(View v){
        Animation animation = AnimationUtils.loadAnimation(mBaseView.getContext(), R.anim.face_out);
        animation.setDuration(200);
        v.setAnimation(animation);
        v.animate();
        animation.start();
    }

    /**
     * Same steps as animateFadeOut, with the slide_in_left resource.
     */
    private void animateSlideLeft(View v){
        Animation animation = AnimationUtils.loadAnimation(mBaseView.getContext(), R.anim.slide_in_left);
        animation.setDuration(200);
        v.setAnimation(animation);
        v.animate();
        animation.start();
    }
}
