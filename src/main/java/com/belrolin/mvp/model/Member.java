package com.belrolin.mvp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Member {
    @SerializedName("user_id")
    @Expose
    private Long userId;
    @SerializedName("full_name")
    @Expose
    private String name = "";
    @SerializedName("user_image")
    @Expose
    private String userImage;
    @SerializedName("email")
    @Expose
    private String email;

    public Long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getEmail() {
        return email;
    }
}
