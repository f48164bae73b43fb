/*
 * Splits a successful orders response into current and previous orders and hands both lists to the
 * controller.
 */
package com.fenviza.inrestoc.order.controller;

import com.android.volley.Response;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.order.view.Order;

import java.util.ArrayList;

import org.json.JSONArray;

public class OrderResponseListener implements Response.Listener<JSONArray> {
    IOrdersController controller;

    public OrderResponseListener(IOrdersController iOrdersController) {
        controller = iOrdersController;
    }

    public void onResponse(JSONArray response) {
        ArrayList<Order> orders = FenviZaJSONParser.parserOrderResponse(response);
        ArrayList<Order> currentOrders = new ArrayList<>();
        ArrayList<Order> previousOrders = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++) {
            // Status 0 or 1 counts as current. Every other status, including unknown ones, goes to
            // previous. Each list keeps the order of the parsed response.
            if (orders.get(i).getStatus() == 0 || orders.get(i).getStatus() == 1) {
                currentOrders.add(orders.get(i));
            } else {
                previousOrders.add(orders.get(i));
            }
        }
        this.controller.updateOrderList(currentOrders, previousOrders);
    }
}
