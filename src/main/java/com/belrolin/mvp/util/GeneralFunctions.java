package com.belrolin.mvp.util;

import android.app.ActivityManager;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralFunctions {

    /** The payload of typing_start / typing_stop for a channel. */
    public JSONObject getTypingObject(String userName, Long userId, Long channelId) {
        JSONObject typing = new JSONObject();
        try {
            typing.put("full_name", userName);
            typing.put("user_id", userId);
            typing.put("channel_id", channelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return typing;
    }

    /** Whether a service of this app whose class name contains className is running. */
    public boolean isMyServiceRunning(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().contains(className)) {
                return true;
            }
        }
        return false;
    }
}
