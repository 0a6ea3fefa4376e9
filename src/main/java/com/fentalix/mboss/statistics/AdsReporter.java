/*
 * Ad event callbacks for interstitials and rewarded videos, implemented here by both
 * AmplitudeReporter and AppsFlyerReporter.
 */
package com.fentalix.mboss.statistics;

public interface AdsReporter
{
    void reportInterstitialPresented();
    void reportInterstitialClick();

    void reportRewardedVideoRequested(String location);
    void reportRewardedVideoClick();
    void reportRewardedVideoFinished(String location);

    void reportAdsDisabled();
}
