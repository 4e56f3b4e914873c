/*
 * Writes debug messages at Android's debug level, all under one fixed tag.
 */
package com.tencent.mtt.miniqb.debug;

import android.util.Log;

/** The module's debug log, through android.util.Log. */
public class DebugLog {
    private static final String TAG = "MiniQbDebug";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
