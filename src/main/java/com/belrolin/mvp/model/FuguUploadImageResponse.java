/*
 * Upload result nested under data: the file url, its size, a thumbnail url, a 100x100 url and the
 * message muid.
 */
package com.belrolin.mvp.model;

public class FuguUploadImageResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        /**
         * Boxed, so a missing size reads null.
         */
        private Long image_size;
        private String url;
        private String muid;
        private String thumbnail_url;
        private String image_url_100x100;

        public Long getImageSize() { return image_size; }
        public String getUrl() { return url; }
        public String getMuid() { return muid; }
        /**
         * The muid is the only field with a setter, so it can be replaced after parsing.
         */
        public void setMuid(String muid) { this.muid = muid; }
        public String getThumbnailUrl() { return thumbnail_url; }
        public String getImage_url_100x100() { return image_url_100x100; }
    }
}
