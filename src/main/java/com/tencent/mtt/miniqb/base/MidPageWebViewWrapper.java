/*
 * Wraps a kernel DexClassLoader and reaches the web kernel's classes only by reflection: each
 * public method names a kernel class and method, then forwards through invokeStaticMethod or
 * invokeMethod. Those two helpers load the class, look up the public method by exact parameter
 * types, invoke it, and turn any failure into a logged null. Callers then map null or a
 * wrong-typed result to a fixed default: -1, false, true, an empty string, an empty list or null.
 * The loader is static and shared by every instance. The constructor probes the loader once and
 * may swap several class-name fields to newer package names, so every later call uses the names it
 * picked.
 */
package com.tencent.mtt.miniqb.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.mtt.miniqb.basemodule.util.Logger;
import com.tencent.mtt.miniqb.debug.DebugLog;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;

import dalvik.system.DexClassLoader;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通过内核的 DexClassLoader 反射调用内核接口的封装类
 */

public class MidPageWebViewWrapper {

    /**
     * Static, so each new wrapper replaces the loader used by all existing instances; almost every
     * method checks it for null first and then does nothing and returns its default.
     */
    private static DexClassLoader dexLoader = null;

    /**
     * The non-final name fields hold the default kernel class names, and checkClassNames may
     * overwrite some of them; the final fields hold the newer names it probes for.
     */
    private String x5WebViewAdapterClassName = "com.tencent.smtt.webkit.adapter.X5WebViewAdapter";
    private final String x5CoreWebViewAdapterClassName = "com.tencent.tbs.core.webkit.adapter.X5WebViewAdapter";
    private String webSettingsExtensionClassName = "com.tencent.smtt.webkit.WebSettingsExtension";
    private String tbsStatManagerClassName = "com.tencent.tbs.common.stat.TBSStatManager";
    private String serviceFactoryClassName = "com.tencent.tbs.x5core.SmttServiceFactory";
    private final String miniQbServiceFactoryClassName = "com.tencent.tbs.tbsshell.partner.miniqb.TbsMiniQBServiceFactory";
    /**
     * Paired with serviceFactoryClassName: createSmttService calls this static getter on that
     * class, so the two names must be switched together.
     */
    private String serviceGetterName = "getSmttService";
    private final String miniQbServiceGetterName = "getTbsMiniQBService";
    private String clipboardAdapterClassName = "com.tencent.smtt.webkit.adapter.ClipboardMangerAdapter";
    private final String clipboardCoreAdapterClassName = "com.tencent.tbs.core.partner.clipboard.ClipboardMangerAdapter";
    private String qbDownloadProxyClassName = "com.tencent.tbs.common.download.qb.QBDownloadProxy";
    private String webViewListClassName = "com.tencent.smtt.webkit.WebViewList";
    private String serviceProxyClassName = "com.tencent.smtt.webkit.service.SmttServiceProxy";

    /**
     * Set to true when any one of the four probes in checkClassNames finds its newer class; it is
     * never reset to false.
     */
    private boolean m57Blink = false;

    private String webCoreProxyClassName = "com.tencent.tbs.tbsshell.WebCoreProxy";
    private String ugEngineClassName = "com.tencent.tbs.tbsshell.partner.ug.TbsUgEngine";
    private String miniQbProxyClassName = "com.tencent.tbs.miniqb.TbsMiniQBProxy";
    private final String miniQbPartnerProxyClassName = "com.tencent.tbs.tbsshell.partner.miniqb.TbsMiniQBProxy";

    /**
     * The loader must be stored before checkClassNames runs, because each probe loads through the
     * static field.
     */
    public MidPageWebViewWrapper(DexClassLoader classLoader) {
        dexLoader = classLoader;
        checkClassNames();
    }

