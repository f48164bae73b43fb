/*
 * Sends a profile update to the server and, once it succeeds, writes the same values into the
 * local customer table. sendDataToServer reads the stored user name and builds the JSON body. It
 * then queues a request whose success listener calls updateLocalDB and whose error listener calls
 * setErrorResponse. Call setUI before any response arrives, because both callbacks use the
 * lateinit mIUserProfileUI and would throw if it were unset.
 */
package com.fenviza.inrestoc.userprofile.controller

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.widget.Toast
import com.facebook.AccessToken
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.database.DatabaseThread
import com.fenviza.inrestoc.database.DatabaseWrapper
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager
import com.fenviza.inrestoc.userprofile.view.IUserProfileUI
import org.json.JSONException
import org.json.JSONObject

class UserProfileController(var mActivity: HomeScreenActivity) : IUserProfileController {
    private lateinit var mIUserProfileUI: IUserProfileUI
    /**
     * Appended to FenviZaConstant.serverURL to form the request URL.
     */
    private val API_UPDATE_USER_PROFILE = "/client/updateuserprofile"

    override fun sendDataToServer(updatedName: String, phno: String, bdate: Long?, adate: Long?, picPath: String) {

        val requestParams = JSONObject()
        var cursor: Cursor? = null
        var userName: String? = null
        try {
            // Only the first row is read. If the table is empty or the query throws, userName
            // stays null.
            cursor = DatabaseWrapper.getInstance(mActivity).query("customer_table", null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                userName = cursor.getString(cursor.getColumnIndex("vUserName"))
            }
        } catch (sqle: SQLException) {
            sqle.printStackTrace()
        } finally {
            // Closes the cursor on every path, including after an SQLException.
            cursor?.close()
        }
        try {
            requestParams.put("uname", updatedName)
            requestParams.put("bdate", bdate)
            requestParams.put("adate", adate)
            requestParams.put("phno", phno)
            // The username key is sent only when there is no current Facebook access token. Its
            // value joins the restaurant ID with the stored user name.
            if (AccessToken.getCurrentAccessToken() == null) requestParams.put("username",FenviZaConstant.RestaurantUniqueID + userName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val updateURL = FenviZaConstant.serverURL+API_UPDATE_USER_PROFILE

        // The success listener keeps the submitted values, so the local write uses exactly what
        // was sent rather than anything read from the response.
        val requestObject = FenviZaJsonObjectRequest(updateURL, requestParams,
                UserProfileResponseListener(this, updatedName, phno, bdate as Long, adate as Long, picPath),
                UserProfileErrorListener(mActivity, this))

        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(requestObject)
    }

    override fun setErrorResponse(errorString: String) {
        mIUserProfileUI.onErrorResponse(errorString)
    }

    override fun setUI(mIUserProfileUI: IUserProfileUI) {
        this.mIUserProfileUI = mIUserProfileUI
    }

    override fun updateLocalDB(uname: String, phno: String, bdate: Long, adate: Long, picPath: String) {
        // The toast and the dialog dismissal run on the calling thread, while the write runs on
        // DatabaseThread.
        Toast.makeText(mActivity, R.string.user_profile_updated, Toast.LENGTH_SHORT).show()
        // Only the database write runs on DatabaseThread. The toast and UI calls run on the
        // main thread, and the reload is posted there once the write has finished.
        DatabaseThread.execute(Runnable {
            val details = ContentValues()
            details.put("vCustomerName", uname)
            details.put("iBirthdate", bdate)
            details.put("iAnniversary", adate)
            details.put("vDisplayPicPath", picPath)
            // Rows are matched by phone number with the prefix "91" added, so phno "9876543210"
            // matches a stored "919876543210".
            DatabaseWrapper.getInstance(mActivity).update("customer_table", details, "vPhoneNumber = ?", arrayOf("91"+phno))
            mActivity.runOnUiThread {
                mActivity.setValuesFromDB()
                mActivity.refreshFragment("USER_PROFILE_TAG")
            }
        })
        // The dialog is dismissed as soon as the write is queued, before the write finishes.
        mIUserProfileUI.dismissProgressDialog()
    }
}
