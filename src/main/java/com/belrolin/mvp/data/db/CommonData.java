package com.belrolin.mvp.data.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrolin.mvp.MvpApplication;
import com.belrolin.mvp.data.model.OfficeChatDeviceDetails;
import com.belrolin.mvp.data.model.fcCommon.FcCommonResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

/** Login state ("common_data"): the login response, the signed-in workspace, the FCM token. */
public class CommonData {
    public static final String PREFS = "common_data";

    private static final String COMMON_RESPONSE = "common_response";
    private static final String CURRENT_SIGNED_IN_POSITION = "current_signed_in_position";
    private static final String FCM_TOKEN = "fcm_token";
    private static final String WORKSPACES_MAP = "workspaces_map";
    private static final String LOCAL_NOTIFICATION_ID = "local_notification_id";

    private static final Gson gson = new Gson();
    private static String cachedJson;
    private static FcCommonResponse cachedResponse;

    private static SharedPreferences prefs() {
        return MvpApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Null before login. The parsed response is reused while the stored JSON is unchanged. */
    public static synchronized FcCommonResponse getCommonResponse() {
        String json = prefs().getString(COMMON_RESPONSE, null);
        if (json == null) {
            cachedJson = null;
            cachedResponse = null;
        } else if (!json.equals(cachedJson)) {
            cachedResponse = gson.fromJson(json, FcCommonResponse.class);
            cachedJson = json;
        }
        return cachedResponse;
    }

    public static synchronized void setCommonResponse(FcCommonResponse commonResponse) {
        String json = gson.toJson(commonResponse);
        prefs().edit().putString(COMMON_RESPONSE, json).apply();
        cachedJson = json;
        cachedResponse = commonResponse;
    }

    public static int getCurrentSignedInPosition() {
        return prefs().getInt(CURRENT_SIGNED_IN_POSITION, 0);
    }

    public static void setCurrentSignedInPosition(int position) {
        prefs().edit().putInt(CURRENT_SIGNED_IN_POSITION, position).apply();
    }

    /** Signs out: the login state and the chat store go, the FCM token stays. */
    public static synchronized void clearData() {
        String fcmToken = getFcmToken();
        prefs().edit().clear().putString(FCM_TOKEN, fcmToken).apply();
        cachedJson = null;
        cachedResponse = null;
        ChatDatabase.clear();
    }

    public static String getFcmToken() {
        return prefs().getString(FCM_TOKEN, null);
    }

    public static void updateFcmToken(String token) {
        prefs().edit().putString(FCM_TOKEN, token).apply();
    }

    /** The device payload sent with a new workspace, as JSON. */
    public static String deviceDetails(Context context) {
        return gson.toJson(new OfficeChatDeviceDetails(351, 351));
    }

    public static void setWorkspacesMap(LinkedHashMap<String, String> workspacesMap) {
        prefs().edit().putString(WORKSPACES_MAP, gson.toJson(workspacesMap)).apply();
    }

    public static LinkedHashMap<String, String> getWorkspacesMap() {
        String json = prefs().getString(WORKSPACES_MAP, null);
        if (json == null) {
            return new LinkedHashMap<>();
        }
        return gson.fromJson(json, new TypeToken<LinkedHashMap<String, String>>() {
        }.getType());
    }

    public static long getLocalNotificationId() {
        return prefs().getLong(LOCAL_NOTIFICATION_ID, 0L);
    }

    public static void setLocalNotificationId(Long id) {
        prefs().edit().putLong(LOCAL_NOTIFICATION_ID, id == null ? 0L : id).apply();
    }
}
