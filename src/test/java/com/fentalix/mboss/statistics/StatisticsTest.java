/*
 * Verifies what AmplitudeReporter and AppsFlyerReporter send for each game report, and how
 * AdsRevenueInfoLoader and AdsStatistics exchange values with a native object held in a direct
 * ByteBuffer. Amplitude uploads go to a local HttpServer whose handler parses each form into a map
 * and queues it. upload() pushes out the client's queue and parses the e field into events, and
 * the nextEvent helpers then walk those events in order through the next index, asserting each
 * event's type. AppsFlyer events are read from the list that the AppsFlyerLib instance keeps,
 * which launch() empties before each test. The revenue tests serve JSON bodies by path and poll
 * the state int that the loader writes.
 */
package com.fentalix.mboss.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amplitude.api.Amplitude;
import com.appsflyer.AppsFlyerLib;
import com.fentalix.mboss.AppActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest
{
    /**
     * The arguments are number, age, job and balance, which the tests read back as characterNumber
     * 2, age 31, job pilot and balance 1500.5.
     */
    private final CharacterInfo character = new CharacterInfo(2, 31, "pilot", 1500.5);
    /** The analytics service: each upload's form fields, by name. */
    private final BlockingQueue<Map<String, String>> uploads = new LinkedBlockingQueue<>();
    private HttpServer analytics;
    /**
     * events holds the last upload's event array, and next holds the index of the next event to
     * check. JUnit builds a new instance for each test, so next starts at 0 every time.
     */
    private JSONArray events;
    private int next;

    @Before
    public void launch() throws Exception
    {
        Robolectric.buildActivity(AppActivity.class).setup();
        // The AppsFlyerLib instance comes from getInstance, so clearing its list makes the counts
        // in each test start from zero.
        AppsFlyerLib.getInstance().events.clear();

        analytics = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        analytics.createContext("/", exchange -> {
            Map<String, String> form = new LinkedHashMap<>();
            // Each field is split at its first '='. The name stays raw and the value is
            // URL-decoded, so e yields the event JSON and client yields the key the client sent.
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
                form.put(field.substring(0, field.indexOf('=')), URLDecoder.decode(field.substring(field.indexOf('=') + 1), StandardCharsets.UTF_8));
            byte[] body = "success".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // The form is queued only after the response is written and the exchange closed.
            uploads.add(form);
        });
        analytics.start();
        // Port 0 gives a free port, which is read back here to point the client at this server.
        Amplitude.getInstance().setServerUrl("http://127.0.0.1:" + analytics.getAddress().getPort() + "/");
    }

    @After
    public void stopAnalytics()
    {
        // stop(0) closes the server at once instead of waiting for open exchanges to finish.
        analytics.stop(0);
    }

    /**
     * Uploads what the client holds and returns the form that the analytics service received. The
     * client skips the call while it still finishes an earlier upload, so it is asked again.
     */
    private Map<String, String> upload() throws Exception
    {
        Map<String, String> form = null;
        // Makes at most ten tries, each asking for an upload and then waiting one second for a
        // form to arrive.
        for (int i = 0; i < 10 && form == null; i++)
        {
            Amplitude.getInstance().uploadEvents();
            form = uploads.poll(1, TimeUnit.SECONDS);
        }
        // The e field carries the events as a JSON array, and the nextEvent helpers read them from
        // events.
        events = new JSONArray(form.get("e"));
        return form;
    }

    private JSONObject nextEvent(String type) throws JSONException
    {
        // The post-increment reads the event at next and then advances it, so the checks must
        // follow the order in which the reports were made.
        JSONObject event = events.getJSONObject(next++);
        assertEquals(type, event.getString("event_type"));
        return event;
    }

    private JSONObject nextProps(String type) throws JSONException
    {
        return nextEvent(type).getJSONObject("event_properties");
    }

    /** The user property operation that the next identify carries, such as $set or $add. */
    private JSONObject nextIdentify(String operation) throws JSONException
    {
        return nextEvent("$identify").getJSONObject("user_properties").getJSONObject(operation);
    }

    @Test
    public void amplitudeSendsCharacterEvents() throws Exception
    {
        AmplitudeReporter reporter = new AmplitudeReporter();

        reporter.reportGameOver(character, "hunger");
        reporter.reportItemBought(character, "car", "transport");
        reporter.reportNewGame(character, "rich", true);
        reporter.reportTutorialStage(character, 3, "work", false);
        reporter.reportCharacterBirthDay(character);
        reporter.reportNewJob(character);
        // The client field carries the key that the analytics client was set up with.
        assertEquals("mboss-analytics-key", upload().get("client"));

        JSONObject props = nextProps("CharacterGameOver");
        assertEquals(2, props.getInt("characterNumber"));
        assertEquals(1500.5, props.getDouble("balance"), 0);
        assertEquals(31, props.getInt("age"));
        assertEquals("pilot", props.getString("job"));
        assertEquals("hunger", props.getString("reason"));

        props = nextProps("CharacterItemBought");
        assertEquals("car", props.getString("item"));
        assertEquals("transport", props.getString("category"));

        // reportNewGame first emits an identify that adds 1 to totalCharactersCreatedCount, then
        // CharacterCreated, whose startBalance is the character's balance and which carries no
        // age.
        assertEquals(1, nextIdentify("$add").getInt("totalCharactersCreatedCount"));
        props = nextProps("CharacterCreated");
        assertEquals(1500.5, props.getDouble("startBalance"), 0);
        assertTrue(props.getBoolean("tutorial"));
        assertEquals("rich", props.getString("characterType"));
        assertFalse(props.has("age"));

        props = nextProps("CharacterFinishTutorialStep");
        assertEquals(3, props.getInt("stepNumber"));
        assertEquals("work", props.getString("stepName"));

        // The birthday and new job events carry the character's current age and job.
        assertEquals(31, nextProps("CharacterNewAge").getInt("age"));
        assertEquals("pilot", nextProps("CharacterNewJob").getString("job"));
        // Every event has now been checked, so the six reports produced exactly seven events, the
        // extra one being the identify.
        assertEquals(next, events.length());
    }

    @Test
    public void amplitudeSendsPurchases() throws Exception
    {
        AmplitudeReporter reporter = new AmplitudeReporter();
        // PurchaseInfo takes the character, the resulting balance, the location and the product
        // name. The requested event below therefore reports 1500.5 as the initial balance and 99.5
        // as the result balance.
        PurchaseInfo purchase = new PurchaseInfo(character, 99.5, "shop", "gold_pack");

        // The client writes a revenue at once and queues the other events, so the revenue goes first
        reporter.reportPurchaseVerified(new VerifiedPurchaseInfo("gold_pack", 4.99, "EUR"));
        reporter.reportPurchaseRequested(purchase);
        reporter.reportPurchaseCompleted(purchase);
        reporter.reportPurchaseFailed(purchase);
        reporter.reportPurchaseRestored(purchase);
        upload();

        JSONObject props = nextProps("revenue_amount");
        assertEquals("gold_pack", props.getString("$productId"));
        assertEquals(4.99, props.getDouble("$price"), 0);

        props = nextProps("InAppPurchaseRequested");
        assertEquals(1500.5, props.getDouble("characterInitialBalance"), 0);
        assertEquals(99.5, props.getDouble("characterResultBalance"), 0);
        assertEquals(31, props.getInt("characterAge"));
        assertEquals("pilot", props.getString("characterJob"));
        assertEquals("shop", props.getString("location"));
        assertEquals("gold_pack", props.getString("productName"));
        // The remaining purchase events are checked only for their type and order.
        nextEvent("InAppPurchase");
        nextEvent("InAppPurchaseFailed");
        nextEvent("InAppPurchaseRestored");
    }

    @Test
    public void amplitudeSendsSessionAdsAndPlayerProperties() throws Exception
    {
        AmplitudeReporter reporter = new AmplitudeReporter();

        Map<String, Double> times = new LinkedHashMap<>();
        times.put("office", 12.5);
        // The session number becomes the session property, and each map entry becomes a property
        // of its own, here office = 12.5.
        reporter.report(4, times);
        reporter.reportInterstitialPresented();
        reporter.reportRewardedVideoFinished("bank");
        reporter.reportRewardedVideoRequested("bank");
        reporter.reportInterstitialClick();
        reporter.reportRewardedVideoClick();
        reporter.reportDailyBonus(5);
        reporter.reportInitialLaunch();
        reporter.reportAdsDisabled();
        reporter.reportNotificationsEnabled(true);
        reporter.reportCharacterBestJob("banker");
        reporter.reportCharacterMaxAge(80);
        upload();

        JSONObject props = nextProps("GameSessionTimeLog");
        assertEquals(4, props.getInt("session"));
        assertEquals(12.5, props.getDouble("office"), 0);

        // Each watched interstitial or finished rewarded video first adds 1 to a running total
        // through an identify, then logs its own event.
        assertEquals(1, nextIdentify("$add").getInt("totalInterstitialsWatchedCount"));
        nextEvent("InterstitialWatched");
        assertEquals(1, nextIdentify("$add").getInt("totalRewardedVideoWatchedCount"));
        assertEquals("bank", nextProps("RewardedVideoWatched").getString("location"));
        assertEquals("bank", nextProps("RewardedVideoRequested").getString("location"));
        // Both click reports share the AdClicked type and differ only in their type property.
        assertEquals("Interstitial", nextProps("AdClicked").getString("type"));
        assertEquals("RewardedVideo", nextProps("AdClicked").getString("type"));
        assertEquals(5, nextProps("DailyBonus").getInt("day"));

        nextEvent("InitialLaunch");
        // The initial launch sets ads to true and sets account_created_time as a date of four, two
        // and two digits. reportAdsDisabled then sets ads to false.
        JSONObject set = nextIdentify("$set");
        assertTrue(set.getBoolean("ads"));
        assertTrue(set.getString("account_created_time").matches("\\d{4}-\\d{2}-\\d{2}"));
        assertFalse(nextIdentify("$set").getBoolean("ads"));

        // Enabling notifications sets a user property and also logs PushNotificationsRequested.
        assertTrue(nextIdentify("$set").getBoolean("pushNotificationsEnabled"));
        assertTrue(nextProps("PushNotificationsRequested").getBoolean("enabled"));

        // Best job and maximum age are set only as user properties, with no event of their own.
        assertEquals("banker", nextIdentify("$set").getString("bestCharacterJob"));
        assertEquals(80, nextIdentify("$set").getInt("maxCharacterAge"));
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

        // Six reports give four events: the rewarded video request and the tutorial stage whose
        // last argument is false add nothing.
        assertEquals(4, appsFlyer.events.size());
        assertEquals("af_ad_view_interstitial", appsFlyer.events.get(0).name);
        assertEquals("af_ad_view_rewarded", appsFlyer.events.get(1).name);
        assertEquals("af_tutorial_completion", appsFlyer.events.get(2).name);
        AppsFlyerLib.Event purchase = appsFlyer.events.get(3);
        assertEquals("af_purchase", purchase.name);
        // The verified purchase's price, currency and product id become af_revenue, af_currency
        // and af_content_id.
        assertEquals(4.99, purchase.values.get("af_revenue"));
        assertEquals("EUR", purchase.values.get("af_currency"));
        assertEquals("gold_pack", purchase.values.get("af_content_id"));
    }

    /**
     * Builds a direct buffer in native byte order, the form in which the loader and AdsStatistics
     * receive their native objects; the reads here use the same order.
     */
    private static ByteBuffer nativeObject(int size)
    {
        return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
    }

    /**
     * Starts a load, then polls the state int at offset 0 every 10 ms for up to 500 rounds, about
     * five seconds. It returns 0 if no state was written by then.
     */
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
        // /full carries all six settings, while /partial leaves out reward and the three
        // multipliers.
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
            // A full load ends in state 1. Interstitial and reward are stored as one thousandth of
            // the served value, so 2.5 becomes 0.0025 and 8 becomes 0.008. Payout and the
            // multipliers at 32, 40 and 48 are stored as served.
            assertEquals(1, loadFrom(base + "/full", loader));
            assertEquals(0.0025, loader.getDouble(8), 1e-12);
            assertEquals(0.008, loader.getDouble(16), 1e-12);
            assertEquals(0.7, loader.getDouble(24), 0);
            assertEquals(1.5, loader.getDouble(32), 0);
            assertEquals(2, loader.getDouble(40), 0);
            assertEquals(3, loader.getDouble(48), 0);

            // A body that lacks fields ends in state 2.
            assertEquals(2, loadFrom(base + "/partial", nativeObject(56)));
        }
        finally
        {
            server.stop(0);
        }
        // With the server stopped the request cannot succeed, and the loader reports the same
        // state 2.
        assertEquals(2, loadFrom(base + "/full", nativeObject(56)));
    }

    @Test
    public void adsStatisticsReadsTheNativeCounts()
    {
        // Offset 0 holds the watched interstitials and offset 4 the watched rewarded videos, which
        // is how the getters read them.
        ByteBuffer object = nativeObject(8).putInt(0, 7).putInt(4, 3);
        AdsStatistics statistics = new AdsStatistics(object);

        assertEquals(7, statistics.getTotalWatchedInterstitialsCount());
        assertEquals(3, statistics.getTotalWatchedRewardedVideosCount());
    }
}
