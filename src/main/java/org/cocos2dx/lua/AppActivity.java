/*
 * Builds the game's Facebook, notification and Umeng helpers in onCreate and keeps them in static
 * fields, which Lua reaches through the static getters. One CallbackManager is shared:
 * FacebookHelper is given it, and onActivityResult feeds it every result. Resume and pause are
 * passed on to the Umeng helper.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. It creates the helpers, which the Lua scripts reach through the static
 * getters, and hands the lifecycle to Umeng and activity results to Facebook.
 */
public class AppActivity extends Cocos2dxActivity {
    private CallbackManager callbackManager;
    private static FacebookHelper facebookHelper;
    private static NotificationHelper notificationHelper;
    private static UMGameAgentHelper umGameAgentHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made first because FacebookHelper takes it; results reach FacebookHelper only through
        // this instance, in onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        facebookHelper = new FacebookHelper(this, callbackManager);
        notificationHelper = new NotificationHelper(this);
        umGameAgentHelper = new UMGameAgentHelper(this);
        umGameAgentHelper.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        umGameAgentHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        umGameAgentHelper.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Null until an AppActivity has run onCreate; each new activity replaces the helpers with
     * fresh ones.
     */
    public static FacebookHelper getFacebookHelper() {
        return facebookHelper;
    }

    public static NotificationHelper getNotificationHelper() {
        return notificationHelper;
    }

    public static UMGameAgentHelper getUMGameAgentHelper() {
        return umGameAgentHelper;
    }
}
