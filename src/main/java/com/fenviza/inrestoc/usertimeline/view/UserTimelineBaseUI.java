/*
 * Binds the user timeline screen's views to a controller: a swipe refresh clears and disables the
 * three filter buttons, then asks the controller to fetch data; results come back through the
 * Observer callback as Android Messages. A success message counts visits, fills the list and
 * re-enables the filters; a failure message shows its text or, for a session error, returns to
 * login. Filter clicks toggle a button's activated state and hand all three flags to the
 * controller. The host view's context must be a HomeScreenActivity wherever it is cast.
 */
package com.fenviza.inrestoc.usertimeline.view;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.ThemeUtils;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.usertimeline.controller.IUserTimelineController;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;
import com.fenviza.inrestoc.util.IntentTools;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class UserTimelineBaseUI implements SwipeRefreshLayout.OnRefreshListener, Observer, View.OnClickListener {

    private SwipeRefreshLayout mUserTimelineRefreshLayout;
    private RecyclerView mUserTimelineListview;
    private UserTimelineAdapter mUserTimelineAdapter;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private LinearLayout mProgressBarLayout;
    private LinearLayout mInputLayout;
    private TextView mTotalVisits;
    private TextView mAppVisits;
    private Button mRsrvFilterButton;
    private Button mWalkinFilterButton;
    private Button mFbFilterButton;
    private IUserTimelineController mIUserTimelineController;
    private View mBaseView;
    private ThemeUtils mTheme;

    /**
     * initUI must run before initializeListeners, because the listeners are attached to views that
     * initUI looks up.
     */
    public UserTimelineBaseUI(IUserTimelineController userTimelineController, View view) {
        mBaseView = view;
        this.mIUserTimelineController = userTimelineController;
        initUI();
        initializeListeners();
    }

    /**
     * The adapter starts with an empty list so the RecyclerView has something to draw before any
     * data arrives.
     */
    private void initUI() {
        mProgressBarLayout = (LinearLayout) mBaseView.findViewById(R.id.progress_bar_layout);
        mInputLayout = (LinearLayout) mBaseView.findViewById(R.id.timeline_input_layout);
        mUserTimelineRefreshLayout = (SwipeRefreshLayout) mBaseView.findViewById(R.id.user_timeline_refresh_layout);
        mUserTimelineListview = (RecyclerView) mBaseView.findViewById(R.id.user_timeline_list);
        mProgressText = (TextView) mBaseView.findViewById(R.id.timeline_progress_text);
        mTotalVisits = (TextView) mBaseView.findViewById(R.id.total_visits);
        mAppVisits = (TextView) mBaseView.findViewById(R.id.app_visits);
        mProgressBar = (ProgressBar) mBaseView.findViewById(R.id.timeline_progress_bar);
        mRsrvFilterButton = (Button) mBaseView.findViewById(R.id.rsrv_button_filter);
        mWalkinFilterButton = (Button) mBaseView.findViewById(R.id.walkin_button_filter);
        mFbFilterButton = (Button) mBaseView.findViewById(R.id.fb_button_filter);

        mUserTimelineAdapter = new UserTimelineAdapter(mBaseView.getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mBaseView.getContext());
        mUserTimelineListview.setLayoutManager(linearLayoutManager);

        mUserTimelineRefreshLayout.setNestedScrollingEnabled(false);
        mUserTimelineListview.setNestedScrollingEnabled(false);
        mUserTimelineListview.setHasFixedSize(false);
        mUserTimelineListview.setAdapter(mUserTimelineAdapter);
        mUserTimelineAdapter.setItems(new ArrayList<Object>());
        initFilterButtons();
    }

    /**
     * Each button gets a rounded background (5 dp corners) and pressed-state text colors in its
     * own color; all three start disabled until a successful load re-enables them.
     */
    private void initFilterButtons() {
        mTheme = new ThemeUtils(mBaseView.getContext());
        mRsrvFilterButton.setBackgroundDrawable(mTheme.getStateListDrawableForMediumRoundedRectangle(
                mRsrvFilterButton, Utils.dpToPx(mBaseView.getResources(), 5), mBaseView.getResources().getColor(R.color.rsrv_color)));
        mRsrvFilterButton.setTextColor(mTheme.getTextPressedStatesList(mRsrvFilterButton, mBaseView.getResources().getColor(R.color.rsrv_color)));

        mWalkinFilterButton.setBackgroundDrawable(mTheme.getStateListDrawableForMediumRoundedRectangle(
                mWalkinFilterButton, Utils.dpToPx(mBaseView.getResources(), 5), mBaseView.getResources().getColor(R.color.walk_in_color)));
        mWalkinFilterButton.setTextColor(mTheme.getTextPressedStatesList(mWalkinFilterButton, mBaseView.getResources().getColor(R.color.walk_in_color)));

        mFbFilterButton.setBackgroundDrawable(mTheme.getStateListDrawableForMediumRoundedRectangle(
                mFbFilterButton, Utils.dpToPx(mBaseView.getResources(), 5), mBaseView.getResources().getColor(R.color.fb_color)));
        mFbFilterButton.setTextColor(mTheme.getTextPressedStatesList(mFbFilterButton, mBaseView.getResources().getColor(R.color.fb_color)));
        setFilterButtonsEnabling(false);
    }

    private void setFilterButtonsEnabling(boolean isEnabled) {
        mRsrvFilterButton.setEnabled(isEnabled);
        mWalkinFilterButton.setEnabled(isEnabled);
        mFbFilterButton.setEnabled(isEnabled);
    }

    private void initializeListeners() {
        mRsrvFilterButton.setOnClickListener(this);
        mWalkinFilterButton.setOnClickListener(this);
        mFbFilterButton.setOnClickListener(this);
        mUserTimelineRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * The adapter is cleared after the request is made, so old rows vanish while the new data
     * loads.
     */
    private void fetchTimelineDataFromServer() {
        mInputLayout.setVisibility(View.VISIBLE);
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressText.setVisibility(View.VISIBLE);
        mProgressText.setText(mBaseView.getContext().getResources().getString(R.string.fetching_timeline_data));
        mIUserTimelineController.getDataFromServer();
        mUserTimelineAdapter.setItems(new ArrayList<Object>());
    }

    /**
     * Unlike a success, the progress text stays visible with the message in place of the spinner,
     * and the same message is also shown in a Snackbar on the activity's content view.
     */
    private void dismissProgressBar(String message) {
        mInputLayout.setVisibility(View.VISIBLE);
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mProgressText.setVisibility(View.VISIBLE);
        mProgressText.setText(message);
        Snackbar.make(((HomeScreenActivity) mBaseView.getContext())
                .findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // A click on any other view id changes no flag but still reaches the filterData call below
        // with the current flags.
        switch (v.getId()) {
            case R.id.rsrv_button_filter:
                mRsrvFilterButton.setActivated(!mRsrvFilterButton.isActivated());
                break;
            case R.id.walkin_button_filter:
                mWalkinFilterButton.setActivated(!mWalkinFilterButton.isActivated());
                break;
            case R.id.fb_button_filter:
                mFbFilterButton.setActivated(!mFbFilterButton.isActivated());
                break;
        }
        // The controller receives the combined state of all three buttons, not just the one
        // clicked, so toggling one filter never resets the others.
        mIUserTimelineController.filterData(mRsrvFilterButton.isActivated(),
                mWalkinFilterButton.isActivated(), mFbFilterButton.isActivated());
    }

    @Override
    public void onRefresh() {
        // Filters are switched off and cleared before fetching, so no stale selection is applied
        // to the fresh data; they come back only on a 5500 message.
        setFilterButtonsEnabling(false);
        mUserTimelineRefreshLayout.setRefreshing(true);
        mRsrvFilterButton.setActivated(false);
        mWalkinFilterButton.setActivated(false);
        mFbFilterButton.setActivated(false);
        fetchTimelineDataFromServer();
    }

    @Override
    public void update(Observable observable, Object data) {
        int totalAppVisits = 0;
        int totalVisits = 0;
        // The refresh spinner stops for every message, including codes not handled below.
        mUserTimelineRefreshLayout.setRefreshing(false);
        Message message = (Message) data;
        switch (message.what) {
            // For 5500, obj must be an ArrayList; only UserTimeline entries of type 0 or 1 are
            // counted, but the whole list, including other objects, goes to the adapter. Example:
            // entries (type 0, status 2, source 3), (type 1, status 2, source 5) and (type 0,
            // status 1, source 7) give Total Visits: 2 and App Visits: 1.
            case 5500:
                ArrayList list = (ArrayList) message.obj;
                for (int i = 0; i < list.size(); i++) {
                    Object object = list.get(i);
                    if (object instanceof UserTimeline) {
                        UserTimeline timeline = (UserTimeline) object;
                        if(timeline.getType()== 0 || timeline.getType()== 1) {
                            if (timeline.getStatus() == 2) {
                                totalVisits++;    // Status = 2 Served Orders -> Total Visits
                                if (timeline.getSource() == 3
                                        || timeline.getSource() == 7)
                                    totalAppVisits++; // Source 3 or 7 Served Orders -> App Visits
                            }
                        }
                    }
                }
                mTotalVisits.setText("Total Visits: " + totalVisits);
                mAppVisits.setText("App Visits: " + totalAppVisits);

                setFilterButtonsEnabling(true);
                mInputLayout.setVisibility(View.VISIBLE);
                mProgressBarLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mProgressText.setVisibility(View.GONE);
                mUserTimelineAdapter.setItems(list);
                break;

            // For 5501, obj is compared with the session-invalid string; a match opens the login
            // screen and finishes the home activity, and any other text is shown through
            // dismissProgressBar.
            case 5501:
                if (message.obj
                        .equals(mBaseView.getContext().getResources().getString(R.string.session_invalid_error))) {
                    IntentTools.startLoginScreen(mBaseView.getContext());
                    ((HomeScreenActivity) mBaseView.getContext()).finish();
                } else
                    dismissProgressBar((String) message.obj);
                break;
        }
    }
}
