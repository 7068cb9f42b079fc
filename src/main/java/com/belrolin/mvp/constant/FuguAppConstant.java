package com.belrolin.mvp.constant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FuguAppConstant {

    public static final Map<String, FileType> FILE_TYPE_MAP;

    static {
        HashMap<String, FileType> map = new HashMap<>();
        for (String ext : new String[]{"jpg", "jpeg", "png", "gif", "webp", "bmp"}) {
            map.put(ext, FileType.IMAGE_FILE);
        }
        for (String ext : new String[]{"mp4", "3gp", "mkv", "webm", "mov", "avi"}) {
            map.put(ext, FileType.VIDEO_FILE);
        }
        for (String ext : new String[]{"mp3", "wav", "ogg", "m4a", "aac", "amr"}) {
            map.put(ext, FileType.AUDIO_FILE);
        }
        for (String ext : new String[]{"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "csv", "zip", "rar", "apk"}) {
            map.put(ext, FileType.FILE);
        }
        FILE_TYPE_MAP = Collections.unmodifiableMap(map);
    }

    /** Kind of a local file; its folder under the app's files directory. */
    public enum FileType {
        IMAGE_FILE("Images"),
        VIDEO_FILE("Videos"),
        AUDIO_FILE("Audio"),
        FILE("Documents");

        private final String directory;

        FileType(String directory) {
            this.directory = directory;
        }

        public String getDirectory() {
            return directory;
        }
    }

    /** Upload and download states share one scale: Message.downloadStatus may hold either. */
    public enum UploadStatus {
        UPLOAD_FAILED(0),
        UPLOAD_IN_PROGRESS(1),
        UPLOAD_COMPLETED(2);

        private final int uploadStatus;

        UploadStatus(int uploadStatus) {
            this.uploadStatus = uploadStatus;
        }

        public int getUploadStatus() {
            return uploadStatus;
        }
    }

    public enum DownloadStatus {
        DOWNLOAD_FAILED(0),
        DOWNLOAD_IN_PROGRESS(1),
        DOWNLOAD_COMPLETED(2);

        private final int downloadStatus;

        DownloadStatus(int downloadStatus) {
            this.downloadStatus = downloadStatus;
        }

        public int getDownloadStatus() {
            return downloadStatus;
        }
    }

    public enum NOTIFICATION_LEVEL {
        ALL_MESSAGES,
        ALL_MENTIONS,
        DIRECT_MESSAGES
    }

    public enum JitsiCallType {
        START_CONFERENCE,
        OFFER_CONFERENCE,
        REJECT_CONFERENCE,
        ANSWER_CONFERENCE,
        READY_TO_CONNECT_CONFERENCE
    }
}
