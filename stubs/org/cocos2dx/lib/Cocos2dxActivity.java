// Stand-in for the Cocos2d-x engine's activity: the engine, its GL view and its GL thread are not
// part of this project. Tasks for the GL thread are queued on the main looper instead.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    private final Handler glThread = new Handler(Looper.getMainLooper());

    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }
}
