// Stand-in for the Facebook SDK's CallbackManager: hands each activity result to the callback
// registered for its request code, on this manager or, like the sign-in's, on all of them.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private static final Map<Integer, Callback> staticCallbacks = new HashMap<Integer, Callback>();
    private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

    public static void registerStaticCallback(int requestCode, Callback callback) {
        staticCallbacks.put(requestCode, callback);
    }

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.containsKey(requestCode) ? callbacks.get(requestCode) : staticCallbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
