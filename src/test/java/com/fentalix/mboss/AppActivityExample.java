/*
 * Drives the app the way its native side would, with no assertions: it launches AppActivity under
 * Robolectric, schedules a notification and advances the main looper past its delay, then sends
 * analytics and attribution events and prints what each library captured. Two local HttpServer
 * instances on free loopback ports serve as the remote services: one receives the analytics
 * uploads and the other serves the ad revenue settings. The revenue loader and AdsStatistics both
 * work on direct native-order ByteBuffers, and the example reads their fixed offsets back once the
 * loader reports a state.
 */
package com.fentalix.mboss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.amplitude.api.Amplitude;
import com.appsflyer.AppsFlyerLib;
import com.fentalix.mboss.notifications.Scheduler;
import com.fentalix.mboss.statistics.AdsRevenueInfoLoader;
import com.fentalix.mboss.statistics.AdsStatistics;
import com.fentalix.mboss.statistics.AmplitudeReporter;
import com.fentalix.mboss.statistics.AppsFlyerReporter;
import com.fentalix.mboss.statistics.CharacterInfo;
import com.fentalix.mboss.statistics.VerifiedPurchaseInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app and then makes the calls that the native game makes through JNI, printing what
 * came back. Run with: mvn -q test -Dtest=AppActivityExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityExample
{
    @Test
    public void run() throws Exception
    {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("started " + activity.getClass().getName());

        Scheduler scheduler = new Scheduler();
        // Schedules id 1 thirty seconds ahead. Idling the main looper for the same thirty seconds
        // lets the scheduled work run, so notification 1 can then be read from the shadow manager.
        scheduler.scheduleAfter(1, "notification_title", "notification_details", 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        System.out.println("notification on " + notification.getChannelId() + ": "
                + notification.extras.getString(Notification.EXTRA_TITLE) + " / " + notification.extras.getString(Notification.EXTRA_TEXT));

        // The analytics service: it takes the events of each upload that the client sends
        HttpServer analytics = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each element is one upload's e field, URL-decoded, which holds that upload's events as a
        // JSON array.
        BlockingQueue<String> uploads = new LinkedBlockingQueue<>();
        analytics.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = "success".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // The response is written and the exchange closed before the events are queued, so a
            // form reaches the queue only after the client has its answer.
            for (String field : form.split("&"))
                if (field.startsWith("e="))
                    uploads.add(URLDecoder.decode(field.substring(2), StandardCharsets.UTF_8));
        });
        analytics.start();
        // Port 0 lets the system pick a free port, so the real port is read back here to point the
        // analytics client at this server.
        Amplitude.getInstance().setServerUrl("http://127.0.0.1:" + analytics.getAddress().getPort() + "/");

        // CharacterInfo takes number, age, job and balance in that order, matching how
        // StatisticsTest reads them back.
        CharacterInfo character = new CharacterInfo(1, 18, "student", 100);
        AmplitudeReporter amplitude = new AmplitudeReporter();
        amplitude.reportInitialLaunch();
        amplitude.reportNewGame(character, "poor", true);
        amplitude.reportItemBought(character, "bike", "transport");
        // uploadEvents sends what the three reports queued, and poll waits up to ten seconds for
        // the server to receive it.
        Amplitude.getInstance().uploadEvents();
        JSONArray events = new JSONArray(uploads.poll(10, TimeUnit.SECONDS));
        for (int i = 0; i < events.length(); i++)
        {
            JSONObject event = events.getJSONObject(i);
            System.out.println("analytics event " + event.getString("event_type") + " " + event.get("event_properties") + " " + event.get("user_properties"));
        }
        analytics.stop(0);

        AppsFlyerReporter appsFlyer = new AppsFlyerReporter();
        appsFlyer.reportInterstitialPresented();
        appsFlyer.reportPurchaseVerified(new VerifiedPurchaseInfo("gold_pack", 1.99, "USD"));
        for (AppsFlyerLib.Event event : AppsFlyerLib.getInstance().events)
            System.out.println("attribution event " + event.name + " " + event.values);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/revenue", exchange -> {
            byte[] body = "{\"interstitial\": 3, \"reward\": 12, \"payout\": 0.5}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The buffer is 56 bytes: an int state at offset 0, then doubles at 8, 16 and 24 that this
        // example prints, and three more at 32, 40 and 48 that StatisticsTest checks.
        ByteBuffer loaderObject = ByteBuffer.allocateDirect(56).order(ByteOrder.nativeOrder());
        new AdsRevenueInfoLoader(loaderObject, "http://127.0.0.1:" + server.getAddress().getPort() + "/revenue").load();
        // A state of 0 means no result yet. The loop polls every 10 ms for at most 500 rounds,
        // about five seconds, and then prints whatever state was reached.
        for (int i = 0; i < 500 && loaderObject.getInt(0) == 0; i++)
            Thread.sleep(10);
        server.stop(0);
        System.out.println("ad revenue settings: state " + loaderObject.getInt(0) + ", interstitial " + loaderObject.getDouble(8)
                + ", rewarded video " + loaderObject.getDouble(16) + ", payout " + loaderObject.getDouble(24));

        // AdsStatistics reads the interstitial count from offset 0 and the rewarded video count
        // from offset 4, so this prints 4 and 2.
        ByteBuffer statisticsObject = ByteBuffer.allocateDirect(8).order(ByteOrder.nativeOrder()).putInt(0, 4).putInt(4, 2);
        AdsStatistics statistics = new AdsStatistics(statisticsObject);
        System.out.println("ads watched: " + statistics.getTotalWatchedInterstitialsCount() + " interstitials, "
                + statistics.getTotalWatchedRewardedVideosCount() + " rewarded videos");
    }
}
