/*
 * Group details nested under data: the member list, a custom label, a notification string and a
 * member count.
 */
package com.belrolin.mvp.model;

import java.util.ArrayList;

public class GroupInfoResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private ArrayList<GroupMember> chat_members = new ArrayList<>();

        private String custom_label;
        private String notification;
        /**
         * Starts at 0, so getUserCount on a new Data returns 0, not null.
         */
        private Integer user_count = 0;

        public ArrayList<GroupMember> getChatMembers() { return chat_members; }
        public String getCustomLabel() { return custom_label; }
        public String getNotification() { return notification; }
        public Integer getUserCount() { return user_count; }
    }
}
