/*
 * Firebase messaging service that turns each push's string map into one JSONObject and hands it to
 * a handler chosen by notification_type. Any exception from parsing or a handler is caught and
 * printed, so a bad push is dropped and does not reach the service. After a chat message is
 * posted, recordNotification assigns the new active notification ids to the business of the push's
 * workspace in ChatDatabase. incomingCallNotification builds an ongoing call notification and
 * gives it to OngoingCallService. PushChannel holds the channel, group and summary ids used for
 * filtering.
 */
package com.belrolin.mvp.pushNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.belrolin.mvp.MvpApplication;
import com.belrolin.mvp.R;
import com.belrolin.mvp.activity.VideoConfActivity;
import com.belrolin.mvp.data.db.ChatDatabase;
import com.belrolin.mvp.data.db.CommonData;
import com.belrolin.mvp.data.model.fcCommon.WorkspacesInfo;
import com.belrolin.mvp.receiver.HungUpBroadcast;
import com.belrolin.mvp.service.FuguPushIntentService;
import com.belrolin.mvp.service.OngoingCallService;
import com.belrolin.mvp.utils.FuguUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The FCM service: each push is handed by its "notification_type" to the handler for it.
 */
public class PushReceiver extends FirebaseMessagingService {

    /**
     * Returns this same service object; no single shared instance is kept.
     */
    public PushReceiver getInstance() {
        return this;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Context context = MvpApplication.getAppContext();
        try {
            // Push values are strings: those holding a JSON object or array are parsed back
            JSONObject data = new JSONObject();
            // Example: "{\"a\":1}" becomes a JSONObject, "[1,2]" becomes a JSONArray, and "12"
            // stays a string. A value that starts with "{" but is not valid JSON throws and drops
            // the whole push.
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                String value = entry.getValue();
                data.put(entry.getKey(), value.startsWith("{") ? new JSONObject(value)
                        : value.startsWith("[") ? new JSONArray(value) : value);
            }
            // 1 chat message, 2 member added, 3 conversation cleared, 4 user deactivated, 5 call
            switch (data.optInt("notification_type")) {
                case 1:
                    new SingleMessageNotification().publishNotification(context,
                            new Intent(context, FuguPushIntentService.class).putExtra("message_json", data.toString()),
                            data, NotificationCompat.PRIORITY_HIGH, -1);
                    // Runs after publishing, so the new notification is already active when ids
                    // are collected.
                    recordNotification(context, data.optString("app_secret_key"));
                    break;
                case 2:
                    new AddMemberNotification().memberAddedToGroup(context, data);
                    break;
                case 3:
                    new ClearConversationNotification().clearConversation(context, data);
                    break;
                case 4:
                    new DeactivateUserNotification().deactivateUserNotification(context, data);
                    break;
                case 5:
                    new CallNotification().newVideoCall(context, data);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The message just posted is the active one that no business holds yet; MainActivity cancels a business's ids on a switch.
    private void recordNotification(Context context, String appSecretKey) {
        WorkspacesInfo workspace = null;
        // If several workspaces share the key, the last one found wins.
        for (WorkspacesInfo info : CommonData.getCommonResponse().getData().getWorkspacesInfo()) {
            if (info.getFuguSecretKey().equals(appSecretKey)) workspace = info;
        }
        // getActiveNotifications needs API 23, so older devices record nothing.
        if (workspace == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        ArrayList<Integer> recorded = new ArrayList<>();
        // Collects every id already held by any business, so each posted id is recorded only once.
        for (ArrayList<Integer> ids : ChatDatabase.getNotificationsMap().values()) recorded.addAll(ids);
        for (StatusBarNotification posted : context.getSystemService(NotificationManager.class).getActiveNotifications()) {
            // Skips the summary id, ids already recorded and notifications outside the messages
            // group. For example, with active ids 1001, 7 (already recorded) and 9 (new, in the
            // group), only 9 is added.
            if (posted.getId() != PushChannel.SUMMARY_NOTIFICATION_ID && !recorded.contains(posted.getId())
                    && PushChannel.GROUP_KEY_WORK_EMAIL.equals(posted.getNotification().getGroup())) {
                ChatDatabase.addNotification(workspace.getBusinessId(), posted.getId());
            }
        }
    }

    /**
     * Rings through OngoingCallService, which holds this notification in the foreground until it is stopped.
     * Answer opens the conference of the stored invite link; Reject goes to HungUpBroadcast.
     */
    public void incomingCallNotification(Context context, JSONObject data) throws JSONException {
        // Creating a channel that already exists does not reset it, so this is harmless on every
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "IncomingCall", context.getString(R.string.calls), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent answer = new Intent(context, VideoConfActivity.class).setAction(Intent.ACTION_ANSWER)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // getString and getLong throw JSONException if a key is missing, and that exception goes
        // to the caller before anything rings.
        Intent reject = new Intent(context, HungUpBroadcast.class).putExtra("action", "rejectCall")
                .putExtra("app_secret_key", data.getString("app_secret_key"))
                .putExtra("channel_id", data.getLong("channel_id"))
                .putExtra("muid", data.getString("muid"))
                .putExtra("device_payload", FuguUtils.getDeviceDetails(context).toString())
                .putExtra("invite_link", data.getString("invite_link"));
        // Android 12 and later require a mutability flag. FLAG_UPDATE_CURRENT replaces the extras
        // of an existing PendingIntent with the same request code, so a later call's reject
        // carries its own channel and muid.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        Notification notification = new NotificationCompat.Builder(context, "IncomingCall")
                .setSmallIcon(R.drawable.default_notif_icon)
                .setContentTitle(context.getString(R.string.incoming_conference))
                .setContentText(data.optString("full_name"))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .addAction(0, context.getString(R.string.answer), PendingIntent.getActivity(context, 1, answer, flags))
                .addAction(0, context.getString(R.string.reject), PendingIntent.getBroadcast(context, 2, reject, flags))
                .build();
        // On Android 8 and later, a service started this way must call startForeground soon after,
        // or the system stops it. The Parcelable notification travels as an extra.
        ContextCompat.startForegroundService(context,
                new Intent(context, OngoingCallService.class).putExtra("notification", notification));
    }

    /**
     * Ids shared by the code that posts message notifications and by recordNotification's filter.
     */
    public static class PushChannel {
        public static final String CHANNEL_ONE_ID = "ChatMessages";
        public static final String CHANNEL_ONE_NAME = "Messages";
        public static final String GROUP_KEY_WORK_EMAIL = "com.belrolin.mvp.MESSAGES";
        /**
         * The group summary's id, which recordNotification never assigns to a business.
         */
        public static final int SUMMARY_NOTIFICATION_ID = 1001;
    }
}
