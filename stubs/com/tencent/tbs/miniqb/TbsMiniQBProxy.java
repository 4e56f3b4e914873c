package com.tencent.tbs.miniqb;

/** Stand-in for the web kernel, which can't be had here: it is told when MiniQB starts. */
public class TbsMiniQBProxy {
    public static volatile boolean started = false;

    public static void miniQBStarted() {
        started = true;
    }
}
