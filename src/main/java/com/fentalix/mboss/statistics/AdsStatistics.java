/*
 * Exposes native ad counters to Java: each public getter passes the stored ByteBuffer handle to
 * its native twin and returns that count unchanged.
 */
package com.fentalix.mboss.statistics;

import java.nio.ByteBuffer;

public class AdsStatistics
{
    /**
     * Handle from native code, passed to both native calls.
     */
    private ByteBuffer _ccpObject;

    public AdsStatistics(ByteBuffer ccpObject)
    {
        this._ccpObject = ccpObject;
    }

    private native int getTotalWatchedInterstitialsCount(ByteBuffer ccpObject);
    private native int getTotalWatchedRewardedVideosCount(ByteBuffer ccpObject);

    public int getTotalWatchedInterstitialsCount()
    {
        return this.getTotalWatchedInterstitialsCount(this._ccpObject);
    }

    public int getTotalWatchedRewardedVideosCount()
    {
        return this.getTotalWatchedRewardedVideosCount(this._ccpObject);
    }
}
