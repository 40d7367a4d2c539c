/*
 * Follows notifications from a request to the status bar. NotificationHelper asks for
 * NotificationService by starting it with an Intent, which Robolectric only records, so each
 * request runs the service by hand with that Intent. The service then works on its own scheduler
 * thread and posts under id 100 only while the game's process is not in the foreground. The tests
 * therefore set the process list and poll the NotificationManager with a time limit.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private Application application;
    private NotificationHelper notifications;
    private NotificationManager manager;

    @Before
    public void setUp() {
        Robolectric.buildActivity(AppActivity.class).setup();
        application = RuntimeEnvironment.getApplication();
        notifications = AppActivity.getNotificationHelper();
        manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Lists the game's process as the foreground process, or as a cached one in the background. */
    private void foreground(boolean inForeground) {
        // Pid 1 and the package name make the listed process the game's own; only its importance
        // changes between tests.
        RunningAppProcessInfo game = new RunningAppProcessInfo(application.getPackageName(), 1, new String[] {application.getPackageName()});
        game.importance = inForeground ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(game));
    }

    private void request(int type, String key, String pushTime, String addTime, String loop, String title) {
        notifications.registerForNotification(type, key, pushTime, addTime, loop, title, title + " text");
        runService();
    }

    /** Runs NotificationService with the request that NotificationHelper started, as Android would. */
    private void runService() {
        Intent intent = shadowOf(application).getNextStartedService();
        // startCommand hands the service that Intent with flags 0 and start id 1.
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
    }

    /** Waits for the scheduler's thread to post something other than shown, or until millis have passed. */
    private Notification posted(Notification shown, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The check compares by identity, so a new Notification posted under id 100 ends the wait
        // even when its text is the same, as in the loop test.
        while (shadowOf(manager).getNotification(100) == shown && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return shadowOf(manager).getNotification(100);
    }

    @Test
    public void aDueRequestInTheBackgroundPostsANotificationThatOpensTheGame() throws Exception {
        foreground(false);
        // An empty push time with added time "0" is posted within the five seconds.
        request(0, "life", "", "0", "0", "Lives");
        Notification notification = posted(null, 5000);
        assertEquals("Lives", shadowOf(notification).getContentTitle());
        assertEquals("Lives text", shadowOf(notification).getContentText());
        assertEquals(AppActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void cancelNotificationDropsThePendingKey() throws Exception {
        foreground(false);
        request(0, "daily", "0:00", "1440", "0", "Tomorrow");
        // The cancel also goes through the service, so the service is run before the next request.
        // Cancelling frees "daily", which would otherwise hold the "Now" request back, as the
        // later tests show.
        notifications.cancelNotification("daily");
        runService();
        request(0, "daily", "0:00", "0", "0", "Now");
        assertEquals("Now", shadowOf(posted(null, 5000)).getContentTitle());
    }

    @Test
    public void nothingIsShownWhileTheGameIsInTheForegroundAndTheKeyIsFreedAgain() throws Exception {
        // Before foreground(false) the listed process does not count as background, so nothing is
        // posted within 500 ms. The key is freed anyway, as the second request under it is shown.
        request(0, "foreground", "0:00", "0", "0", "Hidden");
        assertNull(posted(null, 500));
        foreground(false);
        request(0, "foreground", "0:00", "0", "0", "Shown");
        assertEquals("Shown", shadowOf(posted(null, 5000)).getContentTitle());
    }

    @Test
    public void aPendingKeyIgnoresANewRequestButLifeIsRescheduled() throws Exception {
        foreground(false);
        request(0, "weekly", "0:00", "1440", "0", "Tomorrow");
        // While "weekly" is still pending, a new request under that key is ignored, so nothing is
        // posted.
        request(0, "weekly", "0:00", "0", "0", "Now");
        assertNull(posted(null, 500));
        request(0, "life", "", "60", "0", "Later");
        // "life" is replaced instead: the request due now wins over the earlier one with "60".
        request(0, "life", "", "0", "0", "Life");
        assertEquals("Life", shadowOf(posted(null, 5000)).getContentTitle());
    }

    @Test
    public void loopOneSchedulesTheKeyAgainAfterShowing() throws Exception {
        foreground(false);
        // Loop "1" with nothing added makes the key due again right after each showing.
        request(0, "loop", "0:00", "0", "1", "Again");
        Notification first = posted(null, 5000);
        Notification second = posted(first, 5000);
        // With no process listed, getRunningAppProcesses answers null and the next run throws on
        // the scheduler's thread, which ends this loop that is due at once; give it the time.
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        Thread.sleep(200);
        // Two different objects show that the key was posted twice.
        assertNotSame(first, second);
        assertEquals("Again", shadowOf(second).getContentTitle());
    }
}
