// Stand-in for cocos2d-x's Cocos2dxLuaJavaBridge: there is no Lua VM here, so each call is logged
// (tag "Cocos2dxLuaJavaBridge") with what Lua would receive.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    /**
     * Returns nothing, while the engine's version returns an int.
     */
    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.d(TAG, "call " + luaFunctionId + " " + value);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        Log.d(TAG, "release " + luaFunctionId);
    }
}
