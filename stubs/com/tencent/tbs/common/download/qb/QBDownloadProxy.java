package com.tencent.tbs.common.download.qb;

/** Stand-in for the web kernel, which can't be had here: its download proxy. */
public class QBDownloadProxy {
    private static final QBDownloadProxy instance = new QBDownloadProxy();

    public static QBDownloadProxy getInstance() {
        return instance;
    }
}
