/*
 * Stamps a stat packet with the wall-clock milliseconds at construction.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import java.io.Serializable;

/** When a stat packet was made. */
public class STTime implements Serializable {
    public long lTime = System.currentTimeMillis();
}
