// Stand-in for the Facebook SDK's ShareOpenGraphObject: an Open Graph object's properties.
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

public final class ShareOpenGraphObject {
    private final Map<String, String> properties;

    private ShareOpenGraphObject(Map<String, String> properties) {
        this.properties = properties;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public static class Builder {
        private final Map<String, String> properties = new HashMap<String, String>();

        public Builder putString(String key, String value) {
            properties.put(key, value);
            return this;
        }

        /**
         * The object keeps the builder's map, while the SDK's build copies its values.
         */
        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(properties);
        }
    }
}
