/*
 * Gathers the user, the time, several lists, performance records and common stats, plus
 * bForSimpleQB and its source tag, into one object. toByteArray turns the whole object graph into
 * bytes.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/** The stat packet; toByteArray() encodes it with Java serialization. */
public class STStat implements Serializable {
    public UserBase stUB = null;
    public STTime stTime = null;
    /**
     * Lists of Object: every element must be Serializable, or toByteArray throws
     * NotSerializableException, which is an IOException.
     */
    public ArrayList<Object> stTotal = null;
    public ArrayList<Object> stInnerPv = null;
    public ArrayList<Object> stOuterPv = null;
    public ArrayList<Object> vEntryPv = null;
    public String sProtocol = "";
    public ArrayList<Object> vThirdUse = null;
    public ArrayList<PerformanceInfo> vPerformanceInfo = null;
    public ArrayList<Object> vPerformanceStat = null;
    public int iPacketNum = 0;
    public String sPacketTime = "";
    public int iRetryCount = 0;
    public ArrayList<STCommonAppInfo> vSTCommonAppInfo = null;
    public String sAdrID = "";
    public String sQIMEI = "";
    public boolean bForSimpleQB = false;
    public String sSimpleQBSourceTag = "";

    public void setForSimpleQB(boolean forSimpleQB, String sourceTag) {
        bForSimpleQB = forSimpleQB;
        sSimpleQBSourceTag = sourceTag;
    }

    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream flushes its block buffer, so the bytes are read only after the try
        // block ends.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
        }
        return bytes.toByteArray();
    }
}
