package com.tencent.tbs.x5core;

/** Stand-in for the web kernel, which can't be had here: makes its services by type. */
public class SmttServiceFactory {
    public static class SmttService {
        public final byte type;

        SmttService(byte type) {
            this.type = type;
        }
    }

    public static SmttService getSmttService(byte type) {
        return new SmttService(type);
    }
}
