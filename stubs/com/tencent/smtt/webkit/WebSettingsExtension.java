package com.tencent.smtt.webkit;

import android.content.Context;
import android.content.res.Configuration;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;

/** Stand-in for the web kernel, which can't be had here: a web view's settings extension. */
public class WebSettingsExtension implements IX5WebSettingsExtension {
    private final Context context;
    public String miniQBInfo = null;
    public boolean useQProxy = false;

    public WebSettingsExtension(Context context) {
        this.context = context;
    }

    /** Day (true) unless the system's UI is in night mode. */
    public boolean getDayOrNight() {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode != Configuration.UI_MODE_NIGHT_YES;
    }

    public void setMiniQBInfo(String miniQBInfo) {
        this.miniQBInfo = miniQBInfo;
    }

    public void setUseQProxy(boolean useQProxy) {
        this.useQProxy = useQProxy;
    }
}
