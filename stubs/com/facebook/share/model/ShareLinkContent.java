// Stand-in for the Facebook SDK's ShareLinkContent: a link share's fields, as the share dialog's
// parameters.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public final class ShareLinkContent {
    private final Bundle parameters;

    private ShareLinkContent(Bundle parameters) {
        this.parameters = parameters;
    }

    public Bundle toBundle() {
        return new Bundle(parameters);
    }

    public static class Builder {
        private final Bundle parameters = new Bundle();

        public Builder setContentUrl(Uri contentUrl) {
            // A null Uri throws here, while the SDK's builder stores null.
            parameters.putString("link", contentUrl.toString());
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            parameters.putString("name", contentTitle);
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            parameters.putString("description", contentDescription);
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            parameters.putString("picture", imageUrl.toString());
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(parameters);
        }
    }
}
