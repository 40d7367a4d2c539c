// Stand-in for Umeng's UMGameAgent, which no registry here serves. Each call is logged with its
// values (tag "UMGameAgent"); the calls that MobclickAgent also has are handed on to it.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UMGameAgent {
    private static final String TAG = "UMGameAgent";

    public static void setScenarioType(Context context, MobclickAgent.EScenarioType type) {
        Log.d(TAG, "setScenarioType " + type);
        MobclickAgent.setScenarioType(context, type);
    }

    public static void setCheckDevice(boolean check) {
        Log.d(TAG, "setCheckDevice " + check);
        MobclickAgent.setCheckDevice(check);
    }

    public static void setDebugMode(boolean debug) {
        Log.d(TAG, "setDebugMode " + debug);
        MobclickAgent.setDebugMode(debug);
    }

    /**
     * Only logs, while Umeng's init sets up game analytics; nothing reaches MobclickAgent.
     */
    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume");
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause");
        MobclickAgent.onPause(context);
    }

    /**
     * This and the level, player, pay, buy, use and bonus calls below only log, while Umeng's
     * agent records them as game events.
     */
    public static void startLevel(String level) {
        Log.d(TAG, "startLevel " + level);
    }

    public static void failLevel(String level) {
        Log.d(TAG, "failLevel " + level);
    }

    public static void finishLevel(String level) {
        Log.d(TAG, "finishLevel " + level);
    }

    public static void setPlayerLevel(int level) {
        Log.d(TAG, "setPlayerLevel " + level);
    }

    public static void pay(double money, int coin, int source) {
        Log.d(TAG, "pay " + money + " " + coin + " " + source);
    }

    public static void pay(double money, String item, int amount, double price, int source) {
        Log.d(TAG, "pay " + money + " " + item + " " + amount + " " + price + " " + source);
    }

    public static void buy(String item, int amount, double price) {
        Log.d(TAG, "buy " + item + " " + amount + " " + price);
    }

    public static void use(String item, int amount, double price) {
        Log.d(TAG, "use " + item + " " + amount + " " + price);
    }

    public static void bonus(double coin, int trigger) {
        Log.d(TAG, "bonus " + coin + " " + trigger);
    }

    public static void bonus(String item, int amount, double price, int trigger) {
        Log.d(TAG, "bonus " + item + " " + amount + " " + price + " " + trigger);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.d(TAG, "onEvent " + eventId + " " + attributes);
        MobclickAgent.onEvent(context, eventId, attributes);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
        Log.d(TAG, "onEventValue " + eventId + " " + attributes + " " + value);
        MobclickAgent.onEventValue(context, eventId, attributes, value);
    }
}
