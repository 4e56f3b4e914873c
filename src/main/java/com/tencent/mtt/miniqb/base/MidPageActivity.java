/*
 * Sets up the module from the host's launch intent in a fixed order: shared context and user id
 * first, then the kernel loader and its web view, then the menu and the login request. onDestroy
 * releases what the login manager and the toast hold.
 */
package com.tencent.mtt.miniqb.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.basemodule.app.ContextHolder;
import com.tencent.mtt.miniqb.basemodule.app.UserInfoManager;
import com.tencent.mtt.miniqb.basemodule.stat.MiniQbLoginManager;
import com.tencent.mtt.miniqb.basemodule.ui.toast.NotifyToast;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import dalvik.system.DexClassLoader;

/** The mid page: opens the kernel, shows the entry url in its web view and starts the login. */
public class MidPageActivity extends Activity {
    /**
     * Extra names the host puts on the launch intent; a missing extra reads back as null.
     */
    public static final String EXTRA_ENTRY = "entry";
    public static final String EXTRA_ENTRY_URL = "entry_url";
    public static final String EXTRA_SOURCE_TAG = "source_tag";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_DEX_PATH = "dex_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Set first because ResourceUtils and UiManager read this context, and they throw a
        // NullPointerException before it is set.
        ContextHolder.setContext(getApplicationContext());
        // Set before doLogin and before any stat work that reads UserInfoManager.
        UserInfoManager.getInstance().setUserId(intent.getStringExtra(EXTRA_USER_ID));

        // The loader opens the dex file named by the intent, optimizes into the app-private kernel
        // directory, has no native library path, and uses this app's class loader as its parent.
        MidPageWebViewWrapper webViewWrapper = new MidPageWebViewWrapper(new DexClassLoader(
                intent.getStringExtra(EXTRA_DEX_PATH), getDir("kernel", MODE_PRIVATE).getPath(),
                null, getClassLoader()));
        webViewWrapper.miniQBStart();
        IX5WebViewBase webView = webViewWrapper.creatWebView(this);
        webViewWrapper.setIsMiniQB(webView);
        String entryUrl = intent.getStringExtra(EXTRA_ENTRY_URL);
        webView.loadUrl(entryUrl);
        setContentView(webView.getView());
        // Kept only through BrowserMenu's static instance, which the constructor sets.
        new BrowserMenu(webViewWrapper, webView);

        MiniQbLoginManager.getInstance().doLogin(intent.getStringExtra(EXTRA_ENTRY), entryUrl,
                intent.getStringExtra(EXTRA_SOURCE_TAG));
    }

    @Override
    protected void onDestroy() {
        MiniQbLoginManager.getInstance().release();
        NotifyToast.release();
        super.onDestroy();
    }
}