    // 内核中能加载到新包名的类时，改用新包名
    private void checkClassNames() {
        // Each of the four probes is independent, so a kernel can supply any mix of old and new
        // names; a name swaps only when the newer class actually loads.
        if (dexLoader != null) {
            // blink case 1
            // 如果加载存在，就兼容57，不存在就内核包名不变
            if (loadClassSafely(miniQbPartnerProxyClassName) != null) {
                m57Blink = true;
                miniQbProxyClassName = miniQbPartnerProxyClassName;
                Logger.log("MidPageWebViewWrapper", "checkClassNamesForBlink57: use "
                + "com.tencent.tbs.tbsshell.partner.miniqb.TbsMiniQBProxy");
            }

            // blink case 2
            if (loadClassSafely(x5CoreWebViewAdapterClassName) != null) {
                m57Blink = true;
                x5WebViewAdapterClassName = x5CoreWebViewAdapterClassName;
                Logger.log("MidPageWebViewWrapper", "checkClassNamesForBlink57: use "
                        + "com.tencent.tbs.core.webkit.adapter.X5WebViewAdapter");
            }
            // blink case 3
            if (loadClassSafely(clipboardCoreAdapterClassName) != null) {
                m57Blink = true;
                clipboardAdapterClassName = clipboardCoreAdapterClassName;
                Logger.log("MidPageWebViewWrapper", "checkClassNamesForBlink57: use "
                        + "com.tencent.tbs.core.partner.clipboard.ClipboardMangerAdapter");
            }
            // blink case 4
            if (loadClassSafely(miniQbServiceFactoryClassName) != null) {
                // The factory class and its getter name switch as a pair, because the newer
                // factory exposes getTbsMiniQBService rather than getSmttService.
                m57Blink = true;
                serviceFactoryClassName = miniQbServiceFactoryClassName;
                serviceGetterName = miniQbServiceGetterName;
                Logger.log("MidPageWebViewWrapper", "checkClassNamesForBlink57: use"
                        + " com.tencent.tbs.tbsshell.partner.miniqb.TbsMiniQBServiceFactory");
            }
        }
    }

    public boolean isM57Blink() {
        return m57Blink;
    }

    /**
     * Any Throwable from loading is swallowed, including ClassNotFoundException and linkage
     * errors, so a missing class shows up only as null.
     */
    private Class<?> loadClassSafely(String className) {
        Class<?> loadedClass = null;
        try {
            loadedClass = dexLoader.loadClass(className);
        } catch (Throwable ignored) {
        }

        return loadedClass;
    }


    public DexClassLoader getDexLoader() {
        return dexLoader;
    }

    /**
     * Calls a static factory on the kernel's WebCoreProxy with the given context; null comes back
     * when there is no loader, the call fails, or the object is not an IX5WebViewBase.
     */
    public IX5WebViewBase creatWebView(Context context) {
        Object result;
        if (dexLoader != null) {
            Class<?>[] paramTypes = new Class<?>[]{Context.class};
            result = invokeStaticMethod(webCoreProxyClassName
                    , "createSDKWebview"
                    , paramTypes, context);
            // The instanceof test also rejects null, so a failed reflective call, which yields
            // null, ends as the null return below.
            if (result != null && result instanceof IX5WebViewBase) {
                return (IX5WebViewBase) result;
            }
        }
        return null;
    }

    public IX5WebChromeClient createWebChromeClient() {
        Object result;
        if (dexLoader != null) {
            Class<?>[] paramTypes = new Class<?>[]{};
            result = invokeStaticMethod(webCoreProxyClassName
                    , "createDefaultX5WebChromeClient"
                    , paramTypes);
            if (result != null && result instanceof IX5WebChromeClient) {
                return (IX5WebChromeClient) result;
            }
        }
        return null;
    }

    public IX5WebViewClient createWebViewClient() {
        Object result;
        if (dexLoader != null) {
            Class<?>[] paramTypes = new Class<?>[]{};
            result = invokeStaticMethod(webCoreProxyClassName
                    , "createDefaultX5WebViewClient"
                    , paramTypes);
            if (result != null && result instanceof IX5WebViewClient) {
                return (IX5WebViewClient) result;
            }
        }
        return null;
    }

