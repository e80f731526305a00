/*
 * Keeps per-name event counters in two fixed groups and logs each new count under the tag CDStats.
 */
package com.uc.webview.export.internal.cloudconfig;

import com.uc.webview.export.internal.utility.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts cd events by name.
 */
public final class CdStats {
    public static final CdStats switchStats = new CdStats("switch");
    public static final CdStats initTimingStats = new CdStats("initTiming");

    private final String group;
    private final Map<String, Integer> counts = new HashMap<String, Integer>();

    private CdStats(String group) {
        this.group = group;
    }

    public synchronized void record(String name) {
        // merge starts a name at 1 and adds 1 on each later call, so two switchStats.record("on")
        // calls log "switch on: 1" and then "switch on: 2".
        int count = counts.merge(name, 1, Integer::sum);
        Log.d("CDStats", group + " " + name + ": " + count);
    }
}
