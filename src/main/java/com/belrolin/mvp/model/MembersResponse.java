/*
 * Response holder for data.members; a new Data carries an empty, non-null list.
 */
package com.belrolin.mvp.model;

import java.util.ArrayList;

public class MembersResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private ArrayList<Member> members = new ArrayList<>();

        public ArrayList<Member> getMembers() { return members; }
    }
}
