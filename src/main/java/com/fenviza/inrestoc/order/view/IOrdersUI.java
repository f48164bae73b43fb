package com.fenviza.inrestoc.order.view;

import android.view.View;

import com.fenviza.inrestoc.fragments.OrdersFragment;
import com.fenviza.inrestoc.order.controller.IOrdersController;

import java.util.ArrayList;

/**
 * View side of the orders screen, paired with IOrdersController through attachController.
 */
public interface IOrdersUI {

    void attachController(IOrdersController controller);

    void onCreate(View baseView, OrdersFragment fragment);

    void dismiss();

    void updateOrderList(ArrayList<Order> currentOrders, ArrayList<Order> previousOrders);
}
