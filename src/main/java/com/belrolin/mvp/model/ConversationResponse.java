/*
 * Response holder that nests the conversation list under data.
 */
package com.belrolin.mvp.model;

import java.util.ArrayList;

public class ConversationResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        /**
         * A newly built Data holds an empty list, not null.
         */
        private ArrayList<FuguConversation> conversation_list = new ArrayList<>();

        public ArrayList<FuguConversation> getConversationList() { return conversation_list; }
    }
}
