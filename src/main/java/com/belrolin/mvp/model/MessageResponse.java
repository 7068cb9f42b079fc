/*
 * One page of messages nested under data, with the channel label, chat type, member count, page
 * size and membership flag.
 */
package com.belrolin.mvp.model;

import java.util.ArrayList;

public class MessageResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private ArrayList<Message> messages = new ArrayList<>();

        private String label;
        private Integer chat_type;
        /**
         * A new Data reads user_count 0, page_size 100 and is_member true, not null.
         */
        private Integer user_count = 0;
        private Integer page_size = 100;
        private Boolean is_member = true;

        public ArrayList<Message> getMessages() { return messages; }
        public String getLabel() { return label; }
        public Integer getChatType() { return chat_type; }
        public Integer getUserCount() { return user_count; }
        public Integer getPageSize() { return page_size; }
        public Boolean getIsMember() { return is_member; }
    }
}
