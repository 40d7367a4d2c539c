/*
 * Forwards game analytics calls to the UMGameAgent library, passing the activity kept since
 * construction where the library takes one. onCreate sets the game scenario type, turns off device
 * checking and debug mode, then calls init. onResume and onPause forward the matching lifecycle
 * events. Level numbers are sent as decimal strings, so level 3 goes out as "3".
 */
package org.cocos2dx.lua;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.Map;

public class UMGameAgentHelper {
    private Activity activity;

    public UMGameAgentHelper(Activity act) {
        activity = act;
    }

    public void onCreate() {
        UMGameAgent.setScenarioType(activity, MobclickAgent.EScenarioType.E_UM_GAME);
        UMGameAgent.setCheckDevice(false);
        UMGameAgent.setDebugMode(false);
        UMGameAgent.init(activity);
    }

    public void onResume() {
        UMGameAgent.onResume(activity);
    }

    public void onPause() {
        UMGameAgent.onPause(activity);
    }

    /**
     * @param level 第一关为1，第二关为2，这样排列
     */
    public void startLevel(int level) {
        // The int is turned into its decimal string because the library takes the level as text.
        UMGameAgent.startLevel(Integer.toString(level));
    }

    /**
     * @param level 第一关为1，第二关为2，这样排列
     */
    public void failLevel(int level) {
        UMGameAgent.failLevel(Integer.toString(level));
    }

    /**
     * @param level 第一关为1，第二关为2，这样排列
     */
    public void finishLevel(int level) {
        UMGameAgent.finishLevel(Integer.toString(level));
    }

    public void setPlayerLevel(int level) {
        // Unlike the level methods, the player level is passed as an int, unchanged.
        UMGameAgent.setPlayerLevel(level);
    }

    /**
     * 充值记录接口
     *
     * @param money  真实的货币金额
     * @param coin   游戏币的数量
     * @param source 支付渠道
     */
    public void pay(double money, int coin, int source) {
        // All values are forwarded as given, with no range or sign check here.
        UMGameAgent.pay(money, coin, source);
    }

    /**
     * 充值记录接口
     *
     * @param money     真实的货币金额
     * @param item      道具的ID
     * @param amount    道具的数量
     * @param price     道具的价格
     * @param source    支付渠道
     */
    public void pay(double money, String item, int amount, double price, int source) {
        UMGameAgent.pay(money, item, amount, price, source);
    }

    public void buy(String item, int amount, double price) {
        UMGameAgent.buy(item, amount, price);
    }

    public void use(String item, int amount, double price) {
        UMGameAgent.use(item, amount, price);
    }

    public void bonus(double amount, int trigger) {
        UMGameAgent.bonus(amount, trigger);
    }

    public void bonus(String item, int amount, double price, int trigger) {
        UMGameAgent.bonus(item, amount, price, trigger);
    }

    // 自定义事件
    // eventId  自定义事件的 ID
    // attributes  自定义事件的属性和属性值(均为字符串类型）
    public void onEvent(String eventId, Map<String, String> attributes) {
        // The attribute map is passed as given, including when it is empty.
        UMGameAgent.onEvent(activity, eventId,attributes);
    }

    // 自定义事件
    // eventId  自定义事件的 ID
    // attributes  自定义事件的属性和属性值(均为字符串类型）
    // du  自定义事件的数值
    public void onEventValue(String eventId, Map<String, String> attributes, int du) {
        // du is forwarded unchanged as the event's numeric value.
        UMGameAgent.onEventValue(activity, eventId,attributes,du);
    }

}
