/*
 * Posts one chat message from a JSON payload as a grouped messaging-style notification, and on
 * Android N and later also posts a group summary. publishNotification first calls
 * createNotificationChannel, which stores the NotificationManager in the shared field and
 * registers the high-importance channel; each later notify is skipped while that field is null, so
 * this order is required. The method then reads the sender name, thumbnail, timestamp and text
 * from the JSON, builds the sender Person and the message, posts the summary, hides the platform
 * right_icon view in the built notification where it exists, and posts the message under a fresh
 * random id.
 */
package com.belrolin.mvp.pushNotification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.text.Html
import android.view.View
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import com.belrolin.mvp.R
import com.belrolin.mvp.pushNotification.PushReceiver.PushChannel.CHANNEL_ONE_ID
import com.belrolin.mvp.pushNotification.PushReceiver.PushChannel.CHANNEL_ONE_NAME
import com.belrolin.mvp.pushNotification.PushReceiver.PushChannel.GROUP_KEY_WORK_EMAIL
import com.belrolin.mvp.pushNotification.PushReceiver.PushChannel.SUMMARY_NOTIFICATION_ID
import com.belrolin.mvp.service.FuguPushIntentService
import com.belrolin.mvp.util.Utils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

class SingleMessageNotification {

    /**
     * Set only by createNotificationChannel, so it stays null until the first publishNotification
     * call.
     */
    private var notificationManager: NotificationManager? = null

    /**
     * A date_time value that does not match the input pattern below makes parse throw, and the
     * exception goes to the caller instead of being caught here.
     */
    @Throws(ParseException::class)
    fun publishNotification(
            context: Context,
            notificationIntent: Intent,
            messageJson: JSONObject,
            priority: Int,
            smallIcon: Int
    ) {
        createNotificationChannel(context)
        // A new id on each call means that every message posts its own notification, because
        // notify replaces an existing notification only when the id is equal.
        val notificationId = Utils.getRandomNumberBetween(99999999, 90000000)
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with this
        // intent's extras, so each message's request code is its own notification id. An explicit
        // mutability flag is required when targeting API 31+.
        val pendingIntent = PendingIntent
                .getService(context, notificationId,
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val myPerson: Person
        var messagingStyle = NotificationCompat.MessagingStyle("You")
        val name: String
        // The sender's full name is preferred; without last_sent_by_full_name the payload title is
        // used, and if neither key exists getString throws JSONException.
        name = if (messageJson.has("last_sent_by_full_name")) messageJson.getString("last_sent_by_full_name") else messageJson.getString("title")

        // When the payload has no thumbnail key, the url stays empty and is still passed to the
        // image loader and to setUri.
        var imageUrl: String = ""
        if (messageJson.has("user_thumbnail_image")) {
            imageUrl = messageJson.getString("user_thumbnail_image")
        }

        val img = NotificationImageManager()
        val bitmap: Bitmap? = img.getImageBitmap(imageUrl)
        myPerson = Person.Builder()
                .setUri(imageUrl)
                .setIcon(IconCompat.createWithBitmap(bitmap)).setName(name)
                .build()
        // 'Z' is quoted, so it is matched literally and not read as a zone; the parser's zone is
        // set to UTC instead.
        val sdfIn = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
        sdfIn.timeZone = TimeZone.getTimeZone("UTC")
        // The input must carry milliseconds and a trailing literal Z; a value such as one ending
        // in seconds and then Z, with no fraction, does not match and throws ParseException.
        val date = sdfIn.parse(messageJson.getString("date_time"))
        // The text is read as HTML, and the parsed time in epoch milliseconds becomes the message
        // timestamp shown in the messaging style.
        NotificationCompat.MessagingStyle.Message(Html.fromHtml(messageJson.getString("noti_msg")), date.time, myPerson).also { messagingStyle.addMessage(it) }
        val mBuilder = NotificationCompat.Builder(context, CHANNEL_ONE_ID)
                .setStyle(messagingStyle)
                .setSmallIcon(if (smallIcon == -1) R.drawable.default_notif_icon else smallIcon)
                .setColor(context.resources.getColor(R.color.office_chat_color))
                .setLargeIcon(NotificationImageManager().getImageBitmap(imageUrl))
                .setContentTitle(messageJson.getString("title"))
                .setContentText(messageJson.getString("message"))
                .setContentIntent(pendingIntent)
                .setGroup(GROUP_KEY_WORK_EMAIL)
                .setPriority(priority)

        // Group summaries are built only from API 24; on older versions the message is posted on
        // its own, with only the group key set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val summaryNotificationIntent =
                    Intent(context, FuguPushIntentService::class.java)
            val summaryNotificationPendingIntent = PendingIntent.getService(context, SUMMARY_NOTIFICATION_ID, summaryNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val summaryBuilder = NotificationCompat.Builder(context, CHANNEL_ONE_ID)
                    .setColor(context.resources.getColor(R.color.office_chat_color))
                    .setSmallIcon(if (smallIcon == -1) R.drawable.default_notif_icon else smallIcon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.launcher))
                    .setContentText("FuguChat")
                    .setGroup(GROUP_KEY_WORK_EMAIL)
                    .setGroupSummary(true)
                    .setAutoCancel(true)
            val summaryNotification = summaryBuilder.build()
            // The summary is posted before the child notification, under the fixed
            // SUMMARY_NOTIFICATION_ID, so each call replaces the previous summary and does not add
            // another.
            if (notificationManager != null) {
                notificationManager!!.notify(SUMMARY_NOTIFICATION_ID, summaryNotification)
            }
        }
        // -1 is the value of NotificationCompat.DEFAULT_ALL, which asks for the default sound,
        // vibration and lights.
        mBuilder.setDefaults(-1)
        mBuilder.setChannelId(CHANNEL_ONE_ID)
        val notification = mBuilder.build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // getIdentifier returns 0 when the platform has no right_icon id, and the check below
            // then skips the view changes.
            val id = context.resources.getIdentifier("right_icon", "id", "android")
            if (notification != null && id != 0) {
                // The heads-up view is changed only when a content intent is set; INVISIBLE hides
                // the icon but keeps its space in the layout.
                if (notification.contentIntent != null && notification.headsUpContentView != null) {
                    notification.headsUpContentView.setViewVisibility(id, View.INVISIBLE)
                }
                if (notification.bigContentView != null) {
                    notification.bigContentView.setViewVisibility(id, View.INVISIBLE)
                }
            }
        }
        // The message notification is posted last, after the summary, and is skipped silently if
        // the manager was never obtained.
        if (notificationManager != null) notificationManager!!.notify(notificationId, notification)
    }

    /**
     * Creating a channel whose id already exists does not change that channel's importance, so
     * repeated calls are harmless but cannot raise or lower it.
     */
    private fun createNotificationChannel(context: Context) {
        notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                notificationManager!!.createNotificationChannel(
                        NotificationChannel(
                                CHANNEL_ONE_ID,
                                CHANNEL_ONE_NAME,
                                NotificationManager.IMPORTANCE_HIGH
                        )
                )
            }
        }
    }
}
