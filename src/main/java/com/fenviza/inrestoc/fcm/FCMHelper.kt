/*
 * Registers and unregisters this device's Firebase push token with the restaurant server through
 * one shared instance. registerFcm waits for Firebase to return the token, then posts it with the
 * restaurant id, ANDROID_ID and city. On resultCode 1 it stores the token under FCM_ID and creates
 * the notification channel, and on any other outcome it stores an empty string. unregisterFcm
 * reads that stored token back, clears the shown notifications, posts the token for removal and
 * reports the result to its callback. Both methods treat an authentication failure as a session
 * that has ended.
 */
package com.fenviza.inrestoc.fcm

import android.annotation.SuppressLint
import android.provider.Settings
import android.widget.Toast
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.google.firebase.iid.FirebaseInstanceId
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.logout.controller.LogoutController
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager
import com.fenviza.inrestoc.util.IntentTools
import org.json.JSONObject

class FCMHelper private constructor() {
    companion object {
        private const val API_REGISTER_FCM = "/client/addWlaNotificationId"
        private const val API_UNREGISTER_FCM = "/client/removeWlaNotificationId"

        /**
         * The lazy delegate is synchronized by default, so the single instance is built from
         * Holder once, on first access.
         */
        val sInstance: FCMHelper by lazy { Holder.INSTANCE }

        @Synchronized
        fun getInstance(): FCMHelper {
            return sInstance
        }
    }

    private object Holder {
        val INSTANCE = FCMHelper()
    }

    @SuppressLint("HardwareIds")
    fun registerFcm(mActivity: HomeScreenActivity, city: String? = "") {
        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        firebaseInstanceId.instanceId
            .addOnSuccessListener { result ->
                val fcmObject = JSONObject()
                // A failed put is only logged, so the request is still sent with the fields added
                // before the failure.
                try {
                    fcmObject.put("notification_id", result.token)
                    fcmObject.put("restaurant_id", FenviZaConstant.DefaultRestaurantID)
                    fcmObject.put(
                        "device_id", Settings.Secure.getString(
                            mActivity.contentResolver, Settings.Secure.ANDROID_ID)
                    )
                    fcmObject.put("app_platform", 1)
                    // The city defaults to an empty string. Putting a null value removes the key,
                    // so the body then has no city field.
                    fcmObject.put("city", city)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val url = (FenviZaConstant.serverURL + API_REGISTER_FCM)

                val fcmNetworkRequest = FenviZaJsonObjectRequest(Request.Method.POST, url, fcmObject, Response.Listener { response ->
                    if (response["resultCode"] == 1) {
                        // Only a resultCode equal to the Int 1 counts as success. The cached token
                        // is what unregisterFcm later sends for removal.
                        FenviZaApplication
                            .getInstance()
                            .setSharedPreferenceItem(FenviZaConstant.FCM_ID, result.token)
                        NotificationHelper.createNotificationChannel()
                    } else {
                        FenviZaApplication
                            .getInstance()
                            .setSharedPreferenceItem(FenviZaConstant.FCM_ID, "")
                    }
                }, Response.ErrorListener { error ->
                    when (error) {
                        is AuthFailureError -> {
                            // The activity is finished after the login screen starts, so it is
                            // dropped from the back stack.
                            Toast.makeText(mActivity, "Please login again", Toast.LENGTH_SHORT).show()
                            IntentTools.startLoginScreen(mActivity)
                            mActivity.finish()
                        }
                        else -> {
                            // Other network errors clear the stored token in the same way as a
                            // rejected response.
                            FenviZaApplication
                                .getInstance()
                                .setSharedPreferenceItem(FenviZaConstant.FCM_ID, "")
                        }
                    }
                })
                FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(fcmNetworkRequest)
            }
    }

    @SuppressLint("HardwareIds")
    fun unregisterFcm(mActivity: HomeScreenActivity, callback: (Boolean) -> Unit) {
        val fcmObject = JSONObject()
        try {
            // Reads the token cached by registerFcm. After a failed registration this is the empty
            // string.
            fcmObject.put("notification_id", FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.FCM_ID))
            fcmObject.put(
                "device_id", Settings.Secure.getString(
                    mActivity.contentResolver, Settings.Secure.ANDROID_ID)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Notifications are cleared before the request is sent, so they are removed whether or not
        // the server accepts the removal.
        NotificationHelper.clearNotification()
        val url = (FenviZaConstant.serverURL
                + API_UNREGISTER_FCM)

        val fcmNetworkRequest = FenviZaJsonObjectRequest(Request.Method.POST, url, fcmObject, Response.Listener { response ->
            if (response["resultCode"] == 1) {

                // The channel is deleted only after the server confirms the removal. On failure it
                // stays, and the callback gets false.
                NotificationHelper.deleteNotificationChannel()
                callback(true)
            } else {

                callback(false)
            }
        }, Response.ErrorListener { error ->
            when (error) {
                is AuthFailureError -> {
                    // On an auth failure the callback is never invoked, so callers get no result. The
                    // session has ended, so local data is wiped as after a logout before the login screen.
                    Toast.makeText(mActivity, "Please login again", Toast.LENGTH_SHORT).show()
                    LogoutController(mActivity).displayLoginActivity()
                }
                else -> {
                    callback(false)
                }
            }
        })
        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(fcmNetworkRequest)
    }
}
