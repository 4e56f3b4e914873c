/*
 * Shows a short text notice in a floating window, fades it in and removes it after a chosen delay.
 * The constructor creates a main-looper handler, resets the shared view and layout params and
 * places the notice at the bottom above the toolbar. Handler message 0 runs showView and message 1
 * removes the view. The view, params, duration and touch flag are static, so every instance drives
 * the same window view: set text with showText or applyText, optionally setDuration and
 * setPosition, then call show. release drops the static context, after which showView adds no
 * window.
 */
package com.tencent.mtt.miniqb.basemodule.ui.toast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.ui.UiManager;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.basemodule.util.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewHelper;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.UiTextView;

public class NotifyToast
{
  /**
   * Padding around the text, applied in resetView to the left and right sides and, below, to the
   * top and bottom.
   */
  final int horizontalMargin = ResourceUtils.getDimensionPixelSize("x5_notify_text_lr_margine");
  final int verticalMargin = ResourceUtils.getDimensionPixelSize("x5_notify_text_tb_margine");
  /**
   * Belongs to each instance but acts on the shared static view; message 0 shows it and message 1
   * hides it.
   */
  public Handler handler = null;
  /**
   * -1 means no automatic hide. 0 and 1 are presets that showView replaces with 2000 and 4000 ms,
   * so later shows reuse the millisecond value.
   */
  static int displayDuration = -1;
  /**
   * When false, showView sets FLAG_NOT_TOUCHABLE so touches pass through the notice; resetView
   * sets it back to false.
   */
  static boolean touchable = false;
  static boolean showing = false;
  /**
   * When set, it is shown and removed instead of toastView; resetView and the end of a fade-out
   * clear it.
   */
  static View anchorView = null;
  static UiTextView toastView = null;
  static WindowManager.LayoutParams layoutParams = null;
  /**
   * Static and overwritten by every constructor with the UiManager context; it is used to create
   * toastView and to get the WindowManager.
   */
  private static Context appContext = null;

  /**
   * Each construction rebuilds the static layout params, so a new instance resets gravity, offsets
   * and touch flags for all instances.
   */
  public NotifyToast() {
    appContext = UiManager.getInstance().getContext();
    if (this.handler == null) {
      this.handler = new Handler(Looper.getMainLooper())
      {
        public void handleMessage(Message msg)
        {
          switch (msg.what) {
          case 0:
            NotifyToast.this.showView();
            break;
          case 1:
            // obj holds the WindowManager that showView used; without it, dismiss looks one up
            // from appContext.
            if (msg.obj != null)
              NotifyToast.this.removeView((WindowManager)msg.obj);
            else
              NotifyToast.this.dismiss();
            break;
          }
        }
      };
    }
    resetView();
    setPosition(Gravity.BOTTOM, 0, UiManager.getToolbarHeight() + ResourceUtils.getDimensionPixelSize("x5_push_tips_bar_margine_bottom"));
  }

  /**
   * Detaches a view from its ViewGroup parent so it can later be wrapped in a new container.
   */
  private static void removeFromParent(View view)
  {
    if ((view != null) && 
      (view.getParent() != null))
      ((ViewGroup)view.getParent()).removeView(view);
  }

  /**
   * toastView is created once and reused by all instances, but each call clears its text,
   * touchability and click listener.
   */
  void resetView()
  {
    initLayoutParams();
    if ((toastView == null) && (appContext != null)) {
      toastView = new UiTextView(appContext);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      toastView.setLayoutParams(params);
      toastView.setBackgroundDrawable(ResourceUtils.getDrawable("theme_notification_toast_bkg_normal"));
      toastView.setPadding(this.horizontalMargin, this.verticalMargin, this.horizontalMargin, this.verticalMargin);
      toastView.setAutoTheme(true);
      toastView.setTextSize(ResourceUtils.getDimensionPixelSize("x5_midpage_uifw_textsize_14"));
    }
    // The old anchor is taken out of its container and forgotten, so showView falls back to
    // toastView.
    removeFromParent(anchorView);
    anchorView = null;

    toastView.setText(null);
    touchable = false;

    toastView.setOnClickListener(null);
  }

  public void showText(String text) {
    applyText(text, "");
  }

