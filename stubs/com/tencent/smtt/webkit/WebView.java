package com.tencent.smtt.webkit;

import android.content.Context;

/** Stand-in for the web kernel, which can't be had here: its web view class. */
public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }
}
