package com.belrolin.mvp.util;

import android.app.ActivityManager;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralFunctions {
    /** The payload of typing_start / typing_stop for a channel. */
    public JSONObject getTypingObject(String userName, Long userId, Long channelId) {
        try {
            return new JSONObject().put("full_name", userName).put("user_id", userId).put("channel_id", channelId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether a service of this app whose class name contains className is running. */
    public boolean isMyServiceRunning(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().contains(className)) {
                return true;
            }
        }
        return false;
    }
}
