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

    /**
     * Orders with status 0 or 1 go to the first list and all other statuses to the second. Each
     * list keeps response order, and both are passed even when empty.
     */
    public void onResponse(JSONArray jSONArray) {
        ArrayList<Order> parserOrderResponse = FenviZaJSONParser.parserOrderResponse(jSONArray);
        ArrayList<Order> arrayList = new ArrayList<>();
        ArrayList<Order> arrayList2 = new ArrayList<>();
        for (int i = 0; i < parserOrderResponse.size(); i++) {
            if (parserOrderResponse.get(i).getStatus() == 0 || parserOrderResponse.get(i).getStatus() == 1) {
                arrayList.add(parserOrderResponse.get(i));
            } else {
                arrayList2.add(parserOrderResponse.get(i));
            }
        }
        this.controller.updateOrderList(arrayList, arrayList2);
    }
}
