/*
 * Robolectric tests that show a NotifyToast over a MidPageActivity started before each test and
 * destroyed after it. They check the shown text and its foreground colour against the day or night
 * theme colour resource. They also check that the toast's view is detached once its time is up.
 */
package com.tencent.mtt.miniqb.basemodule.ui.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.tencent.mtt.miniqb.TestSupport;
import com.tencent.mtt.miniqb.base.MidPageActivity;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotifyToastTest {
    private ActivityController<MidPageActivity> start;

    @Before
    public void start() {
        start = Robolectric.buildActivity(MidPageActivity.class, TestSupport.startIntent("https://example.com/")).setup();
    }

    @After
    public void stop() {
        start.destroy();
    }

    /**
     * Shows the text, checks that it is shown trimmed, and returns the colour of the first
     * ForegroundColorSpan; the [0] index throws if the text has no such span. With a duration of
     * 0, the view is still attached at 1.5 s and has no parent by 2.5 s. NotifyToast.toastView is
     * static, so it is shared by every toast.
     */
    private int shownTextColor(String text) {
        NotifyToast toast = new NotifyToast();
        toast.showText(text);
        // Because setDuration is static, it sets class-wide state rather than this toast's own.
        NotifyToast.setDuration(0);
        toast.show();
        // The toast is attached to the window only when the main looper runs its posted work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NotifyToast.toastView.isAttachedToWindow());
        Spanned shown = (Spanned) NotifyToast.toastView.getText();
        assertEquals(text.trim(), shown.toString());
        int color = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0].getForegroundColor();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(NotifyToast.toastView.isAttachedToWindow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(NotifyToast.toastView.getParent());
        return color;
    }

    @Test
    public void showsTheTextInTheDayColourAndGoesAway() {
        assertEquals(ResourceUtils.getColor("x5_midpage_theme_common_color_a5"), shownTextColor("Saved to downloads"));
    }

    @Test
    @Config(qualifiers = "night")
    public void showsTheTrimmedTextInTheNightColourAtNight() {
        assertEquals(ResourceUtils.getColor("x5_midpage_theme_night_color_a5"), shownTextColor(" Saved "));
    }
}
