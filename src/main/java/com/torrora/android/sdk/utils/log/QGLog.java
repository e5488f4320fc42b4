/*
 * Wraps Log.d behind one static switch.
 */
package com.torrora.android.sdk.utils.log;

import android.util.Log;

/**
 * The SDK's own log: lines are written only while debug mode is on.
 */
public class QGLog {

    /**
     * Off until setDebugMod(true), so by default every d call writes nothing.
     */
    private static boolean debugMod = false;

    public static void setDebugMod(boolean debugMod) {
        QGLog.debugMod = debugMod;
    }

    public static void d(String tag, String msg) {
        if (debugMod) {
            Log.d(tag, msg);
        }
    }
}
