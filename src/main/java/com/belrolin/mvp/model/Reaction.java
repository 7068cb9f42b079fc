/*
 * One emoji and the user ids that reacted with it.
 */
package com.belrolin.mvp.model;

import java.util.ArrayList;

public class Reaction {
    private String emoji;
    private ArrayList<Long> users = new ArrayList<>();

    public Reaction() {
    }

    public Reaction(String emoji, ArrayList<Long> users) {
        this.emoji = emoji;
        // Keeps the caller's list itself; the no-arg constructor leaves an empty list instead.
        this.users = users;
    }

    public String getEmoji() { return emoji; }
    public ArrayList<Long> getUsers() { return users; }
}