  /**
   * Joins and trims both parts, gives the first textEnd characters a theme colour and, when
   * extraText is non-empty, gives the rest colour b1. For example, "Saved" and " Undo" give "Saved
   * Undo" with textEnd 5 and noticeEnd 10, so characters 0–5 get the theme colour and 5–10 get b1.
   */
  void applyText(String text, String extraText) {
    String noticeText = text + extraText;
    noticeText = noticeText.trim();
    SpannableStringBuilder ssb = new SpannableStringBuilder(noticeText);
    int textEnd = text == null ? 0 : text.trim().length();
    int noticeEnd = noticeText == null ? 0 : noticeText.length();
    // A true getDayOrNight picks the common a5 colour; otherwise the night a5 colour is used.
    if ((BrowserMenu.getInstance() != null) && (BrowserMenu.getInstance().getDayOrNight())) {
      ssb.setSpan(new ForegroundColorSpan(ResourceUtils.getColor("x5_midpage_theme_common_color_a5")), 0, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    else
    {
      ssb.setSpan(new ForegroundColorSpan(ResourceUtils.getColor("x5_midpage_theme_night_color_a5")), 0, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    if (!TextUtils.isEmpty(extraText)) {
      ssb.setSpan(new ForegroundColorSpan(ResourceUtils.getColor("x5_midpage_theme_common_color_b1")), textEnd, noticeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    if (toastView != null)
      toastView.setText(ssb);
  }

  /**
   * Always replaces the static params, so gravity and offsets must be set after this call; a fresh
   * Binder serves as the window token. The window never takes focus and lets touches outside it
   * reach what is behind, while touchability inside it is decided in showView.
   */
  private void initLayoutParams()
  {
    layoutParams = new WindowManager.LayoutParams();
    layoutParams.windowAnimations = ResourceUtils.getIdentifier("x5_notifyAnimation", "style");
    layoutParams.token = new Binder();
    if (DeviceUtils.getSdkVersion() > Build.VERSION_CODES.JELLY_BEAN_MR2) {
      layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
    } else {
      layoutParams.type = 3001;
    }
    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    layoutParams.format = PixelFormat.TRANSPARENT;
  }

  /**
   * Has no effect while layoutParams is null; the offsets are measured from the edge chosen by
   * gravity, so with BOTTOM the y value lifts the notice above the toolbar.
   */
  public void setPosition(int gravity, int x, int y)
  {
    setGravity(gravity);
    setOffsetX(x);
    setOffsetY(y);
  }

  void setGravity(int gravity) {
    if (layoutParams != null)
      layoutParams.gravity = gravity;
  }

  // 0 and 1 select the short and long presets, larger values are milliseconds
  public static void setDuration(int duration)
  {
    // Negative values are ignored and keep the previous setting, so automatic hiding cannot be
    // switched back off through this method.
    if (duration > 1)
      displayDuration = duration;
    else if (duration == 0)
      displayDuration = 0;
    else if (duration == 1)
      displayDuration = 1;
  }

  void setOffsetY(int offsetY)
  {
    if (layoutParams != null)
      layoutParams.y = offsetY;
  }

  void setOffsetX(int offsetX)
  {
    if (layoutParams != null)
      layoutParams.x = offsetX;
  }

  /**
   * Cancels a pending hide first so the display timer restarts from this show; both steps run on
   * the main looper through the handler.
   */
  public void show()
  {
    this.handler.removeMessages(1);
    this.handler.sendEmptyMessage(0);
  }

  /**
   * Prefers anchorView over toastView. A view already in a window is updated in place with the
   * current params; otherwise it is wrapped in a new FrameLayout that becomes the window, and
   * removeView later takes that wrapper off the WindowManager. Either way the view fades in over
   * 200 ms.
   */
  private void showView()
  {
    if ((toastView == null) && (anchorView == null)) {
      return;
    }
    View toastView = NotifyToast.toastView;
    if (anchorView != null) {
      toastView = anchorView;
    }

    WindowManager wm = null;
    try
    {
      if (appContext != null) {
        wm = (WindowManager)appContext.getSystemService("window");
        if (touchable)
          layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        else {
          layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        if (toastView.getParent() != null) {
          wm.updateViewLayout((ViewGroup)toastView.getParent(), layoutParams);
        } else {
          FrameLayout fl = new FrameLayout(appContext);
          fl.addView(toastView);
          wm.addView(fl, layoutParams);
        }
        ViewHelper.setAlpha(toastView, 0.0F);
        ViewAnimator.animate(toastView).alpha(1.0F).setDuration(200L).start();
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    showing = true;
    // For example, setDuration(1) followed by show posts message 1 after 4000 ms carrying this
    // WindowManager, and displayDuration then stays 4000.
    if (displayDuration > -1) {
      if (displayDuration == 0)
        displayDuration = 2000;
      else if (displayDuration == 1) {
        displayDuration = 4000;
      }
      Message msg = this.handler.obtainMessage(1);
      msg.obj = wm;
      this.handler.sendMessageDelayed(msg, displayDuration);
    }
  }

  private void dismiss()
  {
    removeView(null);
  }

  /**
   * Fades the current view out over 200 ms and only at the end detaches it from its FrameLayout
   * wrapper. The wrapper is then removed from the given WindowManager, or from one looked up
   * through appContext when wm is null. Errors during removal are swallowed, and showing is
   * cleared at once, before the fade ends.
   */
  private void removeView(final WindowManager wm) {
    if ((toastView == null) && (anchorView == null)) {
      return;
    }
    View toastView = NotifyToast.toastView;
    if (anchorView != null)
      toastView = anchorView;
    try
    {
      if (toastView.getParent() != null) {
        final View view = toastView;
        ViewAnimator.animate(toastView).alpha(0.0F).withEndAction(new Runnable()
        {
          public void run() {
            try {
              ViewGroup parent = (ViewGroup)view.getParent();
              parent.removeView(view);
              if (wm != null) {
                wm.removeView(parent);
              } else if (NotifyToast.appContext != null) {
                WindowManager windowManager = (WindowManager)NotifyToast.appContext.getSystemService("window");
                windowManager.removeView(parent);
              }
              // Only anchorView is dropped; toastView is kept for the next show.
              NotifyToast.anchorView = null;
            }
            catch (Exception localException)
            {
            }
          }
        }).setDuration(200L).start();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    showing = false;
  }
  /**
   * Clearing the shared context makes later showView calls skip adding a window until a new
   * NotifyToast sets the context again.
   */
  public static void release() {
    appContext = null;
  }
}
