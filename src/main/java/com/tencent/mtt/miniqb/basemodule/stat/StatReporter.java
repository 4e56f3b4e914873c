/*
 * Keeps a count per stat key under one lock and logs the running total on every report.
 */
package com.tencent.mtt.miniqb.basemodule.stat;

import com.tencent.mtt.miniqb.basemodule.util.Logger;

import java.util.HashMap;
import java.util.Map;

/** Counts each stat key that the module reports, and logs it. */
public class StatReporter {
    private static final StatReporter instance = new StatReporter();
    private final Map<String, Integer> counts = new HashMap<>();

    public static StatReporter getInstance() {
        return instance;
    }

    public synchronized void report(String key) {
        // merge starts an unseen key at 1 and adds 1 after that, so a second report of key a logs
        // "report: a x2".
        counts.merge(key, 1, Integer::sum);
        Logger.log("StatReporter", "report: " + key + " x" + counts.get(key));
    }

    public synchronized int getCount(String key) {
        // Gives 0 for a key that was never reported.
        return counts.getOrDefault(key, 0);
    }
}
