/*
 * Unread-notification list nested under data. Each entry names a channel, a message muid, an
 * optional thread muid, a tag flag and a notification type.
 */
package com.belrolin.mvp.model.unreadNotification;

import java.util.ArrayList;

public class UnreadNotificationResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        /**
         * A new Data starts with an empty list, not null.
         */
        private ArrayList<UnreadNotification> unread_notification = new ArrayList<>();

        public ArrayList<UnreadNotification> getUnreadNotification() { return unread_notification; }
    }

    public static class UnreadNotification {
        private Long channel_id;
        private String muid;
        private String thread_muid;
        /**
         * An Integer starting at 0, not a boolean, so callers compare it as a number, unlike
         * UnreadCount's boolean isTagged.
         */
        private Integer is_tagged = 0;
        private Integer notification_type;

        public Long getChannelId() { return channel_id; }
        public String getMuid() { return muid; }
        public String getThreadMuid() { return thread_muid; }
        public Integer getIsTagged() { return is_tagged; }
        public Integer getNotificationType() { return notification_type; }
    }
}
