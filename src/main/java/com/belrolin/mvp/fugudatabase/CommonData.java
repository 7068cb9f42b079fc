/*
 * Keeps workspace data in the private "fugu_data" preferences file and reads the server URLs from
 * the separate "settings" file, falling back to string resources. Typed values go through putJson
 * and getJson, which turn them into Gson JSON strings and then call putString and getString. Keyed
 * path maps are read, changed and written back by putInMap. Writes use apply(), so a value can be
 * read back at once while the disk write finishes later. clear() empties only "fugu_data", so the
 * server URLs survive it.
 */
package com.belrolin.mvp.fugudatabase;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.belrolin.mvp.MvpApplication;
import com.belrolin.mvp.R;
import com.belrolin.mvp.data.model.fcCommon.WorkspacesInfo;
import com.belrolin.mvp.model.FuguConversation;
import com.belrolin.mvp.model.GroupMember;
import com.belrolin.mvp.model.UnreadCount;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/** Workspace-side cache ("fugu_data"); the server URLs live in the "settings" file. */
public class CommonData {
    /**
     * One Gson instance serves every call; Gson holds no per-call state, so sharing it across
     * threads is fine.
     */
    private static final Gson gson = new Gson();

    /**
     * Looked up on each call; Android caches a preferences object per file name, so every call
     * gets the same instance.
     */
    private static SharedPreferences prefs() {
        return MvpApplication.getAppContext().getSharedPreferences("fugu_data", Context.MODE_PRIVATE);
    }

    /**
     * A null value is stored as a null string, which removes the key, so a later getJson on it
     * returns null.
     */
    private static synchronized void putJson(String key, Object value) {
        putString(key, value == null ? null : gson.toJson(value));
    }

    /**
     * The Type argument carries the generic types that Gson needs, for example a TypeToken of
     * HashMap<String, String>; a missing key returns null before any parsing.
     */
    private static synchronized <T> T getJson(String key, Type type) {
        String json = getString(key);
        return json == null ? null : gson.<T>fromJson(json, type);
    }

    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static String getString(String key) {
        return prefs().getString(key, null);
    }

    /**
     * The resource default is used only when the key has never been written to "settings".
     */
    private static String setting(String key, int defaultRes) {
        Context context = MvpApplication.getAppContext();
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString(key, context.getString(defaultRes));
    }

    public static String getOCServerUrl() {
        return setting("chat_api_url", R.string.default_chat_api_url);
    }

    public static String getAccountServerUrl() {
        return setting("account_api_url", R.string.default_account_api_url);
    }

    public static String getSocketUrl() {
        return setting("socket_url", R.string.default_socket_url);
    }

    public static void clear() {
        prefs().edit().clear().apply();
    }

    public static void setGroupMembers(ArrayList<GroupMember> groupMembers) {
        putJson("group_members", groupMembers);
    }

