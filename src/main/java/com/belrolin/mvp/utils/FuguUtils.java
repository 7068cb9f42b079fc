/*
 * Helpers for the call flow and file sizes. APP_VERSION is also sent as the app version in login
 * requests and in the call device details.
 */
package com.belrolin.mvp.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrolin.mvp.data.model.OfficeChatDeviceDetails;
import com.belrolin.mvp.service.VideoCallService;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class FuguUtils {
    public static final int APP_VERSION = 351;

    /** Stops the running call's foreground service; with notifyHungUp the screens are told too. */
    public static void stopCallForegroundService(Context context, boolean notifyHungUp) {
        context.stopService(new Intent(context, VideoCallService.class));
        if (notifyHungUp) {
            // Sent in-process through LocalBroadcastManager, so only receivers registered in this
            // app get it.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("VIDEO_CALL_HUNGUP"));
        }
    }

    /** The device payload of call signals. */
    public static JSONObject getDeviceDetails(Context context) {
        try {
            return new JSONObject(new Gson().toJson(new OfficeChatDeviceDetails(APP_VERSION, APP_VERSION)));
        } catch (JSONException e) {
            // A failed conversion yields an empty payload rather than an exception.
            return new JSONObject();
        }
    }

    /** 1023 gives "1023 B", 1536 gives "1 KB", 3145728 gives "3 MB". */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes / 1024 > 1024) {
            return bytes / 1048576 + " MB";
        }
        return bytes / 1024 + " KB";
    }
}
