package com.belrolin.mvp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FuguUploadImageResponse {
    @SerializedName("statusCode")
    @Expose
    private Integer statusCode;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private Data data;

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("image_size")
        @Expose
        private Long imageSize;
        @SerializedName("url")
        @Expose
        private String url;
        @SerializedName("muid")
        @Expose
        private String muid;
        @SerializedName("thumbnail_url")
        @Expose
        private String thumbnailUrl;
        @SerializedName("image_url_100x100")
        @Expose
        private String image_url_100x100;

        public Long getImageSize() {
            return imageSize;
        }

        public String getUrl() {
            return url;
        }

        public String getMuid() {
            return muid;
        }

        public void setMuid(String muid) {
            this.muid = muid;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public String getImage_url_100x100() {
            return image_url_100x100;
        }
    }
}
