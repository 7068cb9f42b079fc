package com.belrolin.mvp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GroupMember {
    @SerializedName("full_name")
    @Expose
    private String fullName;
    @SerializedName("user_id")
    @Expose
    private Long userId;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("user_image")
    @Expose
    private String userImage;
    @SerializedName("contact_number")
    @Expose
    private String contactNumber;
    @SerializedName("role")
    @Expose
    private String role;
    @SerializedName("status")
    @Expose
    private Integer status;

    public GroupMember(String fullName, Long userId, String email, String userImage, String contactNumber, String role, Integer status) {
        this.fullName = fullName;
        this.userId = userId;
        this.email = email;
        this.userImage = userImage;
        this.contactNumber = contactNumber;
        this.role = role;
        this.status = status;
    }

    public String getFullName() {
        return fullName;
    }

    public Long getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getRole() {
        return role;
    }

    public Integer getStatus() {
        return status;
    }
}
