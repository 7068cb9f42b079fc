/*
 * Keeps the login state in the private "common_data" SharedPreferences file: the login response as
 * Gson JSON, the index of the signed-in workspace, the FCM token, the workspaces map and a stored
 * local notification id. getCommonResponse parses the JSON only when it differs from the last
 * string seen, and otherwise returns the same cached object. setCommonResponse updates the store
 * and the cache together. clearData wipes this file except the token, then empties ChatDatabase.
 */
package com.belrolin.mvp.data.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrolin.mvp.MvpApplication;
import com.belrolin.mvp.data.model.fcCommon.FcCommonResponse;
import com.belrolin.mvp.utils.FuguUtils;
import com.google.gson.Gson;

import java.util.LinkedHashMap;

/** Login state ("common_data"): the login response, the signed-in workspace, the FCM token. */
public class CommonData {
    private static final Gson gson = new Gson();
    private static String cachedJson;
    private static FcCommonResponse cachedResponse;

    private static SharedPreferences prefs() {
        return MvpApplication.getAppContext().getSharedPreferences("common_data", Context.MODE_PRIVATE);
    }

    /** Null before login. The parsed response is reused while the stored JSON is unchanged. */
    public static synchronized FcCommonResponse getCommonResponse() {
        String json = prefs().getString("common_response", null);
        if (json == null) {
            cachedJson = null;
            cachedResponse = null;
        } else if (!json.equals(cachedJson)) {
            cachedResponse = gson.fromJson(json, FcCommonResponse.class);
            cachedJson = json;
        }
        // Each call returns the same instance, so changes a caller makes to it are shared but are
        // not persisted until setCommonResponse is called.
        return cachedResponse;
    }

    public static synchronized void setCommonResponse(FcCommonResponse commonResponse) {
        String json = gson.toJson(commonResponse);
        prefs().edit().putString("common_response", json).apply();
        cachedJson = json;
        cachedResponse = commonResponse;
    }

    public static int getCurrentSignedInPosition() {
        return prefs().getInt("current_signed_in_position", 0);
    }

    public static void setCurrentSignedInPosition(int position) {
        prefs().edit().putInt("current_signed_in_position", position).apply();
    }

    /** Signs out: the login state and the chat store go, the FCM token stays. */
    public static synchronized void clearData() {
        String fcmToken = getFcmToken();
        // SharedPreferences runs clear before the editor's puts whatever the call order, so the
        // token read above survives; a null token makes putString remove the key.
        prefs().edit().clear().putString("fcm_token", fcmToken).apply();
        cachedJson = null;
        cachedResponse = null;
        ChatDatabase.clear();
    }

    public static String getFcmToken() {
        return prefs().getString("fcm_token", null);
    }

    public static void updateFcmToken(String token) {
        prefs().edit().putString("fcm_token", token).apply();
    }

    /** The device payload sent with a new workspace, as JSON. */
    public static String deviceDetails(Context context) {
        return FuguUtils.getDeviceDetails(context).toString();
    }

    public static void setWorkspacesMap(LinkedHashMap<String, String> workspacesMap) {
        prefs().edit().putString("workspaces_map", gson.toJson(workspacesMap)).apply();
    }

    public static long getLocalNotificationId() {
        return prefs().getLong("local_notification_id", 0L);
    }

    public static void setLocalNotificationId(Long id) {
        // A null id is stored as 0, the same value that is returned when nothing is stored.
        prefs().edit().putLong("local_notification_id", id == null ? 0L : id).apply();
    }
}
