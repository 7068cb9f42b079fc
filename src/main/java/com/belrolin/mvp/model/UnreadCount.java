/*
 * One unread entry kept in CommonData's notifications_count_list. NotificationCounter appends
 * entries with both flags false. Only the tagged and thread flags can be read here.
 */
package com.belrolin.mvp.model;

public class UnreadCount {
    private Long channelId;
    private String muid;
    private int notificationType;
    private boolean isTagged;
    private boolean isThread;

    public UnreadCount(Long channelId, String muid, int notificationType, boolean isTagged, boolean isThread) {
        this.channelId = channelId;
        this.muid = muid;
        this.notificationType = notificationType;
        this.isTagged = isTagged;
        this.isThread = isThread;
    }

    public boolean isTagged() { return isTagged; }
    public boolean isThread() { return isThread; }
}
