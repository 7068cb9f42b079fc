/*
 * Notification entry; read_at is its only field with a setter, so marking it read changes nothing
 * else.
 */
package com.belrolin.mvp.model;

public class Notification {
    private Long id;
    private String notification_title;
    private String body;
    private Long channel_id;
    private String read_at;

    public Long getId() { return id; }
    /**
     * Returns notification_title.
     */
    public String getTitle() { return notification_title; }
    public String getBody() { return body; }
    public Long getChannelId() { return channel_id; }
    public String getReadAt() { return read_at; }
    public void setReadAt(String read_at) { this.read_at = read_at; }
}
