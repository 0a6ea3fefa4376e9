/*
 * Single-method interface that receives one revenue amount as a double.
 */
package com.fentalix.mboss.statistics;

public interface AdsRevenueReporter
{
    void report(double revenue);
}
