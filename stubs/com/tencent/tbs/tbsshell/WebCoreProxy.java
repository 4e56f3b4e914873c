/*
 * Static entry points that build an X5WebViewAdapter or empty client objects, pass cookie calls to
 * android.webkit's CookieManager and CookieSyncManager, and open a url's stream directly;
 * cookieSyncManager_createInstance must run before the sync calls, since each uses
 * CookieSyncManager.getInstance().
 */
package com.tencent.tbs.tbsshell;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.smtt.webkit.adapter.X5WebViewAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the web kernel, which can't be had here: its static entry points. Cookies go to
 * android.webkit's CookieManager and CookieSyncManager.
 */
public class WebCoreProxy {
    public static X5WebViewAdapter createSDKWebview(Context context) {
        return new X5WebViewAdapter(context);
    }

    public static IX5WebChromeClient createDefaultX5WebChromeClient() {
        return new IX5WebChromeClient() { };
    }

    public static IX5WebViewClient createDefaultX5WebViewClient() {
        return new IX5WebViewClient() { };
    }

    public static IX5WebViewClientExtension createDefaultX5WebChromeClientExtension() {
        return new IX5WebViewClientExtension() { };
    }

    public static void cookieSyncManager_createInstance(Context context) {
        CookieSyncManager.createInstance(context);
    }

    public static void cookieSyncManager_Sync() {
        CookieSyncManager.getInstance().sync();
    }

    public static void cookieSyncManager_stopSync() {
        CookieSyncManager.getInstance().stopSync();
    }

    public static void cookieSyncManager_startSync() {
        CookieSyncManager.getInstance().startSync();
    }

    public static String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /** Stores each Set-Cookie value of the response's header fields for the url. */
    public static void setCookie(String url, Map<String, List<String>> headerFields) {
        for (Map.Entry<String, List<String>> field : headerFields.entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(field.getKey())) {
                for (String cookie : field.getValue()) {
                    CookieManager.getInstance().setCookie(url, cookie);
                }
            }
        }
    }

    /** The url's content, as the kernel's cache would give it. */
    public static InputStream getInputStream(String url) throws IOException {
        return new URL(url).openStream();
    }
}
