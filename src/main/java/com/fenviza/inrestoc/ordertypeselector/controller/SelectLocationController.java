/*
 * Holds the outlets, with their cities and delivery localities, fetched from the public localities
 * endpoint, and answers the location picker's questions from that list. onCreate must run first,
 * because it creates mCities. getDataFromServer clears mCities and sends an array request, which
 * CityResponseListener and CityErrorListener handle. On success the listener calls setData, which
 * appends the entries and hands them to the UI after a delay, and then setDataFetched(true), after
 * which onCreate no longer refetches. The parse and lookup methods read mCities to build
 * deduplicated city, locality and outlet lists, find a restaurant id and store delivery pricing in
 * shared preferences.
 */
package com.fenviza.inrestoc.ordertypeselector.controller;

import android.os.Handler;
import android.util.Log;

import com.google.android.material.snackbar.Snackbar;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.network.FenviZaJsonArrayRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.ordertypeselector.view.CityList;
import com.fenviza.inrestoc.ordertypeselector.view.ISelectLocationUI;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class SelectLocationController implements ISelectLocationController {

    /**
     * This becomes true only through setDataFetched after a non-null response. While it is true,
     * onCreate skips the request and keeps the earlier list.
     */
    public boolean isDatafetched = false;
    private ArrayList<CityList> mCities;
    private HomeScreenActivity mActivity;
    public String cityName;
    ISelectLocationUI ui;

    public SelectLocationController(HomeScreenActivity activity, ISelectLocationUI ui) {
        this.mActivity = activity;
        this.ui = ui;
    }

    @Override
    public void checkForMDAAndDC(String restName){
        ArrayList<String> al =new ArrayList<>();
        if(mCities!=null){
            for(int i = 0; i < mCities.size();i++) {
                ArrayList<String> localities = mCities.get(i).deliveryAddresses;
                for(int j=0;j<localities.size();j++){
                    if(localities.get(j).equals(restName)) {
                        DecimalFormat df = new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT);
                        if(mCities.get(i).mdaCheck){
                            FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.MDA_COST, df.format(mCities.get(i).deliveryGroups.get(j).mda));
                            FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.MDA_CHECK,true);
                        } else {
                            FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.MDA_COST, null);
                            FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.MDA_CHECK,false);
                        }
                        if(mCities.get(i).dcCheck){
                            FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE, df.format(mCities.get(i).deliveryGroups.get(j).dCharge));
                            FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.DELIVERY_THRESHOLD, df.format(mCities.get(i).deliveryGroups.get(j).dThreshold));
                            FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.DC_CHECK,true);
                        } else {
                            FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE, null);
                            FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.DELIVERY_THRESHOLD, null);
                            FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.DC_CHECK,false);
                        }
                        // The break leaves only the inner loop, so later outlets are still
                        // scanned. If outlets A and B both list the locality, B's values overwrite
                        // A's.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public String getCityTitle() {
        return cityName;
    }

    @Override
    public void getDataFromServer() {
        // Clearing first stops setData's addAll from adding a second copy of the list. mCities
        // must already exist, which onCreate ensures.
        mCities.clear();
        Log.e("Jordan", "getCityDataFromServer: ");
        String restID = FenviZaConstant.RestaurantID;
        String url = FenviZaConstant.serverURL+"/public/widgets/onlineOrdering/getLocalities/"+restID;
        FenviZaJsonArrayRequest request = new FenviZaJsonArrayRequest(url,null,new CityResponseListener(mActivity,this),new CityErrorListener(mActivity,this));
        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(request);
    }

    @Override
    public String getRestaurantId(String restName) {
        String restId = null;
        if(mCities!=null){
            for(int i = 0; i < mCities.size();i++) {
                if(mCities.get(i).restName != null && mCities.get(i).restName.equals(restName)) {
                    restId = mCities.get(i).restId;
                }
            }
        }
        return restId;
    }

    @Override
    public boolean isServerDataFetched() {
        return isDatafetched;
    }

    @Override
    public void onCreate() {
        // An empty list is created only when none exists yet. When isDatafetched is already true,
        // no request follows and the earlier list is kept.
        if(mCities == null) {
            mCities = new ArrayList<>();
        }
        if(!isServerDataFetched()){
            getDataFromServer();
        }
    }

    @Override
    public ArrayList<String> parseCities(List<CityList> cities) {
        // Reads the given list, not mCities, skips null cities and drops duplicates through a
        // LinkedHashSet that keeps first-seen order, so Pune, Goa, Pune becomes Pune, Goa. Empty
        // input returns an empty list with no placeholder.
        ArrayList<String> cityList =new ArrayList<>();
        LinkedHashSet<String> hashSet = new LinkedHashSet<>();
        for(int i = 0; i < cities.size();i++) {
            if(cities.get(i).restCity!=null) {
                cityList.add(cities.get(i).restCity);
            }
        }
        hashSet.addAll(cityList);
        cityList.clear();
        cityList.addAll(hashSet);
        return cityList;
    }

    @Override
    public ArrayList<String> parseDeliveryOutlets(String city, String locality) {
        ArrayList<String> restNames =new ArrayList<>();
        LinkedHashSet<String> hashSet = new LinkedHashSet<>();
        int count=0;
        if(mCities!=null){
            for(int i = 0; i < mCities.size();i++) {
                if(mCities.get(i).deliveryAddresses!=null) {
                    for(int j = 0; j< mCities.get(i).deliveryAddresses.size();j++) {
                        if (locality == null) {
                            if (mCities.get(i).restCity.equals(city)) {
                                count++;
                                if(mCities.get(i).restName!=null) {
                                    restNames.add(mCities.get(i).restName);
                                }
                            }
                        } else {
                            if (mCities.get(i).restCity.equals(city) && mCities.get(i).deliveryAddresses.get(j).equals(locality)) {
                                count++;
                                if (mCities.get(i).restName != null) {
                                    restNames.add(mCities.get(i).restName);
                                }
                            }
                        }
                    }
                }
            }
        }
        // count also rises for matches whose restName is null, so the no-outlets placeholder
        // appears only when nothing matched. If every match has a null name, the result is an
        // empty list.
        if(count==0){
            restNames.add(mActivity.getResources().getString(R.string.no_delivery_outlets));
        }
        hashSet.addAll(restNames);
        restNames.clear();
        restNames.addAll(hashSet);
        return restNames;
    }

    @Override
    public ArrayList<String> parseLocalities(String city) {
        ArrayList<String> localities =new ArrayList<>();
        LinkedHashSet<String> hashSet = new LinkedHashSet<>();
        int count=0;
        if(mCities!=null){
            for(int i = 0; i < mCities.size();i++) {
                if(mCities.get(i).restCity.equals(city)) {
                    if(mCities.get(i).deliveryAddresses!=null) {
                        for (int j = 0; j < mCities.get(i).deliveryAddresses.size(); j++) {
                            if(mCities.get(i).deliveryAddresses.get(j) == null) continue;
                            if (mCities.get(i).deliveryAddresses.get(j).equals("")) continue;
                            localities.add(mCities.get(i).deliveryAddresses.get(j));
                            count++;
                        }
                    } else {
                        // A matching city without deliveryAddresses is skipped and later cities are
                        // still scanned. The placeholder is added below only when nothing was counted.
                        continue;
                    }
                }
            }
        }
        if(count==0){
            localities.add(mActivity.getResources().getString(R.string.no_localities));
        }
        hashSet.addAll(localities);
        localities.clear();
        localities.addAll(hashSet);
        return localities;
    }
    @Override
    public void setCityTitle(String cityName) {
        this.cityName = cityName;
    }

    @Override
    public void setData(final ArrayList<CityList> cities) {
        // A non-empty response is appended and shown 1000 ms later on the calling thread's looper.
        // A null or empty response shows the empty message only when mCities holds nothing;
        // otherwise it just closes the progress bar.
        if(cities != null && cities.size() != 0){
            mCities.addAll(cities);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ui.setDataToListView(mCities);
                }
            }, 1000);
        } else {
            if(mCities.size() == 0 ) {
                ui.showEmptyMessage();
            } else {
                ui.dismissProgressbar();
            }
        }
    }

    @Override
    public void setDataFetched(boolean value) {
        this.isDatafetched = value;
    }

    @Override
    public void setNetworkErrorMessafe() {
        // Both listeners come here: CityResponseListener when offline, and CityErrorListener on a
        // connection failure. It closes the progress bar and shows a short could-not-connect
        // snackbar.
        ui.dismissProgressbar();
        Snackbar.make(mActivity.findViewById(android.R.id.content),R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
    }
}
