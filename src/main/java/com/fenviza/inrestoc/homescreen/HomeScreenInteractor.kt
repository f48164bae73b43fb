/*
 * Drives the home screen between its fragment, view and router. The builder sets the view first,
 * then onAttach stores the activity and onCreate stores the fragment and saved state; these
 * lateinit fields must be set before onViewCreated or any click handler runs. onViewCreated shows
 * the application's cached configuration at once. While the stored banner flag is set, it also
 * requests banners from the server, saves them into that configuration and refreshes the view when
 * they arrive. Lifecycle calls are forwarded to the view, and clicks become router navigation.
 */
package com.fenviza.inrestoc.homescreen

import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.baseriblet.Interactor
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.common.FenviZaJSONParser
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.fragments.HomeScreenFragment
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager
import com.fenviza.inrestoc.util.IntentTools

import org.json.JSONObject

/**
 * Interactor for the {HomeScreen} interface.
 *
 */
class HomeScreenInteractor(override val router: HomeScreenRouter): Interactor<HomeScreenRouter>(router) {
    /**
     * Held from onCreate until onViewCreated hands it to the view.
     */
    private var mSavedInstanceState: Bundle? = null
    lateinit var mActivity: HomeScreenActivity
    lateinit var mFragment: HomeScreenFragment
    lateinit var mView:HomeScreenView

    private fun getBanners(b2cCategoryResult: FenviZaJSONParser.B2CconfigResults) {
        val url: String = FenviZaConstant.serverURL +
                "/client/getB2cBanners?restId=" + FenviZaConstant.DefaultRestaurantID

        val bannerReq = FenviZaJsonObjectRequest(url,null,
                Response.Listener<JSONObject> { jObject ->
                    val respHeader = jObject.optInt("status")
                    val data: JSONObject? = jObject.optJSONObject("data")
                    // The status is a field of the JSON body, not the HTTP code; optInt yields 0
                    // when it is absent, so such a reply saves nothing.
                    if(respHeader==200){
                        FenviZaJSONParser.saveProcessedConfig(b2cCategoryResult,data)
                        // The view reads the application's config, not the parameter. A home
                        // screen left before the answer has no view to show it in.
                        if (mFragment.isVisible) mView.setAppConfig(FenviZaApplication.getInstance().b2cCategoryResult)
                        // Clearing the flag stops later onViewCreated calls from fetching again;
                        // any failure leaves it set, so the next view creation retries.
                        FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.BANNER_FETCH,false)
                    }
                }, Response.ErrorListener {
                    error ->
                    if(error is AuthFailureError){
                        // Only an auth failure is handled: the user is sent to the login screen
                        // and this activity is finished, while other errors are dropped.
                        Toast.makeText(mActivity,"Please login again", Toast.LENGTH_SHORT).show()
                        IntentTools.startLoginScreen(mActivity)
                        mActivity.finish()
                    }
                })
        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(bannerReq)
    }

    fun collapseFab(): Boolean {
        return mView.collapseFab()
    }

    /**
     * mActivity is set after the view receives the activity; getBanners and the click handlers
     * depend on it.
     */
    fun onAttach(activity: HomeScreenActivity) {
        mView.onAttach(activity)
        mActivity = activity
    }

    fun onCreate(homeScreenFragment: HomeScreenFragment, savedInstanceState: Bundle?) {
        mFragment = homeScreenFragment
        mSavedInstanceState = savedInstanceState
    }

    fun onDestroyView() {
        mView.onDestroyView()
    }

    fun onLowMemory() {
        mView.onLowMemory()
    }

    fun onPause() {
        mView.onPause()
    }

    fun onPlaceOrderClick() {
        // Flags of the selected tab: 0x100 shows the menu, 0x200 shows catering
        val spinnerSelection = FenviZaApplication.getInstance().b2cCategoryResult.tabs[FenviZaApplication.placeSpinner]
        when {
            // The menu flag is checked first, so a tab value carrying both flags, such as 0x300,
            // opens the menu, while a value with neither, such as 0, does nothing.
            spinnerSelection and 0x100 == 0x100 ->
                router.showMenuScreen(mActivity)
            spinnerSelection and 0x200 == 0x200 ->
                router.showCateringScreen(mActivity)
        }
    }

    fun onReserveTableClick() {
        router.showReserveTableScreen(mActivity)
    }

    fun onResume() {
        mView.onResume()
    }

    fun onStop() {
        mView.onStop()
    }

    fun onViewCreated(view: View) {
        mView.onViewCreated(view, mSavedInstanceState)
        val b2cCategoryResult = FenviZaApplication.getInstance().b2cCategoryResult
        // The view is filled with the cached configuration first, so it does not wait on the
        // network.
        mView.setAppConfig(b2cCategoryResult)
        val bannerFetch = FenviZaApplication.getInstance()
                .getSharedPreferenceBoolean(FenviZaConstant.BANNER_FETCH)
        if(bannerFetch){
            getBanners(b2cCategoryResult)
        }
    }

    fun openSocialMediaPage(url: String?, name: String) {
        router.openSocialMediaPage(mActivity, url, name)
    }

    fun refreshView() {
        mView.refreshView()
    }

    fun setCurrentLocation(location: Location?) {
        mView.setCurrentLocation(location)
    }

    fun setSpinnerSelection(dataRefresh: Boolean = false) {
        val b2cCategoryResult = FenviZaApplication.getInstance().b2cCategoryResult
        mView.onSpinnerSelected(b2cCategoryResult, dataRefresh)
    }

    fun setView(view: HomeScreenView) {
        mView = view
    }
}
