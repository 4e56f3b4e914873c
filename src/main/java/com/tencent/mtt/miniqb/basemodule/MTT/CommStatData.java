/*
 * Builds one common stat from an app key and string pairs, and turns it into either a flat map or
 * the STCommonAppInfo that the stat packet carries.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import java.util.HashMap;

/** A common stat: an app key and its named data. */
public class CommStatData {
    public String sAppKey = "";
    private final HashMap<String, String> mData = new HashMap<>();

    public void addDataString(String key, String value) {
        mData.put(key, value);
    }

    public HashMap<String, String> toHashMap() {
        HashMap<String, String> map = new HashMap<>(mData);
        // Put after the copy, so the app key overwrites any data entry named appkey: data appkey=x
        // with sAppKey k gives appkey=k.
        map.put("appkey", sAppKey);
        return map;
    }

    public STCommonAppInfo toCommonAppInfo() {
        STCommonAppInfo info = new STCommonAppInfo();
        info.sAppKey = sAppKey;
        // A copy, so later addDataString calls leave the returned info unchanged.
        info.mData = new HashMap<>(mData);
        return info;
    }
}
