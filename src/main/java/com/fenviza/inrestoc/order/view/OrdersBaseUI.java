/*
 * Drives the orders screen: a current-orders and a previous-orders RecyclerView, each with its own
 * OrderAdapter, plus pull-to-refresh and a progress dialog. onCreate stores the view and fragment,
 * builds the widgets, wires the refresh listener and starts a fetch. fetchOrders shows the dialog
 * and later asks the attached controller for server data. The answer arrives through
 * updateOrderList, which attaches the adapters, fills or hides each list, reveals the orders
 * container and closes the dialog.
 */
package com.fenviza.inrestoc.order.view;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.OrdersFragment;
import com.fenviza.inrestoc.order.controller.IOrdersController;

import java.util.ArrayList;

public class OrdersBaseUI implements IOrdersUI {

    private View mBaseView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mCurrentOrdersList, mPreviousOrdersList;
    private OrderAdapter mCurrentOrderAdapter,mPreviousOrderAdapter;
    private ProgressDialog pLoading;
    private IOrdersController mIOrdersController;
    private OrdersFragment mOrdersFragment;

    /**
     * Both adapters start on one shared empty list and are not attached to their RecyclerViews
     * here; updateOrderList attaches them and gives each its own list through setItems. The
     * adapters get the controller held at this moment, so attachController must run before
     * onCreate.
     */
    private void initUI() {
        mCurrentOrdersList = mBaseView.findViewById(R.id.rv_order);
        mPreviousOrdersList = mBaseView.findViewById(R.id.rv_prev_order);
        pLoading = new ProgressDialog(mBaseView.getContext());
        pLoading.setMessage(mBaseView.getContext().getResources().getString(R.string.fetch_orders));
        // Touching outside does not close the dialog; it stays open until dismiss runs after
        // results arrive.
        pLoading.setCanceledOnTouchOutside(false);
        mCurrentOrdersList.setNestedScrollingEnabled(false);
        mPreviousOrdersList.setNestedScrollingEnabled(false);
        mSwipeRefreshLayout = mBaseView.findViewById(R.id.order_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(
                Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        // create a layout manager to assign a layout to the RecycleView
        LinearLayoutManager currentOrdersManager = new LinearLayoutManager(mOrdersFragment.getActivity());
        LinearLayoutManager previousOrdersManager = new LinearLayoutManager(mOrdersFragment.getActivity());
        // assign the layout manager
        mCurrentOrdersList.setLayoutManager(currentOrdersManager);
        mPreviousOrdersList.setLayoutManager(previousOrdersManager);
        // create the adapters, both starting from the same empty list
        ArrayList<Order> itemList = new ArrayList<>();
        mCurrentOrderAdapter = new OrderAdapter(itemList,mOrdersFragment,mIOrdersController);
        mPreviousOrderAdapter = new OrderAdapter(itemList,mOrdersFragment,mIOrdersController);
    }

    private void initializeListerner() {
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull-to-refresh repeats the delayed fetch and shows the dialog again;
                        // updateOrderList then stops the refresh spinner.
                        fetchOrders();
                    }
                }
        );
    }

    @Override
    public void attachController     (IOrdersController controller) {
        mIOrdersController = controller;
    }

    @Override
    public void dismiss() {
        // The isShowing guard lets updateOrderList call this once for each list without dismissing
        // an already closed dialog.
        if(pLoading.isShowing()) {
            pLoading.dismiss();
        }
    }

    @Override
    public void onCreate(View baseView, OrdersFragment fragment) {
        mBaseView = baseView;
        mOrdersFragment = fragment;
        initUI();
        initializeListerner();
        fetchOrders();
    }

    @Override
    public void updateOrderList(ArrayList<Order> currentOrders, ArrayList<Order> previousOrders) {
        // A null or empty list hides its RecyclerView and shows the matching no-orders view, and
        // that adapter keeps the items it had before.
        mSwipeRefreshLayout.setRefreshing(false);
        mCurrentOrdersList.setAdapter(mCurrentOrderAdapter);
        mPreviousOrdersList.setAdapter(mPreviousOrderAdapter);
        mBaseView.findViewById(R.id.ordersView).setVisibility(View.VISIBLE);
        if(currentOrders != null && currentOrders.size() > 0) {
            mCurrentOrderAdapter.setItems(currentOrders);
            mCurrentOrderAdapter.notifyDataSetChanged();
            mBaseView.findViewById(R.id.rv_order).setVisibility(View.VISIBLE);
            mBaseView.findViewById(R.id.no_curr_orders).setVisibility(View.GONE);
            dismiss();
        } else {
            dismiss();
            mBaseView.findViewById(R.id.rv_order).setVisibility(View.GONE);
            mBaseView.findViewById(R.id.no_curr_orders).setVisibility(View.VISIBLE);
        }
        if (previousOrders != null && previousOrders.size() > 0) {
            mPreviousOrderAdapter.setItems(previousOrders);
            mPreviousOrderAdapter.notifyDataSetChanged();
            mBaseView.findViewById(R.id.rv_prev_order).setVisibility(View.VISIBLE);
            mBaseView.findViewById(R.id.no_prev_orders).setVisibility(View.GONE);
            dismiss();
        } else {
            dismiss();
            mBaseView.findViewById(R.id.rv_prev_order).setVisibility(View.GONE);
            mBaseView.findViewById(R.id.no_prev_orders).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog appears at once, but the controller's request starts 2500 ms later on the calling
     * thread's looper, to which the no-argument Handler binds. Each call posts its own request.
     */
    void fetchOrders() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mIOrdersController.getDataFromServer();
            }
        }, 2500);
        pLoading.show();
    }
}
