// Stand-in for cocos2d-x's Cocos2dxActivity: the engine is not rebuilt here. There is no GL
// thread, so runOnGLThread runs its Runnable on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
