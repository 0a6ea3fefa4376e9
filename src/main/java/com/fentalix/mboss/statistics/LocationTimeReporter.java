package com.fentalix.mboss.statistics;

import java.util.Map;

/**
 * Receives the time of one session spent at each location.
 */
public interface LocationTimeReporter
{
    void report(int session, Map<String, Double> nonOfflineTimes);
}
