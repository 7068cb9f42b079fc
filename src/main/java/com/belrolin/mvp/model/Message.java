package com.belrolin.mvp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Message implements Cloneable {
    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("muid")
    @Expose
    private String muid;
    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("user_id")
    @Expose
    private Long userId;
    @SerializedName("full_name")
    @Expose
    private String fromName;
    @SerializedName("message")
    @Expose
    private String message = "";
    @SerializedName("message_type")
    @Expose
    private int messageType = 1;
    @SerializedName("message_status")
    @Expose
    private int messageStatus;
    @SerializedName("message_index")
    @Expose
    private Integer messageIndex;
    @SerializedName("date_time")
    @Expose
    private String sentAtUtc;
    @SerializedName("image_url")
    @Expose
    private String image_url = "";
    @SerializedName("thumbnail_url")
    @Expose
    private String thumbnailUrl;
    @SerializedName("image_url_100x100")
    @Expose
    private String image_url_100x100;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("file_name")
    @Expose
    private String fileName;
    @SerializedName("file_size")
    @Expose
    private String fileSize;
    @SerializedName("thread_muid")
    @Expose
    private String threadMuid;
    @SerializedName("is_thread_message")
    @Expose
    private Boolean isThreadMessage = false;
    @SerializedName("reactions")
    @Expose
    private ArrayList<Reaction> reactions = new ArrayList<>();

    // Local state, kept with the message in the chat store
    private String filePath;
    private String sentFilePath;
    private String unsentFilePath;
    private String sharableImage_url;
    private String sharableImage_url_100x100;
    private String sharableThumbnailUrl;
    private int uploadStatus;
    private int downloadStatus;
    private int currentprogress;
    private int downloadId;
    private boolean expired;
    private boolean sent;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMuid() {
        return muid;
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }

    /** The client-made id; a message that came from the server has only its muid. */
    public String getUuid() {
        return uuid != null ? uuid : muid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getfromName() {
        return fromName;
    }

    public void setfromName(String fromName) {
        this.fromName = fromName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public Integer getMessageIndex() {
        return messageIndex;
    }

    public void setMessageIndex(Integer messageIndex) {
        this.messageIndex = messageIndex;
    }

    public String getSentAtUtc() {
        return sentAtUtc;
    }

    public void setSentAtUtc(String sentAtUtc) {
        this.sentAtUtc = sentAtUtc;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getImage_url_100x100() {
        return image_url_100x100;
    }

    public void setImage_url_100x100(String image_url_100x100) {
        this.image_url_100x100 = image_url_100x100;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getThreadMuid() {
        return threadMuid;
    }

    public void setThreadMuid(String threadMuid) {
        this.threadMuid = threadMuid;
    }

    public Boolean getIsThreadMessage() {
        return isThreadMessage;
    }

    public void setIsThreadMessage(Boolean isThreadMessage) {
        this.isThreadMessage = isThreadMessage;
    }

    public ArrayList<Reaction> getReactions() {
        return reactions;
    }

    public void setReactions(ArrayList<Reaction> reactions) {
        this.reactions = reactions;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSentFilePath() {
        return sentFilePath;
    }

    public void setSentFilePath(String sentFilePath) {
        this.sentFilePath = sentFilePath;
    }

    public String getUnsentFilePath() {
        return unsentFilePath;
    }

    public void setUnsentFilePath(String unsentFilePath) {
        this.unsentFilePath = unsentFilePath;
    }

    public String getSharableImage_url() {
        return sharableImage_url;
    }

    public void setSharableImage_url(String sharableImage_url) {
        this.sharableImage_url = sharableImage_url;
    }

    public String getSharableImage_url_100x100() {
        return sharableImage_url_100x100;
    }

    public void setSharableImage_url_100x100(String sharableImage_url_100x100) {
        this.sharableImage_url_100x100 = sharableImage_url_100x100;
    }

    public String getSharableThumbnailUrl() {
        return sharableThumbnailUrl;
    }

    public void setSharableThumbnailUrl(String sharableThumbnailUrl) {
        this.sharableThumbnailUrl = sharableThumbnailUrl;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getCurrentprogress() {
        return currentprogress;
    }

    public void setCurrentprogress(int currentprogress) {
        this.currentprogress = currentprogress;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    @Override
    public Object clone() {
        try {
            Message copy = (Message) super.clone();
            copy.reactions = reactions == null ? null : new ArrayList<>(reactions);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
