package com.belrolin.mvp.constant;

import java.util.HashMap;
import java.util.Map;

public class FuguAppConstant {
    /** File type by extension; other extensions are plain files. */
    public static final Map<String, FileType> FILE_TYPE_MAP = new HashMap<>();

    static {
        for (String ext : "jpg jpeg png gif webp bmp".split(" ")) {
            FILE_TYPE_MAP.put(ext, FileType.IMAGE_FILE);
        }
        for (String ext : "mp4 3gp mkv webm mov".split(" ")) {
            FILE_TYPE_MAP.put(ext, FileType.VIDEO_FILE);
        }
    }

    /** Kind of a local file; its folder under the app's files directory. */
    public enum FileType {
        IMAGE_FILE("Images"), VIDEO_FILE("Videos"), FILE("Documents");

        private final String directory;

        FileType(String directory) {
            this.directory = directory;
        }

        public String getDirectory() {
            return directory;
        }
    }

    /** Upload and download states share one scale (the ordinal): Message.downloadStatus may hold either. */
    public enum UploadStatus {
        UPLOAD_FAILED, UPLOAD_IN_PROGRESS, UPLOAD_COMPLETED;

        public int getUploadStatus() {
            return ordinal();
        }
    }

    public enum DownloadStatus {
        DOWNLOAD_FAILED, DOWNLOAD_IN_PROGRESS, DOWNLOAD_COMPLETED;

        public int getDownloadStatus() {
            return ordinal();
        }
    }

    public enum NOTIFICATION_LEVEL {
        ALL_MESSAGES, ALL_MENTIONS, DIRECT_MESSAGES
    }

    public enum JitsiCallType {
        START_CONFERENCE, OFFER_CONFERENCE, REJECT_CONFERENCE, ANSWER_CONFERENCE, READY_TO_CONNECT_CONFERENCE
    }
}
