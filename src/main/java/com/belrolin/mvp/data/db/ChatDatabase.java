package com.belrolin.mvp.data.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrolin.mvp.MvpApplication;
import com.belrolin.mvp.model.FuguConversation;
import com.belrolin.mvp.model.Message;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Chat store ("chat_database"): messages per channel, the unsent queue, conversations per
 * workspace secret key and the ids of posted notifications per business. Used from many threads,
 * so every access is synchronized.
 */
public class ChatDatabase {
    public static final String PREFS = "chat_database";

    private static final String MESSAGE_LIST = "message_list_";
    private static final String MESSAGE_MAP = "message_map_";
    private static final String UNSENT_MESSAGE_MAP = "unsent_message_map";
    private static final String CONVERSATION_MAP = "conversation_map_";
    private static final String NOTIFICATIONS_MAP = "notifications_map";
    private static final String CALL_NOTIFICATIONS_MAP = "call_notifications_map";

    private static final Gson gson = new Gson();

    private static SharedPreferences prefs() {
        return MvpApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void put(String key, Object value) {
        prefs().edit().putString(key, gson.toJson(value)).apply();
    }

    private static <T> T get(String key, Type type) {
        String json = prefs().getString(key, null);
        return json == null ? null : gson.<T>fromJson(json, type);
    }

    public static synchronized void clear() {
        prefs().edit().clear().apply();
    }

    public static synchronized void setMessageList(ArrayList<Message> messageList, Long channelId) {
        put(MESSAGE_LIST + channelId, messageList);
    }

    public static synchronized ArrayList<Message> getMessageList(Long channelId) {
        ArrayList<Message> list = get(MESSAGE_LIST + channelId, new TypeToken<ArrayList<Message>>() {
        }.getType());
        return list == null ? new ArrayList<Message>() : list;
    }

    public static synchronized void setMessageMap(LinkedHashMap<String, Message> messageMap, Long channelId) {
        put(MESSAGE_MAP + channelId, messageMap);
    }

    public static synchronized LinkedHashMap<String, Message> getMessageMap(Long channelId) {
        LinkedHashMap<String, Message> map = get(MESSAGE_MAP + channelId,
                new TypeToken<LinkedHashMap<String, Message>>() {
                }.getType());
        return map == null ? new LinkedHashMap<String, Message>() : map;
    }

    /** Stores one channel's queue; a channel with nothing left is dropped from the queue. */
    public static synchronized void setUnsentMessageMapByChannel(Long channelId, LinkedHashMap<String, Message> messageMap) {
        LinkedHashMap<Long, LinkedHashMap<String, Message>> unsent = getUnsentMessageMap();
        if (messageMap == null || messageMap.isEmpty()) {
            unsent.remove(channelId);
        } else {
            unsent.put(channelId, messageMap);
        }
        put(UNSENT_MESSAGE_MAP, unsent);
    }

    public static synchronized LinkedHashMap<String, Message> getUnsentMessageMapByChannel(Long channelId) {
        LinkedHashMap<String, Message> map = getUnsentMessageMap().get(channelId);
        return map == null ? new LinkedHashMap<String, Message>() : map;
    }

    public static synchronized LinkedHashMap<Long, LinkedHashMap<String, Message>> getUnsentMessageMap() {
        LinkedHashMap<Long, LinkedHashMap<String, Message>> map = get(UNSENT_MESSAGE_MAP,
                new TypeToken<LinkedHashMap<Long, LinkedHashMap<String, Message>>>() {
                }.getType());
        return map == null ? new LinkedHashMap<Long, LinkedHashMap<String, Message>>() : map;
    }

    public static synchronized LinkedHashMap<Long, FuguConversation> getConversationMap(String appSecretKey) {
        LinkedHashMap<Long, FuguConversation> map = get(CONVERSATION_MAP + appSecretKey,
                new TypeToken<LinkedHashMap<Long, FuguConversation>>() {
                }.getType());
        return map == null ? new LinkedHashMap<Long, FuguConversation>() : map;
    }

    public static synchronized void setConversationMap(Map<Long, FuguConversation> conversationMap, String appSecretKey) {
        put(CONVERSATION_MAP + appSecretKey, conversationMap);
    }

    /** Ids of the message notifications posted for each business. */
    public static synchronized HashMap<Integer, ArrayList<Integer>> getNotificationsMap() {
        HashMap<Integer, ArrayList<Integer>> map = get(NOTIFICATIONS_MAP,
                new TypeToken<HashMap<Integer, ArrayList<Integer>>>() {
                }.getType());
        return map == null ? new HashMap<Integer, ArrayList<Integer>>() : map;
    }

    public static synchronized void addNotification(Integer businessId, int notificationId) {
        HashMap<Integer, ArrayList<Integer>> map = getNotificationsMap();
        ArrayList<Integer> ids = map.get(businessId);
        if (ids == null) {
            ids = new ArrayList<>();
            map.put(businessId, ids);
        }
        if (!ids.contains(notificationId)) {
            ids.add(notificationId);
        }
        put(NOTIFICATIONS_MAP, map);
    }

    public static synchronized void removeNotifications(Integer businessId) {
        HashMap<Integer, ArrayList<Integer>> map = getNotificationsMap();
        map.remove(businessId);
        put(NOTIFICATIONS_MAP, map);
    }

    /** Ids of the call notifications posted for each business (tag "CALL"). */
    public static synchronized HashMap<Integer, ArrayList<Integer>> getCallNotificationsMap() {
        HashMap<Integer, ArrayList<Integer>> map = get(CALL_NOTIFICATIONS_MAP,
                new TypeToken<HashMap<Integer, ArrayList<Integer>>>() {
                }.getType());
        return map == null ? new HashMap<Integer, ArrayList<Integer>>() : map;
    }

    public static synchronized void addCallNotification(Integer businessId, int notificationId) {
        HashMap<Integer, ArrayList<Integer>> map = getCallNotificationsMap();
        ArrayList<Integer> ids = map.get(businessId);
        if (ids == null) {
            ids = new ArrayList<>();
            map.put(businessId, ids);
        }
        if (!ids.contains(notificationId)) {
            ids.add(notificationId);
        }
        put(CALL_NOTIFICATIONS_MAP, map);
    }

    public static synchronized void removeCallNotifications(Long businessId) {
        HashMap<Integer, ArrayList<Integer>> map = getCallNotificationsMap();
        map.remove(businessId.intValue());
        put(CALL_NOTIFICATIONS_MAP, map);
    }
}
