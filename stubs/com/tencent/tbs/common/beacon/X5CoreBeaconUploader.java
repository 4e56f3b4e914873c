package com.tencent.tbs.common.beacon;

import java.util.UUID;

/** Stand-in for the web kernel, which can't be had here: this device's id, made once. */
public class X5CoreBeaconUploader {
    private static String qimei = null;

    public static synchronized String getQIMEI() {
        if (qimei == null) {
            qimei = UUID.randomUUID().toString().replace("-", "");
        }
        return qimei;
    }
}
