/*
 * Registers itself in WebViewList when built and records each url given to loadUrl, so the history
 * index is their count less one; it keeps the MiniQB flag, position id and status it is given, and
 * snapshots by drawing itself scaled into the bitmap.
 */
package com.tencent.smtt.webkit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.webkit.WebSettingsExtension;
import com.tencent.smtt.webkit.WebView;
import com.tencent.smtt.webkit.WebViewList;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the web kernel, which can't be had here: its web view, keeping the MiniQB state
 * that the wrapper sets and the urls it loaded.
 */
public class X5WebViewAdapter extends WebView implements IX5WebViewBase {
    private final WebSettingsExtension settingsExtension;
    private final List<String> loadedUrls = new ArrayList<>();
    private int miniQBSourcePosID = -1;
    private boolean miniQB = false;
    public String miniQbStatus = null;
    public String miniQbExtraInfo = null;

    public X5WebViewAdapter(Context context) {
        super(context);
        settingsExtension = new WebSettingsExtension(context);
        WebViewList.add(this);
    }

    @Override
    public IX5WebViewExtension getX5WebViewExtension() {
        return () -> settingsExtension;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void loadUrl(String url) {
        loadedUrls.add(url);
        super.loadUrl(url);
    }

    public void setMiniQBSourcePosID(int sourcePosID) {
        miniQBSourcePosID = sourcePosID;
    }

    public int getMiniQBSourcePosID() {
        return miniQBSourcePosID;
    }

    public void setIsMiniQB(boolean isMiniQB) {
        miniQB = isMiniQB;
    }

    public boolean isMiniQB() {
        return miniQB;
    }

    /** The index of the url loaded last, -1 before any. */
    public int getCurrentHistoryItemIndex() {
        return loadedUrls.size() - 1;
    }

    public void notifyMiniQbStatus(String status, String extraInfo) {
        miniQbStatus = status;
        miniQbExtraInfo = extraInfo;
    }

    public void snapshotVisibleWithBitmap(Bitmap bitmap, boolean adjustSize, boolean bitmapScale,
            boolean needCapCursor, float scale, float max, Runnable runnable) {
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        draw(canvas);
        runnable.run();
    }
}
