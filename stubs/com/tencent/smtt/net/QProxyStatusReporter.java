package com.tencent.smtt.net;

import com.tencent.smtt.webkit.WebView;

/** Stand-in for the web kernel, which can't be had here: reports the proxy's status for a web view. */
public class QProxyStatusReporter {
    public final WebView webView;

    public QProxyStatusReporter(WebView webView) {
        this.webView = webView;
    }
}
