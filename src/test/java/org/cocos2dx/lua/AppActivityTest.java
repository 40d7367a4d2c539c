/*
 * Checks that starting AppActivity creates its three helpers and drives the Umeng agent, whose
 * calls are read back from Logcat under the tag "UMGameAgent". The other tests share the logs
 * helper.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /** What was logged under tag once the main thread has run all that is due. */
    static List<String> logs(String tag) {
        // Runs callbacks that are queued on the main thread first, such as Graph answers, so that
        // their log lines are counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void startCreatesTheHelpersAndSetsTheUmengSessionGoing() {
        // setup runs create, start and resume; pause then adds the last entry.
        Robolectric.buildActivity(AppActivity.class).setup().pause();
        assertNotNull(AppActivity.getFacebookHelper());
        assertNotNull(AppActivity.getNotificationHelper());
        assertNotNull(AppActivity.getUMGameAgentHelper());
        assertEquals("[setScenarioType E_UM_GAME, setCheckDevice false, setDebugMode false, init, onResume, onPause]",
                logs("UMGameAgent").toString());
    }
}
