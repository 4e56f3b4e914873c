/*
 * Serializable form of a common stat, filled by CommStatData.toCommonAppInfo and listed in STStat.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import java.io.Serializable;
import java.util.HashMap;

/** One common stat as the STStat packet carries it. */
public class STCommonAppInfo implements Serializable {
    public String sAppKey = "";
    public HashMap<String, String> mData = new HashMap<>();
}
