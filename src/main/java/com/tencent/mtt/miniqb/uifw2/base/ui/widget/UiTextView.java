/*
 * A plain TextView plus an autoTheme flag, which stays false until setAutoTheme sets it.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.TextView;

/** A TextView that can be marked to follow the UI's theme. */
public class UiTextView extends TextView {
    private boolean autoTheme = false;

    public UiTextView(Context context) {
        super(context);
    }

    public void setAutoTheme(boolean autoTheme) {
        this.autoTheme = autoTheme;
    }
}
