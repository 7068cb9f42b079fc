package com.belrolin.mvp.data.network;

import java.util.HashMap;

public class CommonParams {
    private final HashMap<String, Object> map;

    private CommonParams(Builder builder) {
        this.map = new HashMap<>(builder.map);
    }

    public HashMap<String, Object> getMap() {
        return map;
    }

    public static class Builder {
        private final HashMap<String, Object> map = new HashMap<>();

        public Builder add(String key, Object value) {
            if (value != null) {
                map.put(key, value);
            }
            return this;
        }

        public CommonParams build() {
            return new CommonParams(this);
        }
    }
}
