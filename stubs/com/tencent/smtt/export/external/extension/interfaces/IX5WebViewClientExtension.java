package com.tencent.smtt.export.external.extension.interfaces;

/** Stand-in for the web kernel, which can't be had here: the kernel's web view client extension. */
public interface IX5WebViewClientExtension {
}