    /**
     * Calls the kernel factory createDefaultX5WebChromeClientExtension and keeps the result only
     * if it implements IX5WebViewClientExtension; anything else gives null.
     */
    public IX5WebViewClientExtension createWebViewClientExtension() {
        Object result;
        if (dexLoader != null) {
            Class<?>[] paramTypes = new Class<?>[]{};
            result = invokeStaticMethod(webCoreProxyClassName
                    , "createDefaultX5WebChromeClientExtension"
                    , paramTypes);
            if (result != null && result instanceof IX5WebViewClientExtension) {
                return (IX5WebViewClientExtension) result;
            }
        }
        return null;
    }

    /**
     * Gets the UG engine singleton, then calls its five-argument showUgView; the result is used
     * only if it is an Integer, and -1 means no loader, no engine, a failed call or a non-integer
     * result.
     */
    public int showUgView(Context context, ValueCallback<View> callback, String url,
            Bundle params) {
        Object result = -1;
        if (dexLoader != null) {
            try {
                // A null parameter-type array makes getMethod look up the no-argument getInstance,
                // and the varargs list is empty here.
                Object ugEngine = invokeStaticMethod(ugEngineClassName, "getInstance", null);
                if (ugEngine != null) {
                    Class<?>[] paramTypes = new Class<?>[]{Context.class, ValueCallback.class, String.class, Bundle.class, ValueCallback.class};
                    // The fifth declared type is a second ValueCallback, and the trailing null
                    // fills it, so the value count matches paramTypes.
                    result = invokeMethod(ugEngine
                            , ugEngineClassName
                            , "showUgView"
                            , paramTypes, context, callback, url, params, null);
                    if (result instanceof Integer) {
                        return (int)result;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Calls a method also named showUgView, but the four-type signature (Context, String, Bundle,
     * ValueCallback) selects a different overload from showUgView above; the trailing null fills
     * the ValueCallback slot.
     */
    public int showUgDialog(Context context, String uiName, Bundle params) {
        Object result = -1;
        if (dexLoader != null) {
            try {
                Object ugEngine = invokeStaticMethod(ugEngineClassName, "getInstance", null);
                if (ugEngine != null) {
                    Class<?>[] paramTypes = new Class<?>[]{Context.class, String.class, Bundle.class, ValueCallback.class};
                    result = invokeMethod(ugEngine
                            , ugEngineClassName
                            , "showUgView"
                            , paramTypes, context, uiName, params, null);
                    if (result instanceof Integer) {
                        return (int)result;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Looks up the service proxy singleton and passes the int to its setQProxyType; failures are
     * only logged, so the caller cannot tell whether the value was applied.
     */
    public void setTBSProxyState(int qProxyType) {
        if (dexLoader != null) {
            try {
                Object qProxyManager = invokeStaticMethod(serviceProxyClassName, "getInstance", null);
                if (qProxyManager != null) {
                    Class<?>[] paramTypes = new Class<?>[]{int.class};
                    invokeMethod(qProxyManager
                            , serviceProxyClassName
                            , "setQProxyType"
                            , paramTypes, qProxyType);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the value through getQProxyType on the same singleton; -1 is returned when the call
     * cannot run or does not give an Integer.
     */
    public int getTBSProxyState() {
        Object result = -1;
        if (dexLoader != null) {
            try {
                Object qProxyManager = invokeStaticMethod(serviceProxyClassName, "getInstance", null);
                if (qProxyManager != null) {
                    result = invokeMethod(qProxyManager
                            , serviceProxyClassName
                            , "getQProxyType"
                            , null);
                    if (result instanceof Integer) {
                        return (int)result;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * The web view is the receiver for a method looked up on the adapter class, so it must be an
     * instance of that class, or invoke fails and the call is only logged.
     */
    public void setMiniQBSourcePosID(IX5WebViewBase webView, int sourcePosID) {
        if (dexLoader != null && webView != null) {
            Class<?>[] paramTypes = new Class<?>[]{int.class};
            invokeMethod(webView
                    , x5WebViewAdapterClassName
                    , "setMiniQBSourcePosID"
                    , paramTypes, sourcePosID);
        }
    }

    /**
     * Gives -1 when the loader or view is missing, the call fails, or the result is not an
     * Integer.
     */
    public int getCurrentHistoryItemIndex(IX5WebViewBase x5WebView) {
        Object result;
        if (dexLoader != null && x5WebView != null) {
            Class<?>[] paramTypes = new Class<?>[]{};
            result = invokeMethod(x5WebView
                    , x5WebViewAdapterClassName
                    , "getCurrentHistoryItemIndex"
                    , paramTypes);
            if (result != null && result instanceof Integer) {
                return (int) result;
            }
        }
        return -1;
    }

    /**
     * The clipboard calls below are static methods on whichever clipboard adapter checkClassNames
     * chose.
     */
    public void setText(Context context, String text) {
        if (dexLoader != null) {
            Class<?>[] paramTypes = new Class<?>[]{Context.class, String.class};
            invokeStaticMethod(clipboardAdapterClassName
                    , "setText"
                    , paramTypes, context, text);
        }
    }

    public String getText(Context context) {
        Object result;
        if (dexLoader != null) {
            Class<?>[] paramTypes = new Class<?>[]{Context.class};
            result = invokeStaticMethod(clipboardAdapterClassName
                    , "getText"
                    , paramTypes, context);
            // A failed call yields null, which casts to a null String, so the empty string comes
            // back only when there is no loader.
            return (String)result;
        }
        return "";
    }

    public void setTextToSysClipBoard(Context context) {
        if (dexLoader != null) {
            Class<?>[] paramTypes = new Class<?>[]{Context.class};
            invokeStaticMethod(clipboardAdapterClassName
                    , "setTextToSysClipBoard"
                    , paramTypes, context);
        }
    }

    public void getTextFromSysClipBoard(Context context) {
        String result;
        if (dexLoader != null) {
            Class<?>[] paramTypes = new Class<?>[]{Context.class};
            result = (String) invokeStaticMethod(clipboardAdapterClassName
                    , "getTextFromSysClipBoard"
                    , paramTypes, context);
        }
    }



    /**
     * Same receiver rule as setMiniQBSourcePosID; -1 covers every failure.
     */
    public int getMiniQBSourcePosID(IX5WebViewBase x5WebView) {
        Object result;
        if (dexLoader != null && x5WebView != null) {
            Class<?>[] paramTypes = new Class<?>[]{};
            result = invokeMethod(x5WebView
                    , x5WebViewAdapterClassName
                    , "getMiniQBSourcePosID"
                    , paramTypes);
            if (result instanceof Integer) {
                return (int) result;
            }
        }
        return -1;
    }

    /**
     * Uses x5WebView as the receiver of getInputStream looked up on the WebCoreProxy class; null
     * is returned when the loader or view is missing or the call fails.
     */
    public InputStream getCacheFile(IX5WebViewBase x5WebView, String url) {
        Object result = null;
        if (dexLoader != null && x5WebView != null) {
            Class<?>[] paramTypes = new Class<?>[]{String.class};
            result = invokeMethod(x5WebView
                    , webCoreProxyClassName
                    , "getInputStream"
                    , paramTypes, url);
        }
        return (InputStream) result;
    }

    /**
     * Defaults to true, not false, when the settings extension or loader is missing, the call
     * fails, or the result is not a Boolean.
     */
    public boolean getDayOrNight(IX5WebViewBase x5WebView) {
        Object result;
        // Fetched before the guard, which is safe on a null view because getSettingsExtension
        // checks for null itself.
        IX5WebSettingsExtension x5WebSettings = getSettingsExtension(x5WebView);
        if (x5WebSettings != null && dexLoader != null && x5WebView != null) {
            Class<?>[] paramTypes = new Class<?>[]{};
            result = invokeMethod(x5WebSettings
                    , webSettingsExtensionClassName
                    , "getDayOrNight"
                    , paramTypes);

            if (result instanceof Boolean) {
                return (boolean) result;
            }
        }
        return true;
    }

    /**
     * Logs the JSON string, then hands it unchanged to the settings extension's setMiniQBInfo; it
     * has no effect when the view has no settings extension.
     */
    public void setX5MiniqbInfo(IX5WebViewBase x5WebView, String miniqbInfoJsonString) {
        Logger.log("setX5MiniqbInfo", "setX5MiniqbInfo: " + miniqbInfoJsonString);
        IX5WebSettingsExtension x5WebSettings = getSettingsExtension(x5WebView);
        if (x5WebSettings != null && dexLoader != null && x5WebView != null) {
            Class<?>[] paramTypes = new Class<?>[]{String.class};
            invokeMethod(x5WebSettings
                    , webSettingsExtensionClassName
                    , "setMiniQBInfo"
                    , paramTypes, miniqbInfoJsonString);
        }
    }

    /**
     * Passes the flag to setUseQProxy on the settings extension; the log entry is written even
     * when the call cannot be made.
     */
    public void setHostUseSpydyProxy(IX5WebViewBase x5WebView, boolean isUse) {
        Logger.log("setHostUseSpydyProxy", "setHostUseSpydyProxy: " + isUse);
        IX5WebSettingsExtension x5WebSettings = getSettingsExtension(x5WebView);
        if (x5WebSettings != null && dexLoader != null && x5WebView != null) {
            Class<?>[] paramTypes = new Class<?>[]{boolean.class};
            invokeMethod(x5WebSettings
                    , webSettingsExtensionClassName
                    , "setUseQProxy"
                    , paramTypes, isUse);
        }
    }

    /**
     * Does not use the loader, so it works through the exported interfaces even when no loader is
     * set; it returns null if the view or its extension is null.
     */
    public IX5WebSettingsExtension getSettingsExtension(IX5WebViewBase x5WebView) {
        if (x5WebView != null && x5WebView.getX5WebViewExtension() != null) {
            return x5WebView.getX5WebViewExtension().getSettingsExtension();
        }
        return null;
    }

    /**
     * False is both the default and the value on failure, so a false result does not show whether
     * the call reached the kernel.
     */
    public boolean isMiniQb(IX5WebViewBase x5WebView) {
        Object result;
        if (dexLoader != null && x5WebView != null) {
            Class<?>[] paramTypes = new Class<?>[]{};
            result = invokeMethod(x5WebView
                    , x5WebViewAdapterClassName
                    , "isMiniQB"
                    , paramTypes);

            if (result instanceof Boolean) {
                return (boolean) result;
            }
        }
        return false;
    }

    /**
     * Always passes true; this wrapper has no way to clear the flag.
     */
    public void setIsMiniQB(IX5WebViewBase x5WebView) {
        if (dexLoader != null && x5WebView != null) {
            Class<?>[] paramTypes = new Class<?>[]{boolean.class};
            invokeMethod(x5WebView
                    , x5WebViewAdapterClassName
                    , "setIsMiniQB"
                    , paramTypes, true);
        }
    }

    // 返回 miniqb 屏蔽后的 webview 数组
    public List<WeakReference<IX5WebViewBase>> getAllWebViewIgnoreMiniQB() {
        // Calls the static list method on the kernel's web view list class, which by its comment
        // leaves out mini QB views.
        Object result;
        if (dexLoader != null) {
            Class<?>[] paramTypes = new Class<?>[]{};
            result = invokeStaticMethod(webViewListClassName, "getAllWebViewIgnoreMiniQB"
                    , paramTypes);

            // The cast is unchecked: the list's element types are not verified here, so a mismatch
            // would surface only when callers read the elements.
            if (result != null) {
                return (List<WeakReference<IX5WebViewBase>>)result;
            }
        }
        // Callers never receive null; no loader or a failed call gives a new empty list.
        return new ArrayList<>();
    }

    // 获取主 webview
    public WeakReference<IX5WebViewBase> getCurrentMainWebview() {
        // A result that is not an IX5WebViewBase makes the cast throw a ClassCastException, which
        // the catch turns into a null return.
        try {
            if (dexLoader != null) {
                Class<?>[] paramTypes = new Class<?>[]{};
                Object rvObj = invokeStaticMethod(webViewListClassName,
                        "getCurrentMainWebviewJustForQQandWechat",
                        paramTypes);

                if (rvObj != null) {
                    return new WeakReference<>((IX5WebViewBase) rvObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    // 通知 miniqb
    public void notifyTbsMiniQbStatus(WeakReference<IX5WebViewBase> x5WebView, String status, String extraInfo) {
        try {
            // The weak reference is read twice, so the view could be collected between the check
            // and the call; invokeMethod then gets a null receiver and returns null after logging.
            if (dexLoader != null && x5WebView != null && x5WebView.get() != null) {
                Class<?>[] paramTypes = new Class<?>[]{String.class, String.class};
                invokeMethod(x5WebView.get()
                        , x5WebViewAdapterClassName
                        , "notifyMiniQbStatus"
                        , paramTypes, status, extraInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the context to the kernel's static cookieSyncManager_createInstance; sync, stopSync
     * and startSync below call the other cookie sync methods on the same proxy class.
     */
    public void CookieSyncManager(Context context) {
        if (dexLoader != null) {
            Class<?>[] paramTypes = new Class<?>[]{Context.class};
            invokeStaticMethod(webCoreProxyClassName, "cookieSyncManager_createInstance",
                    paramTypes, context);
        }
    }
    public void sync() {
        if (dexLoader != null) {
            Class<?>[] paramTypes = new Class<?>[]{};
            invokeStaticMethod(webCoreProxyClassName, "cookieSyncManager_Sync",
                    paramTypes);
        }
    }

    public void stopSync() {
        if (dexLoader != null) {
            Class<?>[] paramTypes = new Class<?>[]{};
            invokeStaticMethod(webCoreProxyClassName, "cookieSyncManager_stopSync",
                    paramTypes);
        }
    }

    public void startSync() {
        if (dexLoader != null) {
            Class<?>[] paramTypes = new Class<?>[]{};
            invokeStaticMethod(webCoreProxyClassName, "cookieSyncManager_startSync",
                    paramTypes);
        }
    }

    /**
     * 可以调用任意ClassLoader可见的static方法
     *
     * @param proxyClassQualifiedName 方法所属类的全路径
     * @param methodName              方法名
     * @param paramTypes              参数类型列表
     * @param params                  参数原型
     * @return 执行失败返回Null
     */
    @SuppressLint("NewApi")
    public Object invokeStaticMethod(String proxyClassQualifiedName
            , String methodName
            , Class<?>[] paramTypes
            , Object... params) {
        // Null is the result both for a method that returns void or null and for any failure, so
        // callers cannot tell these apart.
        Object result = null;

        try {
            Class<?> theClass = dexLoader.loadClass(proxyClassQualifiedName);

            // getMethod finds only public methods, including inherited ones, and needs the exact
            // declared parameter types; a null array is taken as no parameters.
            Method method = theClass.getMethod(methodName, paramTypes);

            // Lets invoke proceed even when the declaring class itself is not public.
            method.setAccessible(true);

            // The null receiver is ignored because the method is static; primitive parameters are
            // filled by unboxing the wrapper objects in params.
            result = method.invoke(null, params);
        } catch (Throwable e) {
            // Catching Throwable also covers InvocationTargetException, which wraps any exception
            // thrown inside the kernel method.
            DebugLog.log(getClass().getSimpleName() + "'" + proxyClassQualifiedName + "' invoke method '"
                    + methodName + "' failed" + e);
            Log.e(getClass().getSimpleName(), "'" + proxyClassQualifiedName + "' invoke static method '"
                    + methodName + "' failed", e);
        }

        return result;
    }

    /**
     * Targets whichever mini QB proxy class checkClassNames chose, the older or the partner one.
     */
    public void miniQBStart() {
        if (dexLoader != null) {
            Class<?>[] paramTypes = new Class<?>[]{};
            invokeStaticMethod(miniQbProxyClassName, "miniQBStarted",
                    paramTypes);
        }
    }

    /**
     * Returns the stats manager singleton untyped, or null; the caller must cast it.
     */
    public Object createTbsStatManager() {
        Object statManager = null;
        if (dexLoader != null) {
            statManager = invokeStaticMethod(tbsStatManagerClassName, "getInstance", null);
        }
        return statManager;
    }

    /**
     * Same pattern as createTbsStatManager, for the download proxy singleton.
     */
    public Object createQBDownloadProxy() {
        Object downloadProxy = null;
        if (dexLoader != null) {
            downloadProxy = invokeStaticMethod(qbDownloadProxyClassName, "getInstance", null);
        }
        return downloadProxy;
    }

    /**
     * Gives null both when there is no loader and when the call fails or returns null.
     */
    public String getCookie(String url) {
        String cookieStr = null;
        if (dexLoader != null) {
            Object o = invokeStaticMethod(webCoreProxyClassName, "getCookie",
                new Class[]{String.class}, url);
            if (o == null) {
                return null;
            }
            cookieStr = (String)o;
        }
        return cookieStr;
    }

    /**
     * Passes the header map unchanged to the kernel's setCookie; failures are only logged.
     */
    public void setCookie(String url, Map<String,
                List<String>> headerFields) {
        if (dexLoader != null) {
            invokeStaticMethod(webCoreProxyClassName, "setCookie",
                new Class[]{String.class, Map.class}, url, headerFields);
        }
    }

    /**
     * The byte is boxed into the varargs array and unboxed by invoke to match the byte.class
     * parameter type; a null result means no loader or a failed lookup or call.
     */
    public Object createSmttService(byte b) {
        Object result = null;
        if (dexLoader != null) {
            Class<?>[] paramTypes = new Class<?>[]{byte.class};
            result = invokeStaticMethod(serviceFactoryClassName
                    , serviceGetterName
                    , paramTypes, b);
        }
        return result;
    }

    public void  snapshotVisibleWithBitmap(IX5WebViewBase x5WebView, Bitmap bitmap
            , boolean adjustSize, boolean bitmapScale
            , boolean needCapCursor
            , float scale, float max
            , Runnable runnable) {
        try {
            if (dexLoader != null && x5WebView != null) {
                // The seven types must match the seven values below in order; a mismatch makes
                // getMethod fail, and the call is then only logged.
                Class<?>[] paramTypes = new Class<?>[] {
                        Bitmap.class,   boolean.class, boolean.class
                        , boolean.class, float.class, float.class
                        , Runnable.class};
                invokeMethod(x5WebView
                        , x5WebViewAdapterClassName
                        , "snapshotVisibleWithBitmap"
                        , paramTypes, bitmap, adjustSize, bitmapScale, needCapCursor, scale, max, runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 可以调用任意ClassLoader可见的实例方法
     *
     * @param object                  调用方法的对象
     * @param proxyClassQualifiedName 方法所属类的全路径
     * @param methodName              方法名
     * @param paramTypes              参数类型列表
     * @param params                  参数原型
     * @return 执行失败返回Null
     */
    @SuppressLint("NewApi")
    private Object invokeMethod(Object object
            , String proxyClassQualifiedName
            , String methodName
            , Class<?>[] paramTypes
            , Object... params) {
        // Unlike invokeStaticMethod, this helper also logs success, and it is private, so only
        // this class uses it.
        Object result = null;

        try {
            // The class is resolved by name through the kernel loader, so the receiver must be an
            // instance of that loaded class; otherwise invoke throws IllegalArgumentException and
            // the result is null.
            Class<?> theClass = dexLoader.loadClass(proxyClassQualifiedName);
            Method method = theClass.getMethod(methodName, paramTypes);

            method.setAccessible(true);

            result = method.invoke(object, params);
            Logger.log("MidPageWebViewWrapper", "invokeMethod: " + methodName + " succ");
        } catch (Throwable e) {
            Logger.log("MidPageWebViewWrapper", "invokeMethod: " + methodName + " fail");
            DebugLog.log(getClass().getSimpleName() + "'" + proxyClassQualifiedName + "' invoke method '"
                    + methodName + "' failed" + e);
            Log.e(getClass().getSimpleName(), "'" + proxyClassQualifiedName + "' invoke method '"
                    + methodName + "' failed", e);
            // Resets to null because an exception may be thrown after a value was assigned, so a
            // failed call never returns a partial result.
            result = null;
        }

        return result;
    }

    /**
     * Builds the reporter through a constructor that takes the kernel's WebView class, loaded by
     * name; x5WebView must be an instance of that class.
     */
    public Object createQProxyStatusReporter(IX5WebViewBase x5WebView) {
        Object statusReporter = null;
        if (dexLoader == null) {
            return statusReporter;
        }
        try {
            Class<?> proxyReporterClass = dexLoader.loadClass("com.tencent.smtt.net.QProxyStatusReporter");
            // Both the reporter class and the parameter class must come from the same loader, or
            // getConstructor cannot match the signature and throws NoSuchMethodException.
            Constructor<?> proxyReporterConstructor = proxyReporterClass.getConstructor(dexLoader.loadClass("com.tencent.smtt.webkit.WebView"));
            statusReporter = proxyReporterConstructor.newInstance(x5WebView);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e ) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return statusReporter;
    }

    /**
     * 判断当前内核版本是否大于等于44611
     */
    public boolean isM66() {
        // The version code is read as a String and compared with 44611; for example "44611" gives
        // true, "44610" gives false, and a non-numeric string makes parseInt throw, which is
        // ignored, leaving false.
        boolean isM66 = false;
        if (dexLoader != null) {
            Object version = invokeStaticMethod("com.tencent.tbs.tbsshell.TBSShell", "getTbsCoreVersionCode",
                    new Class[]{});
            if (version != null) {
                // A non-String result would make this cast throw outside the try below.
                String versionStr = (String) version;
                try {
                    isM66 = Integer.parseInt(versionStr) >= 44611;
                } catch (Exception ignored) {
                }
            }
        }
        return isM66;
    }

    /**
     * Falls back to the empty string when there is no loader or the call fails, and logs the value
     * either way.
     */
    public String getQIMEI() {
        String qimei = "";
        if (dexLoader != null) {
            Object o = invokeStaticMethod("com.tencent.tbs.common.beacon.X5CoreBeaconUploader",
                    "getQIMEI", new Class[] {});
            if (o != null) {
                qimei = (String) o;
            }
        }
        Logger.log("MidPageWebViewWrapper", "getQIMEI: " + qimei);
        return qimei;
    }

    public void startForegroundService(Context context, Intent intent) {
        if (dexLoader != null) {
            // Resolving Context through the kernel loader gives the framework class through parent
            // delegation; calling by reflection lets this compile against older SDKs, and where
            // the method does not exist the lookup fails and is only logged.
            invokeMethod(context, "android.content.Context", "startForegroundService", new Class[]{Intent.class}, intent);
        }
    }
}
