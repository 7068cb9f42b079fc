package com.belrolin.mvp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MessageResponse {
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
        @SerializedName("messages")
        @Expose
        private ArrayList<Message> messages = new ArrayList<>();

        @SerializedName("label")
        @Expose
        private String label;

        @SerializedName("chat_type")
        @Expose
        private Integer chatType;

        @SerializedName("user_count")
        @Expose
        private Integer userCount = 0;

        @SerializedName("page_size")
        @Expose
        private Integer pageSize = 100;
        @SerializedName("is_member")
        @Expose
        private Boolean isMember = true;

        public ArrayList<Message> getMessages() {
            return messages;
        }

        public String getLabel() {
            return label;
        }

        public Integer getChatType() {
            return chatType;
        }

        public Integer getUserCount() {
            return userCount;
        }

        public Integer getPageSize() {
            return pageSize;
        }

        public Boolean getIsMember() {
            return isMember;
        }
    }
}
