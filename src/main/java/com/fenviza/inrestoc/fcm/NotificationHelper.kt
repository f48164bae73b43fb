/*
 * Turns incoming push message data into either a visible notification or a data refresh, and
 * manages the single notification channel that notifications are posted to. The object holds one
 * NotificationManager, taken from the application context on first use, and every method works
 * through it. On Android O and later, createNotificationChannel should run before
 * displayNotification, because the builder posts to NOTIFICATION_CHANNEL_ID. Each notification is
 * posted under NOTIFICATION_ID, so clearNotification removes whichever one is currently shown.
 */
package com.fenviza.inrestoc.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object NotificationHelper {
    /**
     * Fixed id: each new notification replaces the one still shown, and clearNotification cancels
     * that same one.
     */
    private const val NOTIFICATION_ID = 1
    const val NOTIFICATION_CHANNEL_ID = "fenviza_b2c_notification_channel"
    private const val NOTIFICATION_CHANNEL_NAME = "Notifications"
    /**
     * Values of the Type entry in the message data; the first selects a visible notification and
     * the second a silent refresh.
     */
    private const val DATA_NOTIFICATION = "b2cwmsg"
    private const val SILENT_NOTIFICATION = "b2c"

    private const val NOTIFICATION_TYPE = "Type"

    //    JSON
    private const val NOTIFICATION_BODY = "body"
    private const val NOTIFICATION_TITLE = "title"
    private const val NOTIFICATION_MESSAGE = "message"
    private const val NOTIFICATION_IMAGE_URL = "bigpictureurl"
    private const val NOTIFICATION_SUMMARY = "summary"

    private var notificationManager: NotificationManager? = null

    /**
     * Runs once, the first time the object is accessed; the field stays nullable, so later calls
     * reach the manager through safe calls.
     */
    init {
        notificationManager = FenviZaApplication.getInstance().applicationContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager = FenviZaApplication.getInstance()?.applicationContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Downloads and decodes an image on the calling thread, so the call blocks until the transfer
     * ends. A null or malformed URL raises MalformedURLException, which is an IOException, and
     * returns null like any other I/O failure. decodeStream also returns null for data it cannot
     * decode. The connection is closed in finally on both paths.
     */
    private fun getBitmapFromURL(strURL: String?): Bitmap? {
        try {
            val url = URL(strURL)
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.doInput = true
                connection.connect()
                val input = connection.inputStream
                return input.use { BitmapFactory.decodeStream(it) }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }

    fun clearNotification() {
        notificationManager?.cancel(NOTIFICATION_ID)
    }

    fun deleteNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager?.deleteNotificationChannel(NOTIFICATION_CHANNEL_ID)
        }
    }

    /**
     * Creates the channel only when it is absent, because Android keeps the settings of an
     * existing channel, such as its importance. To change those settings,
     * deleteNotificationChannel must run first. Below Android O, channels do not exist and both
     * methods do nothing.
     */
    fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = notificationManager?.getNotificationChannel(NOTIFICATION_CHANNEL_ID)
            if (notificationChannel == null) {
                val importance = NotificationManager.IMPORTANCE_HIGH
                val notificationChannelNew = NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance)
                notificationChannelNew.canBypassDnd()
                notificationChannelNew.canShowBadge()
                notificationChannelNew.enableLights(true)
                notificationChannelNew.enableVibration(true)
                notificationChannelNew.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                notificationManager?.apply {
                    createNotificationChannel(notificationChannelNew)
                }
            }
        }
    }

    /**
     * Dispatches on the Type entry. b2cwmsg builds and posts a notification from the JSON in body,
     * b2c only asks the application to refresh its data, and any other or missing type is ignored.
     */
    fun displayNotification(data: Map<String, String>) {
        when (data[NOTIFICATION_TYPE]) {
            DATA_NOTIFICATION -> {
                val s = data[NOTIFICATION_BODY]
                // JSONObject throws if body is absent or is not valid JSON. getString below throws
                // JSONException for any of title, message, bigpictureurl or summary that is
                // absent, so all four keys must be present.
                val json = JSONObject(s)
                val context = FenviZaApplication.getInstance().applicationContext
                val builder = NotificationCompat.Builder(context,NOTIFICATION_CHANNEL_ID)
                builder.setAutoCancel(true)
                builder.setSmallIcon(R.mipmap.ic_launcher)
                var bigContentTitle: CharSequence? = json.getString(NOTIFICATION_TITLE)
                // An empty title falls back to the app name.
                if (bigContentTitle == null || bigContentTitle.isEmpty()) {
                    bigContentTitle = FenviZaApplication.getInstance().applicationContext.getString(R.string.app_name)
                }
                builder.setContentTitle(bigContentTitle)
                var bigTicker: CharSequence? = json.getString(NOTIFICATION_MESSAGE)
                if (bigTicker == null || bigTicker.isEmpty()) {
                    bigTicker = ""
                }
                builder.setContentText(bigTicker)
                builder.setAutoCancel(true)

                val icon: Bitmap? = BitmapFactory.decodeResource( FenviZaApplication.getInstance().applicationContext.resources, R.drawable.bell_notification)
                builder.setLargeIcon(icon)
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                val notificationIntent = Intent(FenviZaApplication.getInstance(), HomeScreenActivity::class.java)
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
                // notification, and FLAG_IMMUTABLE supplies the mutability flag that Android 12
                // and later require.
                val contentIntent = PendingIntent.getActivity(FenviZaApplication.getInstance(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                builder.setContentIntent(contentIntent)
                val bigTextNotificationBigTextStyle = NotificationCompat.BigTextStyle()
                bigTextNotificationBigTextStyle.bigText(bigTicker)
                builder.setStyle(bigTextNotificationBigTextStyle)
                val imageUrl = json.getString(NOTIFICATION_IMAGE_URL)
                var summary: CharSequence? = json.getString(NOTIFICATION_SUMMARY)
                if (summary == null || summary.isEmpty()) {
                    summary = ""
                }
                // These setStyle calls replace the message BigTextStyle set above. With an image
                // URL, the expanded view shows the downloaded picture, uses the message as its
                // title and shows the summary below it. With no URL but summary "Sale", the
                // expanded text is "Sale". With neither, the message stays as the expanded text.
                if (imageUrl != null && imageUrl.isNotEmpty()) {
                    builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(getBitmapFromURL(imageUrl)).setSummaryText(summary).setBigContentTitle(bigTicker))
                } else if (summary.isNotEmpty()) {
                    builder.setStyle(NotificationCompat.BigTextStyle().bigText(summary))
                }
                builder.setLights(Color.WHITE, 1, 1)
                // PRIORITY_MAX takes effect below Android O; from Android O on, the channel's
                // IMPORTANCE_HIGH governs.
                builder.priority = Notification.PRIORITY_MAX
                builder.setTicker(bigContentTitle)
                val notification = builder.build()
                notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
                notificationManager?.notify(NOTIFICATION_ID, notification)
            }
            SILENT_NOTIFICATION -> FenviZaApplication.getInstance().refreshB2CData()
        }
    }
}
