package com.belrolin.mvp.model.unreadNotification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UnreadNotificationResponse {
    @SerializedName("statusCode")
    @Expose
    private Integer statusCode;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private Data data;

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("unread_notification")
        @Expose
        private ArrayList<UnreadNotification> unreadNotification = new ArrayList<>();

        public ArrayList<UnreadNotification> getUnreadNotification() {
            return unreadNotification;
        }
    }

    public static class UnreadNotification {
        @SerializedName("channel_id")
        @Expose
        private Long channelId;
        @SerializedName("muid")
        @Expose
        private String muid;
        @SerializedName("thread_muid")
        @Expose
        private String threadMuid;
        @SerializedName("is_tagged")
        @Expose
        private Integer isTagged = 0;
        @SerializedName("notification_type")
        @Expose
        private Integer notificationType;

        public Long getChannelId() {
            return channelId;
        }

        public String getMuid() {
            return muid;
        }

        public String getThreadMuid() {
            return threadMuid;
        }

        public Integer getIsTagged() {
            return isTagged;
        }

        public Integer getNotificationType() {
            return notificationType;
        }
    }
}
