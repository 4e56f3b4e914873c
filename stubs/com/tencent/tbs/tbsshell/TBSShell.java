package com.tencent.tbs.tbsshell;

/** Stand-in for the web kernel, which can't be had here: its version code, as the kernel gives it. */
public class TBSShell {
    public static String coreVersionCode = "44611";

    public static String getTbsCoreVersionCode() {
        return coreVersionCode;
    }
}
