package com.belrolin.mvp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notification {
    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("notification_title")
    @Expose
    private String title;
    @SerializedName("body")
    @Expose
    private String body;
    @SerializedName("channel_id")
    @Expose
    private Long channelId;
    @SerializedName("muid")
    @Expose
    private String muid;
    @SerializedName("read_at")
    @Expose
    private String readAt;
    @SerializedName("date_time")
    @Expose
    private String dateTime;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Long getChannelId() {
        return channelId;
    }

    public String getMuid() {
        return muid;
    }

    public String getReadAt() {
        return readAt;
    }

    public void setReadAt(String readAt) {
        this.readAt = readAt;
    }

    public String getDateTime() {
        return dateTime;
    }
}
