package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;

/** The UI's context, which the start gives it, and the toolbar's height. */
public class UiManager {
    private static final UiManager instance = new UiManager();
    private Context context = null;

    public static UiManager getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public static int getToolbarHeight() {
        return ResourceUtils.getDimensionPixelSize("x5_midpage_toolbar_height");
    }
}
