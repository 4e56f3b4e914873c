package com.tencent.smtt.export.external.extension.interfaces;

/** Stand-in for the web kernel, which can't be had here: the web view's extension, which holds its settings extension. */
public interface IX5WebViewExtension {
    IX5WebSettingsExtension getSettingsExtension();
}
