package com.belrolin.mvp.retrofit;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MultipartParams {
    private static final MediaType TEXT = MediaType.parse("text/plain");
    private final HashMap<String, RequestBody> map;

    private MultipartParams(Builder builder) {
        this.map = new HashMap<>(builder.map);
    }

    public HashMap<String, RequestBody> getMap() {
        return map;
    }

    public static class Builder {
        private final HashMap<String, RequestBody> map = new HashMap<>();

        public Builder add(String key, Object value) {
            if (value != null) {
                map.put(key, RequestBody.create(TEXT, String.valueOf(value)));
            }
            return this;
        }

        public MultipartParams build() {
            return new MultipartParams(this);
        }
    }
}
