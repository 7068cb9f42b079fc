package com.belrolin.mvp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GroupInfoResponse {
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
        @SerializedName("chat_members")
        @Expose
        private ArrayList<GroupMember> chatMembers = new ArrayList<>();

        @SerializedName("custom_label")
        @Expose
        private String customLabel;

        @SerializedName("notification")
        @Expose
        private String notification;

        @SerializedName("user_count")
        @Expose
        private Integer userCount = 0;

        public ArrayList<GroupMember> getChatMembers() {
            return chatMembers;
        }

        public String getCustomLabel() {
            return customLabel;
        }

        public String getNotification() {
            return notification;
        }

        public Integer getUserCount() {
            return userCount;
        }
    }
}
