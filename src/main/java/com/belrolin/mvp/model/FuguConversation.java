package com.belrolin.mvp.model;

import com.belrolin.mvp.data.model.creategroup.MembersInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FuguConversation {
    @SerializedName("channel_id")
    @Expose
    private Long channelId;
    @SerializedName("label")
    @Expose
    private String label;
    @SerializedName("channel_image")
    @Expose
    private String channelImage;
    @SerializedName("user_id")
    @Expose
    private Long userId;
    @SerializedName("chat_type")
    @Expose
    private Integer chat_type;
    @SerializedName("unread_count")
    @Expose
    private Integer unreadCount = 0;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("message_type")
    @Expose
    private Integer message_type;
    @SerializedName("muid")
    @Expose
    private String muid;
    @SerializedName("date_time")
    @Expose
    private String dateTime;
    @SerializedName("last_sent_by_id")
    @Expose
    private Long last_sent_by_id;
    @SerializedName("last_sent_by_full_name")
    @Expose
    private String last_sent_by_full_name;
    @SerializedName("message_state")
    @Expose
    private Integer messageState;
    @SerializedName("notification")
    @Expose
    private String notification;
    @SerializedName("other_user_type")
    @Expose
    private Integer otherUserType;
    @SerializedName("members_info")
    @Expose
    private ArrayList<MembersInfo> membersInfo = new ArrayList<>();

    public Long getChannelId() {
        return channelId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getChannelImage() {
        return channelImage;
    }

    public void setChannelImage(String channelImage) {
        this.channelImage = channelImage;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getChat_type() {
        return chat_type;
    }

    public void setChat_type(Integer chat_type) {
        this.chat_type = chat_type;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getMessage_type() {
        return message_type;
    }

    public void setMessage_type(Integer message_type) {
        this.message_type = message_type;
    }

    public String getMuid() {
        return muid;
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public Long getLast_sent_by_id() {
        return last_sent_by_id;
    }

    public void setLast_sent_by_id(Long last_sent_by_id) {
        this.last_sent_by_id = last_sent_by_id;
    }

    public String getLast_sent_by_full_name() {
        return last_sent_by_full_name;
    }

    public void setLast_sent_by_full_name(String last_sent_by_full_name) {
        this.last_sent_by_full_name = last_sent_by_full_name;
    }

    public Integer getMessageState() {
        return messageState;
    }

    public void setMessageState(Integer messageState) {
        this.messageState = messageState;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public Integer getOtherUserType() {
        return otherUserType;
    }

    public void setOtherUserType(Integer otherUserType) {
        this.otherUserType = otherUserType;
    }

    public ArrayList<MembersInfo> getMembersInfo() {
        return membersInfo;
    }

    public void setMembersInfo(ArrayList<MembersInfo> membersInfo) {
        this.membersInfo = membersInfo;
    }
}
