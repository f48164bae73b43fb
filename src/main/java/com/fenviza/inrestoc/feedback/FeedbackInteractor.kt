/*
 * Keeps the state of a two-level rating form and posts it to the server. onViewCreated reads a
 * CategoryResult and builds two parallel structures. The first is mData, a list of ParentRating
 * objects, each holding ChildRating objects, for the view. The second is mFeedback, a map of
 * Feedback entries keyed by parent key or by "parent.child", with every rating starting at -1. The
 * update methods copy ratings the user picks into mFeedback, and submitFeedback turns the map into
 * JSON and posts it. setView, onAttach and onCreate must run before onViewCreated and
 * submitFeedback, because they fill the lateinit fields those methods use.
 */
package com.fenviza.inrestoc.feedback

import android.database.Cursor
import android.database.SQLException
import android.view.View
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.baseriblet.Interactor
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.common.FenviZaJSONParser
import com.fenviza.inrestoc.common.FenviZaJSONParser.CategoryResult
import com.fenviza.inrestoc.database.DatabaseWrapper
import com.fenviza.inrestoc.feedback.data.ChildRating
import com.fenviza.inrestoc.feedback.data.Feedback
import com.fenviza.inrestoc.feedback.data.ParentRating
import com.fenviza.inrestoc.fragments.FeedbackFragment
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager
import com.fenviza.inrestoc.userprofile.view.UserProfileBaseUI
import com.fenviza.inrestoc.util.IntentTools

