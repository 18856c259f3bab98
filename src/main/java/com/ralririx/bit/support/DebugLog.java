/*
 * Gates Android logging behind the static enabled flag; appending "" makes a null message print as
 * "null".
 */
package com.ralririx.bit.support;

import android.util.Log;

public class DebugLog {
    public static boolean enabled;

    public static void logInfo(String tag, String msg) {
        if (DebugLog.enabled) {
            Log.i(tag,  msg + "");
        }
    }

    public static void logError(String tag, String msg) {
        if (DebugLog.enabled) {
            Log.e(tag,  msg + "");
        }
    }

    public static void logDebug(String tag, String msg) {
        if (DebugLog.enabled) {
            Log.d(tag,  msg+"");
        }
    }
}
