package com.tencent.tbs.tbsshell.partner.ug;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/** Stand-in for the web kernel, which can't be had here: its UG views and dialogs. */
public class TbsUgEngine {
    private static final TbsUgEngine instance = new TbsUgEngine();

    public static TbsUgEngine getInstance() {
        return instance;
    }

    /** Builds a view showing the url and hands it to the view callback. */
    public int showUgView(Context context, ValueCallback<View> viewCallback, String url, Bundle params,
            ValueCallback<Object> resultCallback) {
        WebView view = new WebView(context);
        view.loadUrl(url);
        viewCallback.onReceiveValue(view);
        return 0;
    }

    /** Shows the named UI as a dialog. */
    public int showUgView(Context context, String uiName, Bundle params, ValueCallback<Object> resultCallback) {
        Dialog dialog = new Dialog(context);
        dialog.setTitle(uiName);
        dialog.show();
        return 0;
    }
}
