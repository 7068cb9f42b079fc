/*
 * Member entry that CommonData.setGroupMembers stores as a JSON list. It can be built by the full
 * constructor or filled from a payload. Only the name, id and role have getters here.
 */
package com.belrolin.mvp.model;

public class GroupMember {
    private String full_name;
    private Long user_id;
    private String email;
    private String user_image;
    private String contact_number;
    private String role;
    private Integer status;

    /**
     * Takes every field in declaration order. The boxed user_id and status may be null.
     */
    public GroupMember(String full_name, Long user_id, String email, String user_image, String contact_number, String role, Integer status) {
        this.full_name = full_name;
        this.user_id = user_id;
        this.email = email;
        this.user_image = user_image;
        this.contact_number = contact_number;
        this.role = role;
        this.status = status;
    }

    public String getFullName() { return full_name; }
    public Long getUserId() { return user_id; }
    public String getRole() { return role; }
}
