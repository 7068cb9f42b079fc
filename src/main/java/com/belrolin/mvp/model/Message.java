/*
 * Chat message that holds both the server's snake_case fields and local state, such as file paths,
 * upload and download status, progress and flags. The whole object serializes together, so the
 * local fields travel with it. getUuid falls back to the muid. clone gives a copy whose reactions
 * list can change without affecting the original.
 */
package com.belrolin.mvp.model;

import java.util.ArrayList;

public class Message implements Cloneable {
    private Long id;
    private String muid;
    private String uuid;
    private Long user_id;
    private String full_name;
    /**
     * Starts as "", like image_url, so a new message gives empty text rather than null.
     */
    private String message = "";
    /**
     * Defaults to 1 when it is never set.
     */
    private int message_type = 1;
    /**
     * A primitive int, so a missing status reads 0.
     */
    private int message_status;
    /**
     * Boxed and can be null; a caller that unboxes it without a check would throw.
     */
    private Integer message_index;
    private String date_time;
    private String image_url = "";
    private String thumbnail_url;
    private String image_url_100x100;
    private String url;
    private String file_name;
    private String file_size;
    private String thread_muid;
    /**
     * Starts false, but the setter accepts null, so getIsThreadMessage can return null.
     */
    private Boolean is_thread_message = false;
    private ArrayList<Reaction> reactions = new ArrayList<>();

    // Local state, kept with the message in the chat store
    private String filePath;
    private String sentFilePath;
    private String unsentFilePath;
    private String sharableImage_url;
    private String sharableImage_url_100x100;
    private String sharableThumbnailUrl;
    /**
     * The two status ints, currentprogress and downloadId all start at 0 until they are set.
     */
    private int uploadStatus;
    private int downloadStatus;
    private int currentprogress;
    private int downloadId;
    private boolean expired;
    private boolean sent;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getMuid() { return muid; }

    /** The client-made id; a message that came from the server has only its muid. */
    public String getUuid() { return uuid != null ? uuid : muid; }
    public Long getUserId() { return user_id; }
    public void setUserId(Long user_id) { this.user_id = user_id; }
    /**
     * Returns the sender's full_name.
     */
    public String getfromName() { return full_name; }
    public String getMessage() { return message; }
    public int getMessageType() { return message_type; }
    public int getMessageStatus() { return message_status; }
    public void setMessageStatus(int message_status) { this.message_status = message_status; }
    public Integer getMessageIndex() { return message_index; }
    /**
     * Returns date_time exactly as stored, with no conversion.
     */
    public String getSentAtUtc() { return date_time; }
    public String getImage_url() { return image_url; }
    public String getThumbnailUrl() { return thumbnail_url; }
    public void setThumbnailUrl(String thumbnail_url) { this.thumbnail_url = thumbnail_url; }
    public String getImage_url_100x100() { return image_url_100x100; }
    public void setImage_url_100x100(String image_url_100x100) { this.image_url_100x100 = image_url_100x100; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getFileName() { return file_name; }
    public void setFileName(String file_name) { this.file_name = file_name; }
    public String getFileSize() { return file_size; }
    public String getThreadMuid() { return thread_muid; }
    public Boolean getIsThreadMessage() { return is_thread_message; }
    public void setIsThreadMessage(Boolean is_thread_message) { this.is_thread_message = is_thread_message; }
    /**
     * Returns the live list, so changes to it change this message.
     */
    public ArrayList<Reaction> getReactions() { return reactions; }
    public void setReactions(ArrayList<Reaction> reactions) { this.reactions = reactions; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getSentFilePath() { return sentFilePath; }
    public void setSentFilePath(String sentFilePath) { this.sentFilePath = sentFilePath; }
    public String getUnsentFilePath() { return unsentFilePath; }
    public void setUnsentFilePath(String unsentFilePath) { this.unsentFilePath = unsentFilePath; }
    public String getSharableImage_url() { return sharableImage_url; }
    public void setSharableImage_url(String sharableImage_url) { this.sharableImage_url = sharableImage_url; }
    public String getSharableImage_url_100x100() { return sharableImage_url_100x100; }
    public void setSharableImage_url_100x100(String sharableImage_url_100x100) { this.sharableImage_url_100x100 = sharableImage_url_100x100; }
    public String getSharableThumbnailUrl() { return sharableThumbnailUrl; }
    public void setSharableThumbnailUrl(String sharableThumbnailUrl) { this.sharableThumbnailUrl = sharableThumbnailUrl; }
    public int getUploadStatus() { return uploadStatus; }
    public void setUploadStatus(int uploadStatus) { this.uploadStatus = uploadStatus; }
    public int getDownloadStatus() { return downloadStatus; }
    public void setDownloadStatus(int downloadStatus) { this.downloadStatus = downloadStatus; }
    public int getCurrentprogress() { return currentprogress; }
    public void setCurrentprogress(int currentprogress) { this.currentprogress = currentprogress; }
    public int getDownloadId() { return downloadId; }
    public void setDownloadId(int downloadId) { this.downloadId = downloadId; }
    public boolean isExpired() { return expired; }
    public void setExpired(boolean expired) { this.expired = expired; }
    public boolean isSent() { return sent; }
    public void setSent(boolean sent) { this.sent = sent; }

    /**
     * super.clone copies every field, which is enough for strings and primitives. Only reactions
     * gets a new list, so adding to or removing from the copy's list leaves the original alone.
     * The Reaction objects inside are shared, though:
     * copy.getReactions().get(0).getUsers().add(5L) also shows in the original.
     */
    @Override
    public Object clone() {
        try {
            Message copy = (Message) super.clone();
            copy.reactions = reactions == null ? null : new ArrayList<>(reactions);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Message implements Cloneable, so super.clone cannot throw here; the AssertionError
            // marks a path that cannot be reached.
            throw new AssertionError(e);
        }
    }
}
