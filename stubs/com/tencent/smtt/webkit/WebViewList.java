package com.tencent.smtt.webkit;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.webkit.adapter.X5WebViewAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the web kernel, which can't be had here: the list of its live web views. */
public class WebViewList {
    private static final List<WeakReference<X5WebViewAdapter>> views = new ArrayList<>();

    public static synchronized void add(X5WebViewAdapter view) {
        views.add(new WeakReference<>(view));
    }

    /** The live views not marked as MiniQB's. */
    public static synchronized List<WeakReference<IX5WebViewBase>> getAllWebViewIgnoreMiniQB() {
        List<WeakReference<IX5WebViewBase>> result = new ArrayList<>();
        for (WeakReference<X5WebViewAdapter> reference : views) {
            X5WebViewAdapter view = reference.get();
            if (view != null && !view.isMiniQB()) {
                result.add(new WeakReference<>(view));
            }
        }
        return result;
    }

    /** The main view: the first live one not marked as MiniQB's, or null. */
    public static IX5WebViewBase getCurrentMainWebviewJustForQQandWechat() {
        List<WeakReference<IX5WebViewBase>> views = getAllWebViewIgnoreMiniQB();
        return views.isEmpty() ? null : views.get(0).get();
    }
}
