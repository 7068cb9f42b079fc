/*
 * Mutable conversation row whose snake_case fields mirror the payload keys. Gson writes these
 * objects into CommonData's per-workspace conversation map, keyed by Long. Most fields are boxed,
 * so unset values stay null, but unread_count starts at 0 and members_info starts as an empty
 * list. Getter names do not always match the field names; for example, getChat_type and
 * getDateTime read chat_type and date_time.
 */
package com.belrolin.mvp.model;

import com.belrolin.mvp.data.model.creategroup.MembersInfo;

import java.util.ArrayList;

public class FuguConversation {
    /**
     * Boxed, so a conversation without a channel id reads null; callers that unbox it must check
     * for null first.
     */
    private Long channel_id;
    private String label;
    private String channel_image;
    private Long user_id;
    private Integer chat_type;
    /**
     * Starts at 0, so a new row reads zero unread instead of null; setUnreadCount can still store
     * null.
     */
    private Integer unread_count = 0;
    private String message;
    private Integer message_type;
    private String muid;
    private String date_time;
    /**
     * This field and the next have setters but no getters in this class.
     */
    private Long last_sent_by_id;
    private String last_sent_by_full_name;
    private Integer message_state;
    private String notification;
    private Integer other_user_type;
    /**
     * Starts as an empty list, so a new row's getMembersInfo returns a non-null list.
     */
    private ArrayList<MembersInfo> members_info = new ArrayList<>();

    public Long getChannelId() { return channel_id; }
    public void setChannelId(Long channel_id) { this.channel_id = channel_id; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getChannelImage() { return channel_image; }
    public void setChannelImage(String channel_image) { this.channel_image = channel_image; }
    public Long getUserId() { return user_id; }
    public void setUserId(Long user_id) { this.user_id = user_id; }
    public Integer getChat_type() { return chat_type; }
    public void setChat_type(Integer chat_type) { this.chat_type = chat_type; }
    public Integer getUnreadCount() { return unread_count; }
    public void setUnreadCount(Integer unread_count) { this.unread_count = unread_count; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public Integer getMessage_type() { return message_type; }
    public void setMessage_type(Integer message_type) { this.message_type = message_type; }
    public String getMuid() { return muid; }
    public void setMuid(String muid) { this.muid = muid; }
    public String getDateTime() { return date_time; }
    public void setDateTime(String date_time) { this.date_time = date_time; }
    public void setLast_sent_by_id(Long last_sent_by_id) { this.last_sent_by_id = last_sent_by_id; }
    public void setLast_sent_by_full_name(String last_sent_by_full_name) { this.last_sent_by_full_name = last_sent_by_full_name; }
    public Integer getMessageState() { return message_state; }
    public void setMessageState(Integer message_state) { this.message_state = message_state; }
    public String getNotification() { return notification; }
    public void setNotification(String notification) { this.notification = notification; }
    public Integer getOtherUserType() { return other_user_type; }
    public void setOtherUserType(Integer other_user_type) { this.other_user_type = other_user_type; }
    public ArrayList<MembersInfo> getMembersInfo() { return members_info; }
    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public void setMembersInfo(ArrayList<MembersInfo> members_info) { this.members_info = members_info; }
}
