/*
 * Plain holder for a group member's id, name and image; its snake_case fields match JSON keys
 * under Gson's default naming, and only the id has a getter.
 */
package com.belrolin.mvp.data.model.creategroup;

public class MembersInfo {
    private Long user_id;
    private String full_name;
    private String user_image;

    public Long getUserId() { return user_id; }
    public void setUserId(Long user_id) { this.user_id = user_id; }
    public void setFullName(String full_name) { this.full_name = full_name; }
    public void setUserImage(String user_image) { this.user_image = user_image; }
}
