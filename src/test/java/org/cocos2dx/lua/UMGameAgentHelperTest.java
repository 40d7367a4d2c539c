/*
 * Checks that UMGameAgentHelper passes level, payment, item and event calls on to the Umeng agent,
 * read back in order from Logcat under "UMGameAgent".
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UMGameAgentHelperTest {
    private UMGameAgentHelper umeng;

    @Before
    public void setUp() {
        Robolectric.buildActivity(AppActivity.class).setup();
        umeng = AppActivity.getUMGameAgentHelper();
        // Drops the start-up calls (setup, init, onResume) so that each test sees only its own.
        ShadowLog.clear();
    }

    @Test
    public void levelsReachTheAgentAsDecimalStrings() {
        umeng.startLevel(3);
        umeng.failLevel(3);
        umeng.finishLevel(12);
        umeng.setPlayerLevel(7);
        // Level numbers arrive as decimal strings, for example 12 as "12".
        assertEquals("[startLevel 3, failLevel 3, finishLevel 12, setPlayerLevel 7]", AppActivityTest.logs("UMGameAgent").toString());
    }

    @Test
    public void moneyAndItemsReachTheAgent() {
        umeng.pay(0.99, 100, 1);
        umeng.pay(1.99, "hammer", 2, 0.5, 2);
        umeng.buy("hammer", 1, 50);
        umeng.use("bomb", 3, 20);
        umeng.bonus(25, 4);
        umeng.bonus("life", 1, 10, 5);
        // buy, use and bonus show amounts such as 50.0 although 50 was passed, so those amounts
        // reach the agent as doubles. pay keeps its ints as given.
        assertEquals("[pay 0.99 100 1, pay 1.99 hammer 2 0.5 2, buy hammer 1 50.0, use bomb 3 20.0, bonus 25.0 4, bonus life 1 10.0 5]",
                AppActivityTest.logs("UMGameAgent").toString());
    }

    @Test
    public void customEventsReachTheAgent() {
        umeng.onEvent("levelUp", Collections.singletonMap("level", "3"));
        umeng.onEventValue("spend", Collections.singletonMap("item", "bomb"), 30);
        assertEquals("[onEvent levelUp {level=3}, onEventValue spend {item=bomb} 30]", AppActivityTest.logs("UMGameAgent").toString());
    }
}
