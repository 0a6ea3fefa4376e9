/*
 * Sends game, purchase, ad and session-time events to Amplitude through one shared client. It uses
 * three mechanisms: logEvent for one-off events with JSON properties, setUserProperties for
 * lasting user attributes such as ads or maxCharacterAge, and Identify.add to increment counters
 * on the Amplitude side without keeping counts locally. Every JSONException is swallowed, so the
 * event is still sent with whatever properties were added before the failing put.
 */
package com.fentalix.mboss.statistics;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Identify;
import com.amplitude.api.Revenue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AmplitudeReporter implements LocationTimeReporter, PurchaseReporter, GameReporter, AdsReporter, Reporter
{
    /**
     * The default Amplitude instance; every method of this class logs through it.
     */
    private AmplitudeClient _client = Amplitude.getInstance();

    /**
     * Shared property set for the birthday, new job, game over and item bought events; the last
     * two add their own keys on top. A put that throws, as JSONObject does for a NaN or infinite
     * balance, skips the keys after it. A null job leaves that key out.
     */
    private JSONObject makeProps(CharacterInfo characterInfo)
    {
        JSONObject eventProperties = new JSONObject();

        try
        {
            eventProperties.put("characterNumber", characterInfo.number);
            eventProperties.put("balance", characterInfo.balance);
            eventProperties.put("age", characterInfo.age);
            eventProperties.put("job", characterInfo.job);
        }
        catch (JSONException ex) {}

        return eventProperties;
    }

    /**
     * Flattens the starting character under character-prefixed keys, so age and job appear here as
     * characterAge and characterJob, unlike the plain keys of the character version.
     */
    private JSONObject makeProps(PurchaseInfo purchaseInfo)
    {
        JSONObject eventProperties = new JSONObject();

        try
        {
            eventProperties.put("characterNumber", purchaseInfo.initialCharacterInfo.number);
            eventProperties.put("characterInitialBalance", purchaseInfo.initialCharacterInfo.balance);
            eventProperties.put("characterResultBalance", purchaseInfo.resultCharacterBalance);
            eventProperties.put("characterAge", purchaseInfo.initialCharacterInfo.age);
            eventProperties.put("characterJob", purchaseInfo.initialCharacterInfo.job);
            eventProperties.put("location", purchaseInfo.location);
            eventProperties.put("productName", purchaseInfo.productName);
        }
        catch (JSONException ex) {}

        return eventProperties;
    }

    /**
     * Both click methods log the same AdClicked event and differ only in the type property,
     * Interstitial or RewardedVideo.
     */
    private void reportClick(String type)
    {
        JSONObject eventProperties = new JSONObject();

        try { eventProperties.put("type", type); }
        catch (JSONException ex) {}

        this._client.logEvent("AdClicked", eventProperties);
    }

    @Override
    public void report(int session, Map<String, Double> nonOfflineTimes)
    {
        JSONObject eventProperties = new JSONObject();

        try {
            eventProperties.put("session", session);
            // Each map entry becomes its own property beside session; a map key named session
            // would overwrite the session number, because the entries are put afterwards.
            for (Map.Entry<String, Double> entry : nonOfflineTimes.entrySet())
                eventProperties.put(entry.getKey(), entry.getValue());
        } catch (JSONException ex) {}

        _client.logEvent("GameSessionTimeLog", eventProperties);
    }

    @Override
    public void reportAdsDisabled()
    {
        // Sets ads to false; reportInitialLaunch sets it to true, so the property shows whether
        // ads were turned off.
        JSONObject userProperties = new JSONObject();

        try { userProperties.put("ads", false); }
        catch (JSONException ex) {}

        this._client.setUserProperties(userProperties);
    }

    @Override
    public void reportCharacterBestJob(String bestJob)
    {
        JSONObject userProperties = new JSONObject();

        try { userProperties.put("bestCharacterJob", bestJob); }
        catch (JSONException ex) {}

        this._client.setUserProperties(userProperties);
    }

    @Override
    public void reportCharacterBirthDay(CharacterInfo characterInfo)
    {
        // Birthday events carry only the shared character properties, as new-job events do.
        this._client.logEvent("CharacterNewAge", this.makeProps(characterInfo));
    }

    @Override
    public void reportCharacterMaxAge(int age)
    {
        JSONObject userProperties = new JSONObject();

        try { userProperties.put("maxCharacterAge", age); }
        catch (JSONException exception) {}

        this._client.setUserProperties(userProperties);
    }

    @Override
    public void reportDailyBonus(int day)
    {
        JSONObject eventProperties = new JSONObject();

        try { eventProperties.put("day", day); }
        catch (JSONException exception) {}

        this._client.logEvent("DailyBonus", eventProperties);
    }

    @Override
    public void reportGameOver(CharacterInfo characterInfo, String reason)
    {
        // Starts from the shared character properties and adds the game-over reason.
        JSONObject eventProperties = this.makeProps(characterInfo);

        try { eventProperties.put("reason", reason); }
        catch (JSONException exception) {}

        this._client.logEvent("CharacterGameOver", eventProperties);
    }

    @Override
    public void reportInitialLaunch()
    {
        this._client.logEvent("InitialLaunch");

        // A fixed pattern with Locale.US and UTC makes the stored date independent of the device's
        // locale and time zone, so a first launch late in the evening west of UTC is recorded
        // under the next UTC day.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject userProperties = new JSONObject();

        try {
            userProperties.put("account_created_time", dateFormat.format(new Date()));
            userProperties.put("ads", true);
        }
        catch (JSONException ex) {}

        this._client.setUserProperties(userProperties);
    }

    @Override
    public void reportInterstitialClick()
    {
        this.reportClick("Interstitial");
    }

    @Override
    public void reportInterstitialPresented()
    {
        Identify identify = new Identify();
        // Identify.add increments the stored user property by 1 on each call instead of
        // overwriting it.
        identify.add("totalInterstitialsWatchedCount", 1);

        this._client.identify(identify);
        this._client.logEvent("InterstitialWatched");
    }

    @Override
    public void reportItemBought(CharacterInfo characterInfo, String item, String category)
    {
        JSONObject eventProperties = this.makeProps(characterInfo);

        try
        {
            eventProperties.put("item", item);
            eventProperties.put("category", category);
        }
        catch (JSONException exception) {}

        this._client.logEvent("CharacterItemBought", eventProperties);
    }

    @Override
    public void reportNewGame(CharacterInfo characterInfo, String characterType, boolean tutorial)
    {
        Identify identify = new Identify();
        identify.add("totalCharactersCreatedCount", 1);

        this._client.identify(identify);

        // Built separately from makeProps: it sends startBalance instead of balance and leaves out
        // age and job.
        JSONObject eventProperties = new JSONObject();

        try
        {
            eventProperties.put("characterNumber", characterInfo.number);
            eventProperties.put("startBalance", characterInfo.balance);
            eventProperties.put("tutorial", tutorial);
            eventProperties.put("characterType", characterType);
        }
        catch (JSONException exception) {}

        this._client.logEvent("CharacterCreated", eventProperties);
    }

    @Override
    public void reportNewJob(CharacterInfo characterInfo)
    {
        this._client.logEvent("CharacterNewJob", this.makeProps(characterInfo));
    }

    @Override
    public void reportNotificationsEnabled(boolean enabled)
    {
        // Records the choice both as a lasting user property and as a PushNotificationsRequested
        // event.
        JSONObject userProperties = new JSONObject();

        try { userProperties.put("pushNotificationsEnabled", enabled); }
        catch (JSONException ex) {}

        this._client.setUserProperties(userProperties);

        JSONObject eventProperties = new JSONObject();

        try { eventProperties.put("enabled", enabled); }
        catch (JSONException ex) {}

        this._client.logEvent("PushNotificationsRequested", eventProperties);
    }

    @Override
    public void reportPurchaseCompleted(PurchaseInfo purchaseInfo)
    {
        this._client.logEvent("InAppPurchase", this.makeProps(purchaseInfo));
    }

    @Override
    public void reportPurchaseFailed(PurchaseInfo purchaseInfo)
    {
        this._client.logEvent("InAppPurchaseFailed", this.makeProps(purchaseInfo));
    }

    @Override
    public void reportPurchaseRequested(PurchaseInfo purchaseInfo)
    {
        this._client.logEvent("InAppPurchaseRequested", this.makeProps(purchaseInfo));
    }

    @Override
    public void reportPurchaseRestored(PurchaseInfo purchaseInfo)
    {
        this._client.logEvent("InAppPurchaseRestored", this.makeProps(purchaseInfo));
    }

    @Override
    public void reportPurchaseVerified(VerifiedPurchaseInfo verifiedPurchaseInfo)
    {
        // Verified purchases go to Amplitude's revenue API rather than through logEvent; only the
        // product ID and the price are set.
        Revenue revenue = new Revenue();
        revenue.setProductId(verifiedPurchaseInfo.productName);
        revenue.setPrice(verifiedPurchaseInfo.price);

        this._client.logRevenueV2(revenue);
    }

    @Override
    public void reportRewardedVideoClick()
    {
        this.reportClick("RewardedVideo");
    }

    @Override
    public void reportRewardedVideoFinished(String location)
    {
        // The watched counter is incremented first, then the RewardedVideoWatched event is logged
        // with the location as its only property.
        Identify identify = new Identify();
        identify.add("totalRewardedVideoWatchedCount", 1);

        this._client.identify(identify);

        JSONObject eventProperties = new JSONObject();

        try { eventProperties.put("location", location); }
        catch (JSONException exception) {}

        this._client.logEvent("RewardedVideoWatched", eventProperties);
    }

    @Override
    public void reportRewardedVideoRequested(String location)
    {
        JSONObject eventProperties = new JSONObject();

        try { eventProperties.put("location", location); }
        catch (JSONException exception) {}

        this._client.logEvent("RewardedVideoRequested", eventProperties);
    }

    @Override
    public void reportTutorialStage(CharacterInfo characterInfo, int stage, String action, boolean started)
    {
        JSONObject eventProperties = new JSONObject();

        // stage and action are sent as stepNumber and stepName, together with the character
        // number.
        try
        {
            eventProperties.put("characterNumber", characterInfo.number);
            eventProperties.put("stepNumber", stage);
            eventProperties.put("stepName", action);
        }
        catch (JSONException exception) {}

        this._client.logEvent("CharacterFinishTutorialStep", eventProperties);
    }
}
