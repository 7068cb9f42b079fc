/*
 * Persists chat data as Gson JSON strings in the private "chat_database" SharedPreferences file:
 * message lists and maps per channel, the queue of unsent messages keyed by channel, conversation
 * maps keyed by app secret key, and notification ids per business. Each public accessor builds a
 * key, then goes through put or get, which do the JSON conversion. Methods that change a map load
 * the whole stored map, change it and write all of it back. The static synchronized methods share
 * one lock, the class, so these updates cannot interleave, and clear wipes every key at once.
 */
package com.belrolin.mvp.data.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrolin.mvp.MvpApplication;
import com.belrolin.mvp.model.FuguConversation;
import com.belrolin.mvp.model.Message;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Chat store ("chat_database"), used from many threads, so every access is synchronized. */
public class ChatDatabase {
    private static final Gson gson = new Gson();

    private static SharedPreferences prefs() {
        return MvpApplication.getAppContext().getSharedPreferences("chat_database", Context.MODE_PRIVATE);
    }

    private static void put(String key, Object value) {
        // apply updates the in-memory preferences at once and writes to disk later, so a get right
        // after a put already sees the new JSON.
        prefs().edit().putString(key, gson.toJson(value)).apply();
    }

    /** The stored value, or empty when there is none. */
    private static <T> T get(String key, TypeToken<T> type, T empty) {
        // Gson needs the full generic type from the TypeToken, because map keys are stored as JSON
        // strings and element classes are erased; only the token turns them back into Long or
        // Integer keys and Message or conversation objects.
        String json = prefs().getString(key, null);
        return json == null ? empty : gson.fromJson(json, type.getType());
    }

    public static synchronized void clear() {
        prefs().edit().clear().apply();
    }

    public static synchronized void setMessageList(ArrayList<Message> messageList, Long channelId) {
        put("message_list_" + channelId, messageList);
    }

    public static synchronized ArrayList<Message> getMessageList(Long channelId) {
        return get("message_list_" + channelId, new TypeToken<ArrayList<Message>>() {
        }, new ArrayList<Message>());
    }

    public static synchronized void setMessageMap(LinkedHashMap<String, Message> messageMap, Long channelId) {
        put("message_map_" + channelId, messageMap);
    }

    /** Stores one channel's queue; a channel with nothing left is dropped from the queue. */
    public static synchronized void setUnsentMessageMapByChannel(Long channelId, LinkedHashMap<String, Message> messageMap) {
        // The whole queue is loaded and written back for one channel's change; for example,
        // setting channel 5 to an empty or null map removes key 5 and leaves the other channels as
        // stored.
        LinkedHashMap<Long, LinkedHashMap<String, Message>> unsent = getUnsentMessageMap();
        if (messageMap == null || messageMap.isEmpty()) {
            unsent.remove(channelId);
        } else {
            unsent.put(channelId, messageMap);
        }
        put("unsent_message_map", unsent);
    }

    public static synchronized LinkedHashMap<String, Message> getUnsentMessageMapByChannel(Long channelId) {
        LinkedHashMap<String, Message> map = getUnsentMessageMap().get(channelId);
        // A channel with no queue gets a fresh empty map, which is not stored until it is passed
        // to setUnsentMessageMapByChannel.
        return map == null ? new LinkedHashMap<String, Message>() : map;
    }

    public static synchronized LinkedHashMap<Long, LinkedHashMap<String, Message>> getUnsentMessageMap() {
        return get("unsent_message_map", new TypeToken<LinkedHashMap<Long, LinkedHashMap<String, Message>>>() {
        }, new LinkedHashMap<Long, LinkedHashMap<String, Message>>());
    }

    public static synchronized LinkedHashMap<Long, FuguConversation> getConversationMap(String appSecretKey) {
        return get("conversation_map_" + appSecretKey, new TypeToken<LinkedHashMap<Long, FuguConversation>>() {
        }, new LinkedHashMap<Long, FuguConversation>());
    }

    public static synchronized void setConversationMap(Map<Long, FuguConversation> conversationMap, String appSecretKey) {
        put("conversation_map_" + appSecretKey, conversationMap);
    }

    /** Ids of the message notifications posted for each business. */
    public static synchronized HashMap<Integer, ArrayList<Integer>> getNotificationsMap() {
        return getIds("notifications_map");
    }

    /**
     * This method is not synchronized itself; addId takes the class lock.
     */
    public static void addNotification(Integer businessId, int notificationId) {
        addId("notifications_map", businessId, notificationId);
    }

    /** Ids of the call notifications posted for each business (tag "CALL"). */
    public static synchronized HashMap<Integer, ArrayList<Integer>> getCallNotificationsMap() {
        return getIds("call_notifications_map");
    }

    public static synchronized void removeCallNotifications(Long businessId) {
        HashMap<Integer, ArrayList<Integer>> map = getCallNotificationsMap();
        // The stored keys are Integer, so the Long id is narrowed first; a Long key never equals
        // an Integer key, and nothing would be removed.
        map.remove(businessId.intValue());
        put("call_notifications_map", map);
    }

    /**
     * Called only from the synchronized methods here, which hold the lock around it.
     */
    private static HashMap<Integer, ArrayList<Integer>> getIds(String key) {
        return get(key, new TypeToken<HashMap<Integer, ArrayList<Integer>>>() {
        }, new HashMap<Integer, ArrayList<Integer>>());
    }

    private static synchronized void addId(String key, Integer businessId, int notificationId) {
        HashMap<Integer, ArrayList<Integer>> map = getIds(key);
        // The business's list is created on first use and an id already present is skipped, so
        // adding 101 twice for business 3 stores {3: [101]}.
        ArrayList<Integer> ids = map.get(businessId);
        if (ids == null) {
            ids = new ArrayList<>();
            map.put(businessId, ids);
        }
        if (!ids.contains(notificationId)) {
            ids.add(notificationId);
        }
        put(key, map);
    }
}
