package com.belrolin.mvp.model;

/**
 * Gallery item that ties a local path to a message's muid, an id and a transition name.
 */
public class ImageItem {
    private String path;
    private String muid;
    private String id;
    private String transitionName;
    private Message message;

    public ImageItem(String path, String muid, String id, String sentAtUtc, Message message) {
        this.path = path;
        this.muid = muid;
        this.id = id;
        // The send time becomes the transition name, so two items sent at the same time get the
        // same name.
        this.transitionName = sentAtUtc;
        this.message = message;
    }

    public String getPath() { return path; }
    public String getMuid() { return muid; }
    public String getId() { return id; }
    public String getTransitionName() { return transitionName; }
}
