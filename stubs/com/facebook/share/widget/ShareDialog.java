// Stand-in for the Facebook SDK's ShareDialog: show starts the share dialog for result with the
// link's fields.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 64207;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        // Always true, while the SDK checks whether the content type can be shown.
        return true;
    }

    public void show(ShareLinkContent content) {
        activity.startActivityForResult(new Intent("com.facebook.share.ShareDialog").putExtras(content.toBundle()), REQUEST_CODE);
    }
}
