package com.tencent.smtt.webkit.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Stand-in for the web kernel, which can't be had here: its clipboard, a clip text of its own that
 * can be copied to and from the system's clipboard.
 */
public class ClipboardMangerAdapter {
    private static String text = null;

    public static void setText(Context context, String clipText) {
        text = clipText;
    }

    public static String getText(Context context) {
        return text;
    }

    public static void setTextToSysClipBoard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static String getTextFromSysClipBoard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            text = String.valueOf(clip.getItemAt(0).coerceToText(context));
        }
        return text;
    }
}
