package com.tencent.smtt.webkit.service;

/** Stand-in for the web kernel, which can't be had here: its proxy setting. */
public class SmttServiceProxy {
    private static final SmttServiceProxy instance = new SmttServiceProxy();
    private int qProxyType = 0;

    public static SmttServiceProxy getInstance() {
        return instance;
    }

    public void setQProxyType(int qProxyType) {
        this.qProxyType = qProxyType;
    }

    public int getQProxyType() {
        return qProxyType;
    }
}
