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

/**
 * Workspace-side cache ("fugu_data"): shared content, file paths, unread counts, conversations per
 * workspace secret key. The server URLs live in the "settings" file.
 */
public class CommonData {
    public static final String PREFS = "fugu_data";
    public static final String SETTINGS = "settings";

    private static final String GROUP_MEMBERS = "group_members";
    private static final String FILES_MAP = "files_map";
    private static final String FILE_LOCAL_PATHS = "file_local_paths";
    private static final String CACHED_FILE_PATHS = "cached_file_paths";
    private static final String DOWNLOAD_MAP = "download_map";
    private static final String CONVERSATION_LIST = "conversation_list_";
    private static final String IMAGE_URI = "image_uri";
    private static final String IMAGE_URI_MAIN = "image_uri_main";
    private static final String SHARED_TEXT = "shared_text";
    private static final String OTHER_FILES_URI_STRING = "other_files_uri_string";
    private static final String OTHER_FILES_URI = "other_files_uri";
    private static final String VIDEO_URI = "video_uri";
    private static final String VIDEO_URI_MAIN = "video_uri_main";
    private static final String MULTIPLE_IMAGE = "multiple_image";
    private static final String MULTIPLE_IMAGE_LIST = "multiple_image_list";
    private static final String NOTIFICATIONS_COUNT_LIST = "notifications_count_list";
    private static final String CONFERENCE_URL = "conference_url";
    private static final String APP_VERSION_COUNT = "app_version_count";
    private static final String WORKSPACE_RESPONSE = "workspace_response_";

    private static final Gson gson = new Gson();

