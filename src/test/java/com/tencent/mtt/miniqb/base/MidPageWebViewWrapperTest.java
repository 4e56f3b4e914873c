/*
 * Drives MidPageWebViewWrapper against kernel classes on the test class path; each test reaches a
 * kernel method through the wrapper and checks the result or its effect on the kernel's objects. A
 * custom parent loader can hide kernel classes or answer other names with NewerKernel, so the
 * tests also cover the newer kernel's names and missing pieces. A null loader covers having no
 * kernel at all, and static kernel state that a test changes is reset or restored.
 */
package com.tencent.mtt.miniqb.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.webkit.WebView;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.net.QProxyStatusReporter;
import com.tencent.smtt.webkit.WebSettingsExtension;
import com.tencent.smtt.webkit.adapter.X5WebViewAdapter;
import com.tencent.tbs.common.beacon.X5CoreBeaconUploader;
import com.tencent.tbs.common.download.qb.QBDownloadProxy;
import com.tencent.tbs.common.stat.TBSStatManager;
import com.tencent.tbs.miniqb.TbsMiniQBProxy;
import com.tencent.tbs.tbsshell.TBSShell;
import com.tencent.tbs.x5core.SmttServiceFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import dalvik.system.DexClassLoader;

@RunWith(RobolectricTestRunner.class)
public class MidPageWebViewWrapperTest {
    private Application context;
    private MidPageWebViewWrapper wrapper;
    /**
     * Made by the wrapper under test and cast to the kernel's adapter class so its fields can be
     * read.
     */
    private X5WebViewAdapter webView;

