package com.belrolin.mvp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Reaction {
    @SerializedName("emoji")
    @Expose
    private String emoji;
    @SerializedName("users")
    @Expose
    private ArrayList<Long> users = new ArrayList<>();

    public Reaction() {
    }

    public Reaction(String emoji, ArrayList<Long> users) {
        this.emoji = emoji;
        this.users = users;
    }

    public String getEmoji() {
        return emoji;
    }

    public ArrayList<Long> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<Long> users) {
        this.users = users;
    }
}
