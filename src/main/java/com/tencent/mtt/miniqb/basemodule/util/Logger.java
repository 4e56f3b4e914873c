/*
 * Every module log line goes to Android's debug level under the caller's tag.
 */
package com.tencent.mtt.miniqb.basemodule.util;

import android.util.Log;

/** The module's log: one line per call, through android.util.Log. */
public class Logger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
