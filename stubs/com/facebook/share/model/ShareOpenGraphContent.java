// Stand-in for the Facebook SDK's ShareOpenGraphContent: an Open Graph action to share.
package com.facebook.share.model;

public final class ShareOpenGraphContent {
    private final String previewPropertyName;
    private final ShareOpenGraphAction action;

    private ShareOpenGraphContent(String previewPropertyName, ShareOpenGraphAction action) {
        this.previewPropertyName = previewPropertyName;
        this.action = action;
    }

    public ShareOpenGraphAction getAction() {
        return action;
    }

    public static class Builder {
        private String previewPropertyName;
        private ShareOpenGraphAction action;

        public Builder setPreviewPropertyName(String previewPropertyName) {
            this.previewPropertyName = previewPropertyName;
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(previewPropertyName, action);
        }
    }
}
