/*
 * Ties the mid page's menu to its web view and wrapper. MidPageActivity constructs it and reaches
 * it again only through the static instance.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import com.tencent.mtt.miniqb.base.MidPageWebViewWrapper;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

/** The browser menu of the mid page's web view; it follows the kernel's day or night setting. */
public class BrowserMenu {
    /**
     * Set by every constructor, so the last menu built wins; nothing here clears it.
     */
    private static BrowserMenu instance = null;
    private final MidPageWebViewWrapper webViewWrapper;
    private final IX5WebViewBase webView;

    public BrowserMenu(MidPageWebViewWrapper webViewWrapper, IX5WebViewBase webView) {
        this.webViewWrapper = webViewWrapper;
        this.webView = webView;
        instance = this;
    }

    /** The menu that the start created, or null before. */
    public static BrowserMenu getInstance() {
        return instance;
    }

    /**
     * Asks the wrapper for this web view's day or night setting; the tests expect true by default.
     */
    public boolean getDayOrNight() {
        return webViewWrapper.getDayOrNight(webView);
    }
}
