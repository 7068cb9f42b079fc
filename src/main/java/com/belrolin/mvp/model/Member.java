/*
 * Member row whose full_name starts as "", so getName on a new object gives an empty string rather
 * than null.
 */
package com.belrolin.mvp.model;

public class Member {
    private Long user_id;
    private String full_name = "";
    private String user_image;
    private String email;

    public Long getUserId() { return user_id; }
    public String getName() { return full_name; }
}