    private static SharedPreferences prefs() {
        return MvpApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static synchronized void putJson(String key, Object value) {
        prefs().edit().putString(key, value == null ? null : gson.toJson(value)).apply();
    }

    private static synchronized <T> T getJson(String key, Type type) {
        String json = prefs().getString(key, null);
        return json == null ? null : gson.<T>fromJson(json, type);
    }

    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static String getString(String key) {
        return prefs().getString(key, null);
    }

    private static String setting(String key, int defaultRes) {
        Context context = MvpApplication.getAppContext();
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
                .getString(key, context.getString(defaultRes));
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
        putJson(GROUP_MEMBERS, groupMembers);
    }

    public static ArrayList<GroupMember> getGroupMembers() {
        ArrayList<GroupMember> list = getJson(GROUP_MEMBERS, new TypeToken<ArrayList<GroupMember>>() {
        }.getType());
        return list == null ? new ArrayList<GroupMember>() : list;
    }

    /** The uploaded or downloaded file of a message, found by its uuid or by its url. */
    public static synchronized void setFilesMap(String uuid, String url, String path) {
        HashMap<String, String> map = getFilesMap();
        map.put(uuid, path);
        if (url != null) {
            map.put(url, path);
        }
        putJson(FILES_MAP, map);
    }

    public static HashMap<String, String> getFilesMap() {
        HashMap<String, String> map = getJson(FILES_MAP, new TypeToken<HashMap<String, String>>() {
        }.getType());
        return map == null ? new HashMap<String, String>() : map;
    }

    public static synchronized void setFileLocalPath(String uuid, String path) {
        HashMap<String, String> map = getStringMap(FILE_LOCAL_PATHS);
        map.put(uuid, path);
        putJson(FILE_LOCAL_PATHS, map);
    }

    public static String getFileLocalPath(String uuid) {
        return getStringMap(FILE_LOCAL_PATHS).get(uuid);
    }

    public static synchronized void setCachedFilePath(String url, String uuid, String path) {
        HashMap<String, String> map = getStringMap(CACHED_FILE_PATHS);
        if (url != null) {
            map.put(url, path);
        }
        map.put(uuid, path);
        putJson(CACHED_FILE_PATHS, map);
    }

    /** The cached copy for a url, else for the message's uuid; null when neither is cached. */
    public static String getCachedFilePath(String url, String uuid) {
        HashMap<String, String> map = getStringMap(CACHED_FILE_PATHS);
        String path = url == null ? null : map.get(url);
        return path != null ? path : map.get(uuid);
    }

    private static HashMap<String, String> getStringMap(String key) {
        HashMap<String, String> map = getJson(key, new TypeToken<HashMap<String, String>>() {
        }.getType());
        return map == null ? new HashMap<String, String>() : map;
    }

    /** Row position of each running download, by message muid. */
    public static synchronized void updateDownloadMap(String muid, int position) {
        HashMap<String, Integer> map = getDownloadMap();
        map.put(muid, position);
        putJson(DOWNLOAD_MAP, map);
    }

    public static HashMap<String, Integer> getDownloadMap() {
        HashMap<String, Integer> map = getJson(DOWNLOAD_MAP, new TypeToken<HashMap<String, Integer>>() {
        }.getType());
        return map == null ? new HashMap<String, Integer>() : map;
    }

    public static LinkedHashMap<Long, FuguConversation> getConversationList(String appSecretKey) {
        return getJson(CONVERSATION_LIST + appSecretKey,
                new TypeToken<LinkedHashMap<Long, FuguConversation>>() {
                }.getType());
    }

    public static void setConversationList(String appSecretKey, LinkedHashMap<Long, FuguConversation> conversationList) {
        putJson(CONVERSATION_LIST + appSecretKey, conversationList);
    }

    public static void setImageUri(String imageUri) {
        putString(IMAGE_URI, imageUri);
    }

    public static String getImageUri() {
        return getString(IMAGE_URI);
    }

    public static void setImageUriMain(Uri uri) {
        putString(IMAGE_URI_MAIN, uri == null ? null : uri.toString());
    }

    public static Uri getImageUriMain() {
        String uri = getString(IMAGE_URI_MAIN);
        return uri == null ? null : Uri.parse(uri);
    }

    public static void setSharedText(String sharedText) {
        putString(SHARED_TEXT, sharedText);
    }

    public static String getSharedText() {
        return getString(SHARED_TEXT);
    }

    public static void setOtherFilesUriString(String uri) {
        putString(OTHER_FILES_URI_STRING, uri);
    }

    public static String getOtherFilesUriString() {
        return getString(OTHER_FILES_URI_STRING);
    }

    public static void setOtherFilesUri(Uri uri) {
        putString(OTHER_FILES_URI, uri == null ? null : uri.toString());
    }

    public static Uri getOtherFilesUri() {
        String uri = getString(OTHER_FILES_URI);
        return uri == null ? null : Uri.parse(uri);
    }

    public static void setVideoUri(String videoUri) {
        putString(VIDEO_URI, videoUri);
    }

    public static String getVideoUri() {
        return getString(VIDEO_URI);
    }

    public static void setVideoUriMain(Uri uri) {
        putString(VIDEO_URI_MAIN, uri == null ? null : uri.toString());
    }

    public static Uri getVideoUriMain() {
        String uri = getString(VIDEO_URI_MAIN);
        return uri == null ? null : Uri.parse(uri);
    }

    public static void setMultipleImage(String multipleImage) {
        putString(MULTIPLE_IMAGE, multipleImage);
    }

    public static String getMultipleImage() {
        return getString(MULTIPLE_IMAGE);
    }

    public static void setMultipleImageList(ArrayList<String> list) {
        putJson(MULTIPLE_IMAGE_LIST, list);
    }

    public static ArrayList<String> getMultipleImageList() {
        ArrayList<String> list = getJson(MULTIPLE_IMAGE_LIST, new TypeToken<ArrayList<String>>() {
        }.getType());
        return list == null ? new ArrayList<String>() : list;
    }

    public static void setNotificationsCountList(ArrayList<UnreadCount> list) {
        putJson(NOTIFICATIONS_COUNT_LIST, list);
    }

    public static ArrayList<UnreadCount> getNotificationCountList() {
        ArrayList<UnreadCount> list = getJson(NOTIFICATIONS_COUNT_LIST, new TypeToken<ArrayList<UnreadCount>>() {
        }.getType());
        return list == null ? new ArrayList<UnreadCount>() : list;
    }

    public static void setConferenceUrl(String url) {
        putString(CONFERENCE_URL, url);
    }

    public static String getConferenceUrl() {
        return getString(CONFERENCE_URL);
    }

    /** How often each app version's soft-update prompt was shown; null until first set. */
    public static AppVersionCount getAppVersionCount() {
        return getJson(APP_VERSION_COUNT, AppVersionCount.class);
    }

    public static void setAppVersionCount(HashMap<Integer, Integer> map) {
        putJson(APP_VERSION_COUNT, map);
    }

    /**
     * get(int) is declared here so Kotlin sees a platform Integer (Map.get is always seen as
     * nullable), which MainActivity compares with "<" directly.
     */
    public static class AppVersionCount extends HashMap<Integer, Integer> {
        public Integer get(int version) {
            return super.get(version);
        }
    }

    public static void setWorkspaceResponse(String appSecretKey, WorkspacesInfo workspacesInfo) {
        putJson(WORKSPACE_RESPONSE + appSecretKey, workspacesInfo);
    }

    public static WorkspacesInfo getWorkspaceResponse(String appSecretKey) {
        return getJson(WORKSPACE_RESPONSE + appSecretKey, WorkspacesInfo.class);
    }
}
