package com.fentalix.mboss.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.fentalix.mboss.AppActivity;
import com.sun.net.httpserver.HttpServer;

import d.Amplitude;
import d.AmplitudeClient;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest
{
    private final AmplitudeClient client = Amplitude.getInstance();
    private final CharacterInfo character = new CharacterInfo(2, 31, "pilot", 1500.5);

    @Before
    public void launch()
    {
        Robolectric.buildActivity(AppActivity.class).setup();
        client.events.clear();
        client.identifies.clear();
        client.revenues.clear();
        AppsFlyerLib.getInstance().events.clear();
    }

    private JSONObject lastEvent(String type)
    {
        AmplitudeClient.Event event = client.events.get(client.events.size() - 1);
        assertEquals(type, event.type);
        return event.properties;
    }

    @Test
    public void amplitudeSendsCharacterEvents() throws Exception
    {
        AmplitudeReporter reporter = new AmplitudeReporter();

        reporter.reportGameOver(character, "hunger");
        JSONObject props = lastEvent("CharacterGameOver");
        assertEquals(2, props.getInt("characterNumber"));
        assertEquals(1500.5, props.getDouble("balance"), 0);
        assertEquals(31, props.getInt("age"));
        assertEquals("pilot", props.getString("job"));
        assertEquals("hunger", props.getString("reason"));

        reporter.reportItemBought(character, "car", "transport");
        props = lastEvent("CharacterItemBought");
        assertEquals("car", props.getString("item"));
        assertEquals("transport", props.getString("category"));

        reporter.reportNewGame(character, "rich", true);
        props = lastEvent("CharacterCreated");
        assertEquals(1500.5, props.getDouble("startBalance"), 0);
        assertTrue(props.getBoolean("tutorial"));
        assertEquals("rich", props.getString("characterType"));
        assertFalse(props.has("age"));
        assertEquals(1, (int) client.identifies.get(0).increments.get("totalCharactersCreatedCount"));

        reporter.reportTutorialStage(character, 3, "work", false);
        props = lastEvent("CharacterFinishTutorialStep");
        assertEquals(3, props.getInt("stepNumber"));
        assertEquals("work", props.getString("stepName"));

        reporter.reportCharacterBirthDay(character);
        assertEquals(31, lastEvent("CharacterNewAge").getInt("age"));
        reporter.reportNewJob(character);
        assertEquals("pilot", lastEvent("CharacterNewJob").getString("job"));
    }

    @Test
    public void amplitudeSendsPurchases() throws Exception
    {
        AmplitudeReporter reporter = new AmplitudeReporter();
        PurchaseInfo purchase = new PurchaseInfo(character, 99.5, "shop", "gold_pack");

        reporter.reportPurchaseRequested(purchase);
        JSONObject props = lastEvent("InAppPurchaseRequested");
        assertEquals(1500.5, props.getDouble("characterInitialBalance"), 0);
        assertEquals(99.5, props.getDouble("characterResultBalance"), 0);
        assertEquals(31, props.getInt("characterAge"));
        assertEquals("pilot", props.getString("characterJob"));
        assertEquals("shop", props.getString("location"));
        assertEquals("gold_pack", props.getString("productName"));

        reporter.reportPurchaseCompleted(purchase);
        lastEvent("InAppPurchase");
        reporter.reportPurchaseFailed(purchase);
        lastEvent("InAppPurchaseFailed");
        reporter.reportPurchaseRestored(purchase);
        lastEvent("InAppPurchaseRestored");

        reporter.reportPurchaseVerified(new VerifiedPurchaseInfo("gold_pack", 4.99, "EUR"));
        assertEquals("gold_pack", client.revenues.get(0).productId);
        assertEquals(4.99, client.revenues.get(0).price, 0);
    }

    @Test
    public void amplitudeSendsSessionAdsAndPlayerProperties() throws Exception
    {
        AmplitudeReporter reporter = new AmplitudeReporter();

        Map<String, Double> times = new LinkedHashMap<>();
        times.put("office", 12.5);
        reporter.report(4, times);
        JSONObject props = lastEvent("GameSessionTimeLog");
        assertEquals(4, props.getInt("session"));
        assertEquals(12.5, props.getDouble("office"), 0);

        reporter.reportInterstitialPresented();
        lastEvent("InterstitialWatched");
        assertEquals(1, (int) client.identifies.get(0).increments.get("totalInterstitialsWatchedCount"));
        reporter.reportRewardedVideoFinished("bank");
        assertEquals("bank", lastEvent("RewardedVideoWatched").getString("location"));
        reporter.reportRewardedVideoRequested("bank");
        assertEquals("bank", lastEvent("RewardedVideoRequested").getString("location"));
        reporter.reportInterstitialClick();
        assertEquals("Interstitial", lastEvent("AdClicked").getString("type"));
        reporter.reportRewardedVideoClick();
        assertEquals("RewardedVideo", lastEvent("AdClicked").getString("type"));
        reporter.reportDailyBonus(5);
        assertEquals(5, lastEvent("DailyBonus").getInt("day"));

        reporter.reportInitialLaunch();
        assertTrue(client.userProperties.getBoolean("ads"));
        assertTrue(client.userProperties.getString("account_created_time").matches("\\d{4}-\\d{2}-\\d{2}"));
        reporter.reportAdsDisabled();
        assertFalse(client.userProperties.getBoolean("ads"));

        reporter.reportNotificationsEnabled(true);
        assertTrue(client.userProperties.getBoolean("pushNotificationsEnabled"));
        assertTrue(lastEvent("PushNotificationsRequested").getBoolean("enabled"));

        reporter.reportCharacterBestJob("banker");
        reporter.reportCharacterMaxAge(80);
        assertEquals("banker", client.userProperties.getString("bestCharacterJob"));
        assertEquals(80, client.userProperties.getInt("maxCharacterAge"));
    }

    @Test
    public void appsFlyerSendsAdViewsPurchaseRevenueAndTutorialCompletion()
    {
        AppsFlyerReporter reporter = new AppsFlyerReporter();
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();

        reporter.reportInterstitialPresented();
        reporter.reportRewardedVideoRequested("bank");
        reporter.reportRewardedVideoFinished("bank");
        reporter.reportTutorialStage(character, 1, "work", false);
        reporter.reportTutorialStage(character, 2, "work", true);
        reporter.reportPurchaseVerified(new VerifiedPurchaseInfo("gold_pack", 4.99, "EUR"));

        assertEquals(4, appsFlyer.events.size());
        assertEquals("af_ad_view_interstitial", appsFlyer.events.get(0).name);
        assertEquals("af_ad_view_rewarded", appsFlyer.events.get(1).name);
        assertEquals("af_tutorial_completion", appsFlyer.events.get(2).name);
        AppsFlyerLib.Event purchase = appsFlyer.events.get(3);
        assertEquals("af_purchase", purchase.name);
        assertEquals(4.99, purchase.values.get("af_revenue"));
        assertEquals("EUR", purchase.values.get("af_currency"));
        assertEquals("gold_pack", purchase.values.get("af_content_id"));
    }

    private static ByteBuffer nativeObject(int size)
    {
        return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
    }

    private static int loadFrom(String url, ByteBuffer loader) throws InterruptedException
    {
        new AdsRevenueInfoLoader(loader, url).load();
        for (int i = 0; i < 500 && loader.getInt(0) == 0; i++)
            Thread.sleep(10);
        return loader.getInt(0);
    }

    @Test
    public void adsRevenueInfoLoaderPassesSettingsOrFailureToTheNativeObject() throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        Map<String, String> bodies = Map.of(
                "/full", "{\"interstitial\": 2.5, \"reward\": 8, \"payout\": 0.7, \"adRevenueMultiplier\": 1.5,"
                        + " \"iapRevenueMultiplier\": 2, \"conversionValueMultiplier\": 3}",
                "/partial", "{\"interstitial\": 2.5, \"payout\": 0.7}");
        server.createContext("/", exchange -> {
            byte[] body = bodies.get(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try
        {
            ByteBuffer loader = nativeObject(56);
            assertEquals(1, loadFrom(base + "/full", loader));
            assertEquals(0.0025, loader.getDouble(8), 1e-12);
            assertEquals(0.008, loader.getDouble(16), 1e-12);
            assertEquals(0.7, loader.getDouble(24), 0);
            assertEquals(1.5, loader.getDouble(32), 0);
            assertEquals(2, loader.getDouble(40), 0);
            assertEquals(3, loader.getDouble(48), 0);

            assertEquals(2, loadFrom(base + "/partial", nativeObject(56)));
        }
        finally
        {
            server.stop(0);
        }
        assertEquals(2, loadFrom(base + "/full", nativeObject(56)));
    }

    @Test
    public void adsStatisticsReadsTheNativeCounts()
    {
        ByteBuffer object = nativeObject(8).putInt(0, 7).putInt(4, 3);
        AdsStatistics statistics = new AdsStatistics(object);

        assertEquals(7, statistics.getTotalWatchedInterstitialsCount());
        assertEquals(3, statistics.getTotalWatchedRewardedVideosCount());
    }
}
