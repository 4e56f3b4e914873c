package com.tencent.smtt.export.external.interfaces;

import android.view.View;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

/** Stand-in for the web kernel, which can't be had here: the kernel's web view, as its callers see it. */
public interface IX5WebViewBase {
    IX5WebViewExtension getX5WebViewExtension();

    View getView();

    void loadUrl(String url);
}
