package com.fenviza.inrestoc.futurereservation.view;

import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.futurereservation.controller.IFutureReservationController;
import com.fenviza.inrestoc.futurereservation.data.FutureReservationItem;
import com.fenviza.inrestoc.futurereservation.model.IFutureReservationUpdateIdentifier;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Binds the My reservations screen (fragment_future_reservation) to the controller. It is the
 * Observer that receives the controller's results as android.os.Message objects: the sorted list,
 * an error text, a cancel in progress and a cancel result (after which the list is fetched again).
 */
public class FutureReservationBaseUI implements Observer {

    private RecyclerView mListView;
    private FutureReservationAdapter mAdapter;
    private LinearLayout mProgressLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private IFutureReservationController mIFutureReservationController;
    private View mBaseView;

    /**
     * The view must contain every id looked up in initUI; its context is the HomeScreenActivity
     * the adapter needs. The controller fetches the list in its onCreate.
     */
    public FutureReservationBaseUI(IFutureReservationController controller, View view) {
        mBaseView = view;
        mIFutureReservationController = controller;
        initUI();
    }

    private void initUI() {
        mListView = (RecyclerView) mBaseView.findViewById(R.id.future_rsrv_list);
        mProgressLayout = (LinearLayout) mBaseView.findViewById(R.id.future_rsrv_progress_layout);
        mProgressBar = (ProgressBar) mBaseView.findViewById(R.id.future_rsrv_progress_bar);
        mProgressText = (TextView) mBaseView.findViewById(R.id.future_rsrv_progress_text);

        mAdapter = new FutureReservationAdapter(mBaseView.getContext(), mIFutureReservationController);
        mListView.setLayoutManager(new LinearLayoutManager(mBaseView.getContext()));
        mListView.setAdapter(mAdapter);
        // The adapter needs a list before it is asked for its count.
        mAdapter.setItems(new ArrayList<FutureReservationItem>());
        showProgress(mBaseView.getResources().getString(R.string.rsrv_fetching));
    }

    private void showProgress(String text) {
        mListView.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressText.setText(text);
    }

    /**
     * A message shown instead of the list.
     */
    private void showMessage(String text) {
        mListView.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mProgressText.setText(text);
    }

    private void fetchDataFromServer() {
        mAdapter.setItems(new ArrayList<FutureReservationItem>());
        showProgress(mBaseView.getResources().getString(R.string.rsrv_fetching));
        mIFutureReservationController.getDataFromServer();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void update(Observable observable, Object data) {
        Message message = (Message) data;
        switch (message.what) {
            case IFutureReservationUpdateIdentifier.DATA:
                mAdapter.setItems((ArrayList<FutureReservationItem>) message.obj);
                mProgressLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                break;

            case IFutureReservationUpdateIdentifier.ERROR:
                // The error listener has already sent an expired session to the login screen.
                mAdapter.setItems(new ArrayList<FutureReservationItem>());
                showMessage(message.obj != null ? (String) message.obj
                        : mBaseView.getResources().getString(R.string.could_not_connect));
                break;

            case IFutureReservationUpdateIdentifier.CANCEL_IN_PROGRESS:
                showProgress((String) message.obj);
                break;

            case IFutureReservationUpdateIdentifier.CANCEL_RESULT:
                Toast.makeText(mBaseView.getContext(), (String) message.obj, Toast.LENGTH_SHORT).show();
                fetchDataFromServer();
                break;
        }
    }

    /**
     * The outlet changed: the controller fetches for the current FenviZaConstant.RestaurantID.
     */
    public void setSpinnerSelection() {
        fetchDataFromServer();
    }

    /**
     * The outlet configuration changed: fetch again, as for a new outlet.
     */
    public void updateB2CList() {
        fetchDataFromServer();
    }
}