    private static synchronized <V> void putInMap(String key, V value, String... ids) {
        HashMap<String, V> map = getJson(key, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        if (map == null) {
            map = new HashMap<>();
        }
        for (String id : ids) {
            if (id != null) {
                map.put(id, value);
            }
        }
        putJson(key, map);
    }

    /** The uploaded or downloaded file of a message, by its uuid and its url. */
    public static void setFilesMap(String uuid, String url, String path) {
        // The same path goes under both the uuid and the url, so a lookup by either key finds it.
        putInMap("files_map", path, uuid, url);
    }

    public static void setFileLocalPath(String uuid, String path) {
        putInMap("file_local_paths", path, uuid);
    }

    public static void setCachedFilePath(String url, String uuid, String path) {
        putInMap("cached_file_paths", path, url, uuid);
    }

    /** The cached copy for a url, else for the message's uuid; null when neither is cached. */
    public static String getCachedFilePath(String url, String uuid) {
        HashMap<String, String> map = getJson("cached_file_paths", new TypeToken<HashMap<String, String>>() {
        }.getType());
        // A null map or a null url skips the url lookup.
        String path = map == null || url == null ? null : map.get(url);
        return path != null || map == null ? path : map.get(uuid);
    }

    /** Row position of each running download, by message muid. */
    public static void updateDownloadMap(String muid, int position) {
        // Each call adds or replaces the position of one muid; entries for other muids stay.
        putInMap("download_map", position, muid);
    }

    public static LinkedHashMap<Long, FuguConversation> getConversationList(String appSecretKey) {
        // Each appSecretKey has its own key. Gson fills the LinkedHashMap in JSON order and parses
        // the Long keys from their JSON strings.
        return getJson("conversation_list_" + appSecretKey, new TypeToken<LinkedHashMap<Long, FuguConversation>>() {
        }.getType());
    }

    public static void setConversationList(String appSecretKey, LinkedHashMap<Long, FuguConversation> conversationList) {
        putJson("conversation_list_" + appSecretKey, conversationList);
    }

    public static void setImageUri(String imageUri) {
        putString("image_uri", imageUri);
    }

    public static String getImageUri() {
        return getString("image_uri");
    }

    public static void setImageUriMain(Uri uri) {
        // String.valueOf turns a null uri into the text "null" rather than removing the key; the
        // same holds for the other Uri setters.
        putString("image_uri_main", String.valueOf(uri));
    }

    public static void setSharedText(String sharedText) {
        putString("shared_text", sharedText);
    }

    public static String getSharedText() {
        return getString("shared_text");
    }

    public static void setOtherFilesUriString(String uri) {
        putString("other_files_uri_string", uri);
    }

    public static String getOtherFilesUriString() {
        return getString("other_files_uri_string");
    }

    public static void setOtherFilesUri(Uri uri) {
        putString("other_files_uri", String.valueOf(uri));
    }

    public static void setVideoUri(String videoUri) {
        putString("video_uri", videoUri);
    }

    public static String getVideoUri() {
        return getString("video_uri");
    }

    public static void setVideoUriMain(Uri uri) {
        putString("video_uri_main", String.valueOf(uri));
    }

    public static void setMultipleImage(String multipleImage) {
        putString("multiple_image", multipleImage);
    }

    public static String getMultipleImage() {
        return getString("multiple_image");
    }

    public static void setMultipleImageList(ArrayList<String> list) {
        putJson("multiple_image_list", list);
    }

    public static ArrayList<String> getMultipleImageList() {
        ArrayList<String> list = getJson("multiple_image_list", new TypeToken<ArrayList<String>>() {
        }.getType());
        // Returns a new empty list when nothing is stored. Changes to the returned list are saved
        // only by passing it to setMultipleImageList.
        return list == null ? new ArrayList<String>() : list;
    }

    public static void setNotificationsCountList(ArrayList<UnreadCount> list) {
        putJson("notifications_count_list", list);
    }

    public static ArrayList<UnreadCount> getNotificationCountList() {
        ArrayList<UnreadCount> list = getJson("notifications_count_list", new TypeToken<ArrayList<UnreadCount>>() {
        }.getType());
        // Returns an empty list when nothing is stored, so NotificationCounter can append to it
        // and save it back without a null check.
        return list == null ? new ArrayList<UnreadCount>() : list;
    }

    public static void setConferenceUrl(String url) {
        putString("conference_url", url);
    }

    /** How often each app version's soft-update prompt was shown; null until first set. */
    public static AppVersionCount getAppVersionCount() {
        // Read as the subclass, so callers get its int get. The map keys come back from their JSON
        // strings as Integers.
        return getJson("app_version_count", AppVersionCount.class);
    }

    public static void setAppVersionCount(HashMap<Integer, Integer> map) {
        // Stored as a plain HashMap; its JSON has the same shape that getAppVersionCount parses
        // back.
        putJson("app_version_count", map);
    }

    /** get(int) gives Kotlin a platform Integer (Map.get is nullable), which MainActivity compares with "<". */
    public static class AppVersionCount extends HashMap<Integer, Integer> {
        /**
         * Boxes version and delegates to HashMap.get; returns null for a version with no entry.
         */
        public Integer get(int version) {
            return super.get(version);
        }
    }

    public static void setWorkspaceResponse(String appSecretKey, WorkspacesInfo workspacesInfo) {
        // One cached workspace response is kept per appSecretKey.
        putJson("workspace_response_" + appSecretKey, workspacesInfo);
    }
}
