package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startCreatesTheHelpersAndSetsUmengGoing() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        controller.pause();
        assertNotNull(AppActivity.getFacebookHelper());
        assertNotNull(AppActivity.getNotificationHelper());
        assertNotNull(AppActivity.getUMGameAgentHelper());
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMGameAgent")) {
            calls.add(item.msg);
        }
        assertEquals("[setScenarioType E_UM_GAME, setCheckDevice false, setDebugMode false, init, onResume, onPause]", calls.toString());
    }
}
