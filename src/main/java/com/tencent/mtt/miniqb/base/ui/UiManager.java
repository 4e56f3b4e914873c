/*
 * Gives the UI layer its context and toolbar height. Both are read through ContextHolder, so both
 * need the context that the mid page sets at start.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;

import com.tencent.mtt.miniqb.basemodule.app.ContextHolder;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;

/** The UI's context, which is ContextHolder's application context, and the toolbar's height. */
public class UiManager {
    private static final UiManager instance = new UiManager();

    public static UiManager getInstance() {
        return instance;
    }

    public Context getContext() {
        return ContextHolder.getContext();
    }

    public static int getToolbarHeight() {
        return ResourceUtils.getDimensionPixelSize("x5_midpage_toolbar_height");
    }
}
