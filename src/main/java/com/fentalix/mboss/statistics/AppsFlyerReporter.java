/*
 * Forwards a few game events to AppsFlyer while implementing the game, ads and purchase reporter
 * interfaces. Only four methods send anything: interstitial presented, rewarded video finished,
 * verified purchase, and tutorial stage when started is true. Every other method has an empty
 * body. Each call uses the AppsFlyer singleton with the application context of the current
 * Cocos2d-x activity.
 */
package com.fentalix.mboss.statistics;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AppsFlyerReporter implements GameReporter, AdsReporter, PurchaseReporter
{
    @Override
    public void reportCharacterBirthDay(CharacterInfo characterInfo) {}

    @Override
    public void reportGameOver(CharacterInfo characterInfo, String reason) {}

    @Override
    public void reportInterstitialPresented()
    {
        // Ad views use custom event names and carry no event values.
        AppsFlyerLib.getInstance().logEvent(Cocos2dxHelper.getActivity().getApplicationContext(), "af_ad_view_interstitial", null);
    }

    @Override
    public void reportItemBought(CharacterInfo characterInfo, String category, String item) {}

    @Override
    public void reportNewGame(CharacterInfo characterInfo, String characterType, boolean tutorial) {}

    @Override
    public void reportNewJob(CharacterInfo characterInfo) {}

    @Override
    public void reportPurchaseCompleted(PurchaseInfo purchaseInfo) {}

    @Override
    public void reportPurchaseFailed(PurchaseInfo purchaseInfo) {}

    @Override
    public void reportPurchaseRequested(PurchaseInfo purchaseInfo) {}

    @Override
    public void reportPurchaseRestored(PurchaseInfo purchaseInfo) {}

    @Override
    public void reportPurchaseVerified(VerifiedPurchaseInfo verifiedPurchaseInfo)
    {
        // Price, currency code and product name map onto AppsFlyer's standard revenue, currency
        // and content ID parameters of the purchase event.
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.REVENUE, verifiedPurchaseInfo.price);
        eventValue.put(AFInAppEventParameterName.CURRENCY,  verifiedPurchaseInfo.currencyCode);
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, verifiedPurchaseInfo.productName);

        AppsFlyerLib.getInstance().logEvent(Cocos2dxHelper.getActivity().getApplicationContext(), AFInAppEventType.PURCHASE, eventValue);
    }

    @Override
    public void reportTutorialStage(CharacterInfo characterInfo, int stage, String action, boolean started)
    {
        // Only a call with started set to true logs the tutorial completion event; a call with
        // false does nothing.
        if (started)
            AppsFlyerLib.getInstance().logEvent(Cocos2dxHelper.getActivity().getApplicationContext(), AFInAppEventType.TUTORIAL_COMPLETION, null);
    }

    @Override
    public void reportAdsDisabled() {}

    @Override
    public void reportInterstitialClick() {}

    @Override
    public void reportRewardedVideoClick() {}

    @Override
    public void reportRewardedVideoFinished(String location)
    {
        // Logged once per finished rewarded video; the location argument is not sent.
        AppsFlyerLib.getInstance().logEvent(Cocos2dxHelper.getActivity().getApplicationContext(), "af_ad_view_rewarded", null);
    }

    @Override
    public void reportRewardedVideoRequested(String location) {}
}
