/*
 * Success handler for the buzz request: any JSON response, whatever its content, makes the
 * controller show its thank-you or notified message.
 */
package com.fenviza.inrestoc.buzzmanager.controller;

import android.app.Activity;

import com.android.volley.Response;

import org.json.JSONObject;

public class BuzzWaiterResponseListener implements Response.Listener<JSONObject> {
	
	IBuzzWaiterController controller;
    public BuzzWaiterResponseListener(Activity activity,BuzzWaiterController mainController){
    	controller = mainController;
    }

	@Override
	public void onResponse(JSONObject response) {
		controller.displayThankyouMsg();
	}

}
