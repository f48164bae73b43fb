/*
 * Shows a notification for an incoming Firebase data message only when a connect.sid preference is
 * stored and the message's resId matches the default restaurant id. The match is case-sensitive
 * because ignoreCase is false.
 */
package com.fenviza.inrestoc.fcm

import com.google.firebase.messaging.RemoteMessage
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.common.FenviZaConstant

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        if (FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid") != null) {
            if (message.data != null && message.data["resId"] != null &&
                (message.data["resId"].equals(FenviZaConstant.DefaultRestaurantID, false)
                        )
            ) {
                NotificationHelper.displayNotification(message.data)
            }
        }

    }
}
