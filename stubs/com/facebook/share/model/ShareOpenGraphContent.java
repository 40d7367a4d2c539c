// Stand-in for the Facebook SDK's ShareOpenGraphContent: an Open Graph action to share. The
// preview property only matters to a share dialog; ShareApi posts the action alone.
package com.facebook.share.model;

public final class ShareOpenGraphContent {
    private final ShareOpenGraphAction action;

    private ShareOpenGraphContent(ShareOpenGraphAction action) {
        this.action = action;
    }

    public ShareOpenGraphAction getAction() {
        return action;
    }

    public static class Builder {
        private ShareOpenGraphAction action;

        /**
         * Ignores the name, which the SDK's builder keeps for getPreviewPropertyName.
         */
        public Builder setPreviewPropertyName(String previewPropertyName) {
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(action);
        }
    }
}