    /** A kernel loader whose parent serves the stand-in, less the hidden names, plus the renamed ones. */
    private static DexClassLoader kernel(Map<String, Class<?>> renamed, String... hidden) {
        // Lookups reach this parent: renamed names are answered first, hidden names then fail with
        // ClassNotFoundException, and the rest load from the test class path.
        ClassLoader parent = new ClassLoader(MidPageWebViewWrapperTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (renamed.containsKey(name)) {
                    return renamed.get(name);
                }
                if (List.of(hidden).contains(name)) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name, resolve);
            }
        };
        return new DexClassLoader("/data/kernel/core.dex", null, null, parent);
    }

    /** Plays the newer kernel's classes. */
    public static class NewerKernel {
        /**
         * Static, so tests reset it before calling miniQBStart.
         */
        public static boolean started = false;

        public static void miniQBStarted() {
            started = true;
        }

        /**
         * Also answers for the service factory name. The type is echoed into the string, so type 5
         * gives miniqb-service-5.
         */
        public static Object getTbsMiniQBService(byte type) {
            return "miniqb-service-" + type;
        }
    }

    /**
     * Runs before every test, so each test starts with a fresh wrapper and web view.
     */
    @Before
    public void openKernel() {
        context = RuntimeEnvironment.getApplication();
        // Empty map and no hidden names, so the default kernel classes load.
        wrapper = new MidPageWebViewWrapper(kernel(Collections.emptyMap()));
        webView = (X5WebViewAdapter) wrapper.creatWebView(context);
    }

    @Test
    public void opensTheKernelAndPicksItsClassNames() {
        // isM57Blink is false with only the default classes, and true below once the partner
        // miniqb names resolve.
        assertFalse(wrapper.isM57Blink());

        NewerKernel.started = false;
        MidPageWebViewWrapper newer = new MidPageWebViewWrapper(kernel(Map.of(
                "com.tencent.tbs.tbsshell.partner.miniqb.TbsMiniQBProxy", NewerKernel.class,
                "com.tencent.tbs.tbsshell.partner.miniqb.TbsMiniQBServiceFactory", NewerKernel.class)));
        assertTrue(newer.isM57Blink());
        // miniQBStart and createSmttService then go to NewerKernel's methods under the new names.
        newer.miniQBStart();
        assertTrue(NewerKernel.started);
        assertEquals("miniqb-service-5", newer.createSmttService((byte) 5));
    }

    @Test
    public void createsTheWebViewAndItsDefaultClients() {
        assertNotNull(webView);
        assertNotNull(wrapper.createWebChromeClient());
        assertNotNull(wrapper.createWebViewClient());
        assertNotNull(wrapper.createWebViewClientExtension());
    }

    @Test
    public void showsUgViewsAndDialogs() {
        // Holds the view that the wrapper passes to the callback.
        AtomicReference<View> shown = new AtomicReference<>();
        // 0 means shown: the callback gets a WebView already loading the given url.
        assertEquals(0, wrapper.showUgView(context, shown::set, "https://example.com/ug", null));
        assertEquals("https://example.com/ug", ((WebView) shown.get()).getUrl());

        // The dialog takes the given name as its title.
        assertEquals(0, wrapper.showUgDialog(context, "ug_welcome", null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("ug_welcome", shadowOf(dialog).getTitle());

        // Hiding the UG engine class makes both calls return -1 rather than throw.
        MidPageWebViewWrapper noEngine = new MidPageWebViewWrapper(kernel(Collections.emptyMap(),
                "com.tencent.tbs.tbsshell.partner.ug.TbsUgEngine"));
        assertEquals(-1, noEngine.showUgView(context, shown::set, "https://example.com/ug", null));
        assertEquals(-1, noEngine.showUgDialog(context, "ug_welcome", null));
    }

    @Test
    public void setsTheProxy() {
        // The proxy state round-trips; -1 is what having no kernel gives.
        wrapper.setTBSProxyState(3);
        assertEquals(3, wrapper.getTBSProxyState());
        // Switches the web view's settings extension to useQProxy.
        wrapper.setHostUseSpydyProxy(webView, true);
        assertTrue(((WebSettingsExtension) wrapper.getSettingsExtension(webView)).useQProxy);
        // The reporter is built for, and holds, this same web view.
        QProxyStatusReporter reporter = (QProxyStatusReporter) wrapper.createQProxyStatusReporter(webView);
        assertSame(webView, reporter.webView);
    }

    @Test
    public void keepsTheMiniQbViewState() {
        // -1 before any page has loaded.
        assertEquals(-1, wrapper.getCurrentHistoryItemIndex(webView));
        wrapper.setMiniQBSourcePosID(webView, 12);
        assertEquals(12, wrapper.getMiniQBSourcePosID(webView));
        assertFalse(wrapper.isMiniQb(webView));
        wrapper.setIsMiniQB(webView);
        assertTrue(wrapper.isMiniQb(webView));
        webView.loadUrl("https://example.com/a");
        webView.loadUrl("https://example.com/b");
        // Indices count from 0, so after two loads the current item is 1.
        assertEquals(1, wrapper.getCurrentHistoryItemIndex(webView));
        // Status and extra info reach the view through the weak reference and land in its fields
        // as given.
        wrapper.notifyTbsMiniQbStatus(new WeakReference<>(webView), "closed", "{\"by\":\"user\"}");
        assertEquals("closed", webView.miniQbStatus);
        assertEquals("{\"by\":\"user\"}", webView.miniQbExtraInfo);
    }

    @Test
    public void copiesTextBetweenTheKernelAndTheSystemClipboard() {
        // setText and getText use the kernel's own text, which stays apart from the system
        // clipboard until one of the copy calls runs.
        wrapper.setText(context, "kernel text");
        assertEquals("kernel text", wrapper.getText(context));
        wrapper.setTextToSysClipBoard(context);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("kernel text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The reverse copy replaces the kernel's text with the system clip's first item.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "system text"));
        wrapper.getTextFromSysClipBoard(context);
        assertEquals("system text", wrapper.getText(context));
    }

    @Test
    public void givesTheCachedResourceAsAStream() throws Exception {
        File resource = File.createTempFile("cached", ".html");
        Files.writeString(resource.toPath(), "<p>cached</p>");
        // A file URI of a temporary file comes back as a stream of its bytes.
        try (InputStream in = wrapper.getCacheFile(webView, resource.toURI().toString())) {
            assertEquals("<p>cached</p>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void readsAndWritesTheSettingsExtension() {
        // Day or night is true by default.
        assertTrue(wrapper.getDayOrNight(webView));
        // The JSON string is stored verbatim in the extension's miniQBInfo.
        wrapper.setX5MiniqbInfo(webView, "{\"pos\":1}");
        assertEquals("{\"pos\":1}", ((WebSettingsExtension) wrapper.getSettingsExtension(webView)).miniQBInfo);
    }

    @Test
    public void listsTheWebViewsThatAreNotMiniQbs() {
        // Marking the first view as a miniQB drops it from the list, while the second view stays.
        wrapper.setIsMiniQB(webView);
        IX5WebViewBase page = wrapper.creatWebView(context);
        List<WeakReference<IX5WebViewBase>> views = wrapper.getAllWebViewIgnoreMiniQB();
        assertTrue(views.stream().anyMatch(view -> view.get() == page));
        assertFalse(views.stream().anyMatch(view -> view.get() == webView));
        // The current main web view is not the marked one either.
        assertFalse(wrapper.getCurrentMainWebview().get().getView() == webView);
    }

    @Test
    public void setsAndGetsCookies() {
        // Sets up sync, writes cookies from a header map, flushes and stops; both Set-Cookie
        // values must come back in the url's cookie string.
        wrapper.CookieSyncManager(context);
        wrapper.startSync();
        wrapper.setCookie("https://example.com/", Map.of("Set-Cookie", List.of("sid=abc", "lang=zh"),
                "Content-Type", List.of("text/html")));
        wrapper.sync();
        wrapper.stopSync();
        String cookie = wrapper.getCookie("https://example.com/");
        assertTrue(cookie, cookie.contains("sid=abc") && cookie.contains("lang=zh"));
    }

    @Test
    public void reachesTheKernelsServices() {
        TbsMiniQBProxy.started = false;
        // Kernel singletons come back as the same objects, and the service carries the type passed
        // in.
        wrapper.miniQBStart();
        assertTrue(TbsMiniQBProxy.started);
        assertSame(TBSStatManager.getInstance(), wrapper.createTbsStatManager());
        assertSame(QBDownloadProxy.getInstance(), wrapper.createQBDownloadProxy());
        assertEquals(7, ((SmttServiceFactory.SmttService) wrapper.createSmttService((byte) 7)).type);
        // Empty parameter types call the no-argument static method, and the result is the current
        // coreVersionCode.
        assertEquals("44611", wrapper.invokeStaticMethod("com.tencent.tbs.tbsshell.TBSShell",
                "getTbsCoreVersionCode", new Class<?>[]{}));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void snapshotsTheViewIntoTheBitmap() {
        // Draws a red square from 10 to 20 in the page's own coordinates.
        X5WebViewAdapter page = new X5WebViewAdapter(context) {
            @Override
            public void draw(Canvas canvas) {
                Paint red = new Paint();
                red.setColor(Color.RED);
                canvas.drawRect(10, 10, 20, 20, red);
            }
        };
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        AtomicBoolean ran = new AtomicBoolean();
        // At half scale the square lands on 5 to 10 in the 10 by 10 bitmap, so (7, 7) turns red,
        // (3, 3) keeps its transparent 0, and the callback runs.
        wrapper.snapshotVisibleWithBitmap(page, bitmap, false, false, false, 0.5f, 1f, () -> ran.set(true));
        assertEquals(Color.RED, bitmap.getPixel(7, 7));
        assertEquals(0, bitmap.getPixel(3, 3));
        assertTrue(ran.get());
    }

    @Test
    public void tellsTheKernelsFacts() {
        // True with the default coreVersionCode.
        assertTrue(wrapper.isM66());
        String qimei = wrapper.getQIMEI();
        assertFalse(qimei.isEmpty());
        // The wrapper passes on the beacon uploader's value unchanged.
        assertEquals(qimei, X5CoreBeaconUploader.getQIMEI());
    }

    @Test
    public void startsTheForegroundService() {
        Intent service = new Intent("com.tencent.mtt.miniqb.DOWNLOAD").setPackage(context.getPackageName());
        // The service intent is started as given and keeps its action.
        wrapper.startForegroundService(context, service);
        assertEquals("com.tencent.mtt.miniqb.DOWNLOAD", shadowOf(context).getNextStartedService().getAction());
    }

    @Test
    public void givesTheDefaultsWithNoKernel() {
        // Without a loader every call falls back to a default: false, null, -1, an empty string or
        // list, and true for day or night.
        MidPageWebViewWrapper none = new MidPageWebViewWrapper(null);
        assertFalse(none.isM57Blink());
        assertNull(none.creatWebView(context));
        assertNull(none.createWebChromeClient());
        assertEquals(-1, none.showUgView(context, view -> { }, "https://example.com/", null));
        assertEquals(-1, none.getTBSProxyState());
        // Even a real view gets the defaults here.
        assertEquals(-1, none.getMiniQBSourcePosID(webView));
        assertEquals(-1, none.getCurrentHistoryItemIndex(webView));
        assertEquals("", none.getText(context));
        assertNull(none.getCacheFile(webView, "file:///x"));
        assertTrue(none.getDayOrNight(webView));
        assertFalse(none.isMiniQb(webView));
        assertTrue(none.getAllWebViewIgnoreMiniQB().isEmpty());
        assertNull(none.getCurrentMainWebview());
        assertNull(none.getCookie("https://example.com/"));
        assertNull(none.createSmttService((byte) 1));
        assertNull(none.createQProxyStatusReporter(webView));
        assertFalse(none.isM66());
        assertEquals("", none.getQIMEI());
    }

    @Test
    public void givesNullOrMinusOneForMissingClassesAndMethods() {
        // A missing class or a missing method gives null.
        assertNull(wrapper.invokeStaticMethod("com.tencent.tbs.NoSuchClass", "getInstance", null));
        assertNull(wrapper.invokeStaticMethod("com.tencent.tbs.tbsshell.TBSShell", "noSuchMethod", null));
        // A view whose class the kernel doesn't know gets -1 and null.
        assertEquals(-1, wrapper.getMiniQBSourcePosID(new StrangerView()));
        assertNull(wrapper.createQProxyStatusReporter(new StrangerView()));
    }

    @Test
    public void isM66OnlyFromVersion44611() {
        // coreVersionCode is static, so finally restores the value that the other tests expect.
        try {
            // A lower number and a non-numeric code both give false.
            TBSShell.coreVersionCode = "44610";
            assertFalse(wrapper.isM66());
            TBSShell.coreVersionCode = "blink";
            assertFalse(wrapper.isM66());
        } finally {
            TBSShell.coreVersionCode = "44611";
        }
    }

    /** A view of another kernel, which the stand-in's classes don't know. */
    private static class StrangerView implements IX5WebViewBase {
        /**
         * Returns no extension and no view, and loadUrl does nothing, so the wrapper has nothing
         * of its own to act on.
         */
        public com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension getX5WebViewExtension() {
            return null;
        }

        public View getView() {
            return null;
        }

        public void loadUrl(String url) {
        }
    }
}
