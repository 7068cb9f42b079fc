/*
 * Response holder for data.all_members; a new Data starts with an empty list.
 */
package com.belrolin.mvp.model;

import java.util.ArrayList;

public class GetAllMembersResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private ArrayList<GetAllMembers> all_members = new ArrayList<>();

        public ArrayList<GetAllMembers> getAllMembers() { return all_members; }
    }
}
