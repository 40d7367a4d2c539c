// Stand-in for the Facebook SDK's ShareOpenGraphAction: an Open Graph action's type and properties.
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

public final class ShareOpenGraphAction {
    private final String actionType;
    private final Map<String, Object> properties;

    private ShareOpenGraphAction(String actionType, Map<String, Object> properties) {
        this.actionType = actionType;
        this.properties = properties;
    }

    public String getActionType() {
        return actionType;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public static class Builder {
        private String actionType;
        private final Map<String, Object> properties = new HashMap<String, Object>();

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject value) {
            properties.put(key, value);
            return this;
        }

        public Builder putBoolean(String key, boolean value) {
            properties.put(key, value);
            return this;
        }

        /**
         * The action keeps the builder's map, so later puts change it, while the SDK's build
         * copies its values.
         */
        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(actionType, properties);
        }
    }
}
