/*
 * A static slot for the application context. It is null until MidPageActivity.onCreate sets it,
 * and ResourceUtils and UiManager read it.
 */
package com.tencent.mtt.miniqb.basemodule.app;

import android.content.Context;

/** Holds the application's context, which the start gives it. */
public class ContextHolder {
    private static Context context = null;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
