package com.tencent.tbs.common.stat;

/** Stand-in for the web kernel, which can't be had here: its stat manager. */
public class TBSStatManager {
    private static final TBSStatManager instance = new TBSStatManager();

    public static TBSStatManager getInstance() {
        return instance;
    }
}
