/*
 * Collects request parameters in a HashMap through a fluent Builder that skips null values, for
 * ApiInterface's query and body maps. build() returns the same object the builder fills, so adding
 * after build() still changes that map.
 */
package com.belrolin.mvp.retrofit;

import java.util.HashMap;

public class CommonParams {
    private final HashMap<String, Object> map = new HashMap<>();

    public HashMap<String, Object> getMap() {
        return map;
    }

    public static class Builder {
        private final CommonParams params = new CommonParams();

        /** A null value is left out (Retrofit rejects null query values). */
        public Builder add(String key, Object value) {
            if (value != null) {
                params.map.put(key, value);
            }
            return this;
        }

        public CommonParams build() {
            return params;
        }
    }
}