import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedHashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FeedbackInteractor constructor(override val router: FeedbackRouter): Interactor<FeedbackRouter>(router) {
    /**
     * Must be set through setView before onAttach, because onAttach calls into it first.
     */
    lateinit var mView: FeedbackView
    /**
     * Assigned in onAttach; the database query, toasts and the network request manager all need
     * it.
     */
    lateinit var activity: HomeScreenActivity
    lateinit var fragment: FeedbackFragment
    private var isDefaultCategory: Boolean = false
    /**
     * Returns whatever mData holds right now: the list built by onViewCreated, or an empty list
     * after a successful submit.
     */
    val feedbackList: java.util.ArrayList<ParentRating>
        get() = mData
    private var mCustomerDetails: UserProfileBaseUI.CustomerDetails = UserProfileBaseUI.CustomerDetails()
    /**
     * Holds one entry per parent under its key, and one per child under "parentKey.childKey".
     * Insertion order follows the category order from onViewCreated.
     */
    private var mFeedback: LinkedHashMap<String, Feedback> = LinkedHashMap()

    /**
     * Reads the first row of customer_table into mCustomerDetails and returns that same object. It
     * returns null when there is no row or a SQLException occurs. The cursor is closed in finally
     * on every path.
     */
    fun getProfileDetails(): UserProfileBaseUI.CustomerDetails? {
        var cursor: Cursor? = null
        try {
            cursor = DatabaseWrapper.getInstance(activity).query("customer_table", null, null, null, null)
            if (cursor != null && cursor!!.moveToFirst()) {
                var picPath = ""

                // A null picture column leaves picPath as the empty string.
                if (cursor!!.getString(cursor!!.getColumnIndex("vDisplayPicPath"))!=null)
                    picPath = cursor!!.getString(cursor!!.getColumnIndex("vDisplayPicPath"))

                mCustomerDetails.name = cursor!!.getString(cursor!!.getColumnIndex("vCustomerName"))
                mCustomerDetails.email = cursor!!.getString(cursor!!.getColumnIndex("vUserName"))
                mCustomerDetails.phone = cursor!!.getString(cursor!!.getColumnIndex("vPhoneNumber")) ?: ""
                mCustomerDetails.picPath = picPath
                mCustomerDetails.bdate = cursor!!.getLong(cursor!!.getColumnIndex("iBirthdate"))
                mCustomerDetails.adate = cursor!!.getLong(cursor!!.getColumnIndex("iAnniversary"))
                return mCustomerDetails

            }
        } catch (e: SQLException) {
            e.printStackTrace()
        } finally {
            if (cursor != null)
                cursor!!.close()
        }

        return null
    }

    fun gotoHomeScreenFragment() {
        router.gotoHomeScreenFragment()
    }

    fun gotoOutletFragment(fragmentName:String,tabs:Int){
        router.gotoOutletFragment(fragmentName,tabs)
    }

    /**
     * Lists the parent categories whose rating is still -1, each with its first letter
     * capitalised. Names are joined with " / " and the result starts with a space. For example,
     * unrated "food" and "service" give " Food / Service". An empty result means every parent has
     * a rating. Keys missing from mFeedback are skipped, because a null rating is not -1.
     */
    fun isFeedBackProvided(): String {

        var feedbackStad=""
        // Falls back to parsing the stored category JSON when no result is available
        val list: CategoryResult = (if(FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.GUEST_PREF_FB_VERSION)==1 && isDefaultCategory)
                FenviZaJSONParser.parseDefaultCategoryResult(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.CATEGORY_JSON))
            else
                FenviZaApplication.getInstance().categoryResult)
            ?: FenviZaJSONParser.parseCategoryResult(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.CATEGORY_JSON))

        for (i in 0 until list.num_Categefories) {
            val parent = list.groupKey[i]
            val parentFeedback = mFeedback[parent]
            if (parentFeedback?.rating == -1)
                if (feedbackStad.isEmpty())
                    feedbackStad +=" "+parent.substring(0,1).toUpperCase()+parent.substring(1)
                else
                    feedbackStad += " / " + parent.substring(0,1).toUpperCase()+parent.substring(1)
        }
        return feedbackStad
    }

    /**
     * Returns true when the mean of the parent ratings is below 3. For example, 4, 2 and 2 give
     * 8/3 ≈ 2.67, so true. Unrated parents count as -1, and every parent key must be present in
     * mFeedback.
     */
    fun isRatingLessthanStandards(): Boolean {
        // Falls back to parsing the stored category JSON when no result is available
        val list: CategoryResult = (if(FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.GUEST_PREF_FB_VERSION)==1 && isDefaultCategory)
                FenviZaJSONParser.parseDefaultCategoryResult(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.CATEGORY_JSON))
            else
                FenviZaApplication.getInstance().categoryResult)
            ?: FenviZaJSONParser.parseCategoryResult(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.CATEGORY_JSON))

        var cumulativePts = 0f
        for (i in 0 until list.num_Categefories) {
            val parent = list.groupKey[i]
            val parentFeedback = mFeedback[parent]
            cumulativePts += (parentFeedback?.rating as Int).toFloat()
        }
        // With zero categories the result is 0/0 = NaN, and NaN < 3 is false.
        return cumulativePts / list.num_Categefories < 3.0f
    }

    private val API_STATIC_FEEDBACK = "/admin/addfeedbackexp"
    private val API_DYNAMIC_FEEDBACK = "/admin/dynamicaddfeedbackext"
    private var mData: java.util.ArrayList<ParentRating> = java.util.ArrayList()

    /**
     * The view is attached before the activity reference is stored.
     */
    fun onAttach(activity: HomeScreenActivity) {
        mView.onAttach(activity)
        this.activity = activity
    }

    fun onCreate(feedbackFragment: FeedbackFragment) {
        this.fragment = feedbackFragment
    }

    /**
     * Rebuilds mData from scratch but does not clear mFeedback. Entries with the same keys are
     * overwritten, and their ratings go back to -1.
     */
    fun onViewCreated(view: View) {
        mData = java.util.ArrayList()
        val list: CategoryResult
         if(FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.GUEST_PREF_FB_VERSION)==1 && isDefaultCategory)
             list = FenviZaJSONParser.parseDefaultCategoryResult(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.CATEGORY_JSON))
        else
            list = FenviZaApplication.getInstance().categoryResult

        for (i in 0 until list.group.size) {
            val parent = ParentRating()
            parent.mParentRatingKey = list.groupKey[i] as String
            parent.mParentRatingName = list.groupTitle[i] as String
            // -1 marks a category the user has not rated yet.
            parent.mParentRating = -1

            val parentFeedback = Feedback()
            parentFeedback.level1=parent.mParentRatingKey
            parentFeedback.rating=parent.mParentRating
            mFeedback[parent.mParentRatingKey] = parentFeedback

            for (j in 0 until list.group[i].size) {

                val child = ChildRating()
                child.mChildRatingKey = list.group[i][j] as String
                child.mChildRatingName = list.name[i][j] as String
                child.mParentRatingKey = parent.mParentRatingKey
                child.mChildRating = -1
                parent.mChildRatingList.add(child)

                // A parent "food" with child "taste" gives the key "food.taste".
                // updateChildFeedback and submitFeedback build the same key.
                val KEY = child.mParentRatingKey + "." + child.mChildRatingKey

                val feedback = Feedback()
                feedback.level1=child.mParentRatingKey
                feedback.level2=child.mChildRatingKey
                feedback.rating=child.mChildRating
                mFeedback[KEY] = feedback
            }

            mData.add(parent)
        }

        // The view is notified only after mData and mFeedback are filled.
        mView.onViewCreated(view)
    }

    fun setSpinnerSelection() {
        mView.setSpinnerSelection()
    }

    fun setView(view: FeedbackView) {
        mView = view
    }

    /**
     * Builds the request body from customer details, comments and ratings, and chooses the
     * endpoint from the stored feedback version. The result comes back asynchronously through the
     * Volley listeners.
     */
    fun submitFeedback(comments: String) {
        // Called for its side effect of refreshing mCustomerDetails; the return value is ignored.
        getProfileDetails()
        val style: Int = 1
        val version: Int = FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.GUEST_PREF_FB_VERSION)
        val mainJson = JSONObject()
        try {
            mainJson.put("regTime", System.currentTimeMillis())
            mainJson.put("restid", FenviZaConstant.RestaurantID)
            mainJson.put("type", 2)
            mainJson.put("name", mCustomerDetails.name)
            mainJson.put("phNo", mCustomerDetails.phone)
            mainJson.put("email", mCustomerDetails.email)
            mainJson.put("style", style)

            // A date is sent only when it is non-zero and more than 10000 ms after the epoch.
            // Passing it through Calendar leaves the millisecond value unchanged.
            if (mCustomerDetails.bdate != 0L) {
                val mcalender = Calendar.getInstance()
                mcalender.timeInMillis = mCustomerDetails.bdate
                if (mcalender.time != null && mcalender.time.time > 10000)
                    mainJson.put("bday", mcalender.time.time)
            }

            if (mCustomerDetails.adate != 0L) {
                val mcalender = Calendar.getInstance()
                mcalender.timeInMillis = mCustomerDetails.adate
                if (mcalender.time != null && mcalender.time.time > 10000)
                    mainJson.put("anniversary", mcalender.time.time)
            }

            mainJson.put("cmt", comments)

            val list = FenviZaApplication.getInstance().categoryResult

            // Version 0 sends flat keys. The parent rating goes under its key, for example "food":
            // 4. Each child rating goes under "parent_child", for example "food_taste": 5. The map
            // is still looked up with the dotted key.
            if(version==0){
                for (i in 0 until list.num_Categefories) {
                    val parent = list.groupKey[i]
                    val parentFeedback = mFeedback[parent]
                    // With org.json, putting a null value removes the key, so a parent missing
                    // from mFeedback is left out.
                    mainJson.put("$parent", parentFeedback?.rating)

                    for (j in 0 until list.group[i].size) {
                        val KEY = parent + "_" + list.group[i][j]
                        val REF_KEY = parent + "." + list.group[i][j]

                        if (mFeedback[REF_KEY] != null)
                            mainJson.put("$KEY", mFeedback[REF_KEY]?.rating)
                    }
                }
            }
            else{
                // Other versions send an array of groups. Each group is {value, key, wgt,
                // sub_cat}, and sub_cat holds the child ratings in category order. Children with
                // no map entry are skipped, so positions in sub_cat can shift.
                val groupArray=JSONArray()
                 var i=0
                while(i<list.num_Categefories){

                    val parent = list.groupKey[i]
                    val parentWgt=list.key_wtg[i]

                    val groupJson = JSONObject()
                    val parentFeedback = mFeedback[parent]
                    groupJson.put("value",parentFeedback?.rating)
                    groupJson.put("key",parent)
                    groupJson.put("wgt",parentWgt)

                    val childArray=JSONArray()
                    var j=0
                    while(j<list.group[i].size) {
                           val REF_KEY = parent + "." + list.group[i][j]
                            if (mFeedback[REF_KEY] != null)
                                childArray.put(mFeedback[REF_KEY]?.rating)
                        j++
                    }
                    groupJson.put("sub_cat",childArray)
                    groupArray.put(groupJson)
                    i++
                }
                mainJson.put("restId",FenviZaConstant.RestaurantID)
                // After the loop, i equals num_Categefories, the number of groups written.
                mainJson.put("groupsize",i)
                mainJson.put("group",groupArray)
            }

        } catch (e: JSONException) {
            // The request is still sent with whatever fields were added before the exception.
            e.printStackTrace()
        }

        // Version 0 posts to the static endpoint; any other version posts to the dynamic one.
        val REQUEST_FEEDBACK = FenviZaConstant.serverURL+ if (version==0) API_STATIC_FEEDBACK else API_DYNAMIC_FEEDBACK

        val request = FenviZaJsonObjectRequest(Request.Method.POST, REQUEST_FEEDBACK, mainJson, Response.Listener<JSONObject> { response ->
            mView!!.showResponseScreen(!isRatingLessthanStandards())
            // Resets all form state, so a new form needs onViewCreated to run again.
            mCustomerDetails = UserProfileBaseUI.CustomerDetails()
            mFeedback = LinkedHashMap()
            mData = java.util.ArrayList()
        }, Response.ErrorListener { error ->
            if (error is AuthFailureError) {
                Toast.makeText(activity, "Please login again", Toast.LENGTH_SHORT).show()
                IntentTools.startLoginScreen(activity)
                activity.finish()
                return@ErrorListener
            }
            // Other errors are handed to handleVolleyErrorResponse, and then the user is sent back
            // to the home screen.
            handleVolleyErrorResponse(error, activity)
            gotoHomeScreenFragment()
        })

        FenviZaNetworkReqManager.getInstance(activity).sendRequest(request)
    }

    /**
     * Copies the child's rating into mFeedback only if the key already exists; unknown keys are
     * ignored. The adapter is refreshed in either case.
     */
    fun updateChildFeedback(item: ChildRating) {
        val KEY = item.mParentRatingKey + "." + item.mChildRatingKey
        if (mFeedback.containsKey(KEY))
            mFeedback[KEY]?.rating=item.mChildRating
        mView!!.refreshAdapter()
    }

    /**
     * Setting a parent rating resets all of its children to -1, both in the ChildRating objects
     * and in mFeedback. The adapter is refreshed once per child and once at the end.
     */
    fun updateParentFeedback(item: ParentRating) {
        if (mFeedback.containsKey(item.mParentRatingKey))
            mFeedback[item.mParentRatingKey]?.rating=item.mParentRating
        for (i in 0 until item.mChildRatingList.size) {
            item.mChildRatingList[i].mChildRating=-1
            updateChildFeedback(item.mChildRatingList[i])
        }
        mView!!.refreshAdapter()
    }

}
