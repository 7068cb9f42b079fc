/*
 * Read-only member row; user_image is held but has no getter here.
 */
package com.belrolin.mvp.model;

public class GetAllMembers {
    private Long user_id;
    private String full_name;
    private String email;
    private String user_image;

    public Long getUserId() { return user_id; }
    public String getFullName() { return full_name; }
    public String getEmail() { return email; }
}
