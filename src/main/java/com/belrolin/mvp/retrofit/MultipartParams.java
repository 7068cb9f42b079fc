/*
 * Builds the text parts of a multipart upload for ApiInterface.uploadFile. Each non-null value
 * becomes a text/plain RequestBody holding its String.valueOf text, keyed by part name. For
 * example, add("size", 42) gives a part named size with body 42.
 */
package com.belrolin.mvp.retrofit;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MultipartParams {
    private final HashMap<String, RequestBody> map = new HashMap<>();

    public HashMap<String, RequestBody> getMap() {
        return map;
    }

    public static class Builder {
        private final MultipartParams params = new MultipartParams();

        public Builder add(String key, Object value) {
            if (value != null) {
                params.map.put(key, RequestBody.create(MediaType.parse("text/plain"), String.valueOf(value)));
            }
            return this;
        }

        public MultipartParams build() {
            return params;
        }
    }
}
