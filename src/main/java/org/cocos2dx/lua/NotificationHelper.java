/*
 * Packs notification requests into intent extras and starts NotificationService with them from the
 * activity given at construction. The service reads these exact extra names, so any rename must be
 * made on both sides.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;

public class NotificationHelper {
    private Activity activity;

    NotificationHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * A type of 1 asks the service to cancel, and -1 is ignored. Any other value schedules a
     * notification, and addTime must parse as a whole number of minutes.
     */
    public void registerForNotification(int type, String key, String pushTime, String addTime, String loop, String title, String content) {
        Intent intent = new Intent(this.activity, NotificationService.class);
        intent.putExtra("service_type", type);
        intent.putExtra("key", key);
        intent.putExtra("pushtime", pushTime);
        intent.putExtra("addtime", addTime);
        intent.putExtra("loop", loop);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        this.activity.startService(intent);
    }

    public void cancelNotification(String key) {
        Intent intent = new Intent(this.activity, NotificationService.class);
        // Only the type and the key are sent, because cancelling needs nothing else.
        intent.putExtra("service_type", 1);
        intent.putExtra("key", key);
        this.activity.startService(intent);
    }
}
