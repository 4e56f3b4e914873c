/*
 * A serializable performance record for STStat's list. Its only state is the wall-clock time of
 * the last stat() call, or 0 before any call.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import java.io.Serializable;

/** One performance record of a stat packet; stat() stamps when it was taken. */
public class PerformanceInfo implements Serializable {
    public long lStatTime = 0;

    public void stat() {
        lStatTime = System.currentTimeMillis();
    }
}
