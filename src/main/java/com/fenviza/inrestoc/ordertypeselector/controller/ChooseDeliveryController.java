/*
 * Loads the restaurant configuration for the delivery-type screen and passes the outcome to its
 * UI. onCreate sends a JSON object request, and RestroConfigListener and MenuErrorListener handle
 * its success and error. setData and setNetworkErrorMessafe turn those two outcomes into UI calls.
 */
package com.fenviza.inrestoc.ordertypeselector.controller;

import com.google.android.material.snackbar.Snackbar;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.menu.controller.MenuErrorListener;
import com.fenviza.inrestoc.menu.controller.RestroConfigListener;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.ordertypeselector.view.IChooseDeliveryUI;

public class ChooseDeliveryController implements IChooseDeliveryController {

    private HomeScreenActivity mActivity;
    IChooseDeliveryUI ui;

    public ChooseDeliveryController(HomeScreenActivity activity, IChooseDeliveryUI ui) {
        this.mActivity = activity;
        this.ui = ui;
    }

    public void getRestroConfig(){
        // The query names the configured restaurant and adds isApp=1. The request goes onto the
        // shared manager obtained from the activity.
        String restroConfigURL = FenviZaConstant.serverURL + "/client/getRestroConfig?restId=" + FenviZaConstant.RestaurantID +"&isApp=1";
        FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(restroConfigURL , null, new RestroConfigListener(mActivity,this),new MenuErrorListener(mActivity));
        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(request);
    }

    @Override
    public void onCreate() {
        getRestroConfig();
    }

    @Override
    public void setData() {
        // The delivery details update first, and the progress bar closes after that.
        ui.updateDeliveryTypeDetails();
        ui.dismissProgressbar();
    }

    @Override
    public void setNetworkErrorMessafe() {
        ui.dismissProgressbar();
        Snackbar.make(mActivity.findViewById(android.R.id.content),R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
    }
}
