package com.belrolin.mvp.pushNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.belrolin.mvp.MvpApplication;
import com.belrolin.mvp.R;
import com.belrolin.mvp.activity.IncomingVideoConferenceActivity;
import com.belrolin.mvp.activity.VideoConfActivity;
import com.belrolin.mvp.constant.FuguAppConstant;
import com.belrolin.mvp.data.db.CommonData;
import com.belrolin.mvp.receiver.HungUpBroadcast;
import com.belrolin.mvp.service.FuguPushIntentService;
import com.belrolin.mvp.service.OngoingCallService;
import com.belrolin.mvp.utils.FuguUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The FCM service: each push is handed by its "notification_type" to the handler for it.
 */
public class PushReceiver extends FirebaseMessagingService {

    // "notification_type": 1 chat message, 2 member added, 3 conversation cleared, 4 user deactivated, 5 call
    private static final int TYPE_MESSAGE = 1;
    private static final int TYPE_MEMBER_ADDED = 2;
    private static final int TYPE_CLEAR_CONVERSATION = 3;
    private static final int TYPE_DEACTIVATE_USER = 4;
    private static final int TYPE_CALL = 5;

    public static final int INCOMING_CALL_NOTIFICATION_ID = 1133;
    private static final String CALL_CHANNEL_ID = "IncomingCall";

    public PushReceiver getInstance() {
        return this;
    }

    @Override
    public void onNewToken(String token) {
        CommonData.updateFcmToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Context context = MvpApplication.getAppContext();
        try {
            JSONObject data = toJson(remoteMessage.getData());
            switch (data.optInt("notification_type", -1)) {
                case TYPE_MESSAGE:
                    Intent chatIntent = new Intent(context, FuguPushIntentService.class);
                    chatIntent.putExtra("message_json", data.toString());
                    new SingleMessageNotification().publishNotification(context, chatIntent, data,
                            NotificationCompat.PRIORITY_HIGH, -1);
                    break;
                case TYPE_MEMBER_ADDED:
                    new AddMemberNotification().memberAddedToGroup(context, data);
                    break;
                case TYPE_CLEAR_CONVERSATION:
                    new ClearConversationNotification().clearConversation(context, data);
                    break;
                case TYPE_DEACTIVATE_USER:
                    new DeactivateUserNotification().deactivateUserNotification(context, data);
                    break;
                case TYPE_CALL:
                    OngoingCallService.NotificationServiceState state = OngoingCallService.NotificationServiceState.INSTANCE;
                    if (FuguAppConstant.JitsiCallType.OFFER_CONFERENCE.toString().equals(data.optString("video_call_type"))) {
                        // Same rule as the socket path in MainActivity: no offer while calling out or connected
                        if (!state.isOutgoing() && !state.isConferenceConnected()) {
                            state.setMuid(data.getString("muid"));
                            state.setInviteLink(data.getString("invite_link"));
                            state.setAppSecretKey(data.getString("app_secret_key"));
                            incomingCallNotification(context, data);
                        }
                    } else {
                        new CallNotification().newVideoCall(context, data);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rings through OngoingCallService, which holds this notification in the foreground; stopping
     * the service (answer, reject, or the caller's reject) removes it.
     */
    public void incomingCallNotification(Context context, JSONObject data) throws JSONException {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CALL_CHANNEL_ID,
                    context.getString(R.string.calls), NotificationManager.IMPORTANCE_HIGH));
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent answerIntent = PendingIntent.getActivity(context, 1, getAnswerIntent(context, data), flags);
        PendingIntent rejectIntent = PendingIntent.getBroadcast(context, 2, getRejectIntent(context, data), flags);

        Intent screenIntent = new Intent(context, IncomingVideoConferenceActivity.class);
        screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        screenIntent.putExtra("data", data.toString());
        PendingIntent contentIntent = PendingIntent.getActivity(context, 3, screenIntent, flags);

        Notification notification = new NotificationCompat.Builder(context, CALL_CHANNEL_ID)
                .setSmallIcon(R.drawable.default_notif_icon)
                .setColor(ContextCompat.getColor(context, R.color.office_chat_color))
                .setContentTitle(context.getString(R.string.incoming_conference))
                .setContentText(data.optString("full_name", getRoomName(data.getString("invite_link"))))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .addAction(0, context.getString(R.string.answer), answerIntent)
                .addAction(0, context.getString(R.string.reject), rejectIntent)
                .build();

        Intent serviceIntent = new Intent(context, OngoingCallService.class);
        serviceIntent.putExtra("notification", notification);
        ContextCompat.startForegroundService(context, serviceIntent);
    }

    /**
     * The room is the invite link's last path segment, without the muted-video fragment.
     */
    public static String getRoomName(String inviteLink) {
        if (inviteLink == null) return "";
        String[] linkParts = inviteLink.replace("#config.startWithVideoMuted=true", "").split("/");
        return linkParts[linkParts.length - 1];
    }

    public static Intent getAnswerIntent(Context context, JSONObject data) throws JSONException {
        Intent conferenceIntent = new Intent(context, VideoConfActivity.class);
        conferenceIntent.setAction(Intent.ACTION_ANSWER);
        conferenceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        conferenceIntent.putExtra("room_name", getRoomName(data.getString("invite_link")));
        conferenceIntent.putExtra("call_type", data.optString("call_type", "VIDEO"));
        conferenceIntent.putExtra("invite_link", data.getString("invite_link"));
        conferenceIntent.putExtra("muid", data.getString("muid"));
        conferenceIntent.putExtra("channel_id", data.getString("channel_id"));
        return conferenceIntent;
    }

    public static Intent getRejectIntent(Context context, JSONObject data) throws JSONException {
        Intent rejectIntent = new Intent(context, HungUpBroadcast.class);
        rejectIntent.putExtra("action", "rejectCall");
        rejectIntent.putExtra("app_secret_key", data.getString("app_secret_key"));
        rejectIntent.putExtra("channel_id", data.getLong("channel_id"));
        rejectIntent.putExtra("muid", data.getString("muid"));
        rejectIntent.putExtra("device_payload", String.valueOf(FuguUtils.getDeviceDetails(context)));
        rejectIntent.putExtra("invite_link", data.getString("invite_link"));
        return rejectIntent;
    }

    /**
     * Push data arrives as string pairs; values holding a JSON object or array are parsed back.
     */
    private static JSONObject toJson(Map<String, String> pushData) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : pushData.entrySet()) {
            Object value = entry.getValue();
            try {
                if (entry.getValue().startsWith("{")) {
                    value = new JSONObject(entry.getValue());
                } else if (entry.getValue().startsWith("[")) {
                    value = new JSONArray(entry.getValue());
                }
            } catch (JSONException e) {
                value = entry.getValue();
            }
            json.put(entry.getKey(), value);
        }
        return json;
    }

    public static class PushChannel {
        public static final String CHANNEL_ONE_ID = "ChatMessages";
        public static final String CHANNEL_ONE_NAME = "Messages";
        public static final String GROUP_KEY_WORK_EMAIL = "com.belrolin.mvp.MESSAGES";
        public static final int SUMMARY_NOTIFICATION_ID = 1001;

        public static int getSUMMARY_NOTIFICATION_ID() {
            return SUMMARY_NOTIFICATION_ID;
        }
    }
}
