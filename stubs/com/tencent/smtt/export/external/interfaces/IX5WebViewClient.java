package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the web kernel, which can't be had here: the kernel's web view client. */
public interface IX5WebViewClient {
}
