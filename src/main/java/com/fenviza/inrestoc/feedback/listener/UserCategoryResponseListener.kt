/*
 * Receives category JSON and stores the parsed result in the application singleton, picking the
 * parser by the category number given at construction. Category 0 stores plain category data.
 * Category 1 stores B2C config data and then tells the home screen activity to refresh its
 * adapter. Any other number leaves the response unused.
 */
package com.fenviza.inrestoc.feedback.listener

import android.app.Activity

import com.android.volley.Response
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.common.FenviZaJSONParser
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.homescreen.HomeScreenInteractor

import org.json.JSONObject

class UserCategoryResponseListener : Response.Listener<JSONObject> {
    internal var mCtg: Int
    lateinit var mActivity: Activity
    lateinit var interactor: HomeScreenInteractor

    constructor(activity: Activity, whichCategory: Int) {
        this.mActivity = activity
        mCtg = whichCategory

    }



    override fun onResponse(response: JSONObject) {
        if (mCtg == 0) {
            val result = FenviZaJSONParser.parseCategoryResult(response.toString())
            FenviZaApplication.getInstance().setCategoryData(result)
        } else if (mCtg == 1) {
            val results = FenviZaJSONParser.parseB2CconfigResults(response.toString())
            FenviZaApplication.getInstance().setB2CCategoryData(results)
            (mActivity as HomeScreenActivity).notifyAdapterWithserverData()
        }
    }


}
