/*
 * Drives the SDK's parts end to end in one Robolectric test, against a local HttpServer and a
 * JsEngine loaded with a scripted backend whose objects print every call they receive. One engine,
 * one error controller and one IO scope are created first and passed to most of the parts built
 * afterwards, so the script has to be evaluated before any part calls into it. Each step feeds a
 * part made-up input. Where the work is deferred, it then advances the main looper or polls a Job,
 * and it prints the outcome instead of asserting it. The server is stopped only after the error
 * controller's IO children have finished, so late reports still reach it.
 */
package events;

import static org.robolectric.Shadows.shadowOf;

import ad.AdInfo;
import ad.AdMetadata;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.sun.net.httpserver.HttpServer;

import download.VideoDownloader;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;

import js.JsEngine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import network.NetworkController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import parameters.BaseParameters;

import preload.CacheController;
import preload.JsVastStateHandlerFactory;
import preload.PreloadedWebView;
import preload.PreloadedWebViewManager;

import utility.ErrorType;

import webview.WebViewEventReceiver;
import webview.WebViewLoader;
import webview.WebViewPresenterFactory;

/**
 * Does the SDK caller's part: builds each part, the web view presenter among them, through its
 * factory or constructor, runs each job once with made-up input and prints what came back. Run with: mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /** Stands for the backend's JS: its objects log what they get. */
    private static final String BACKEND_SCRIPT =
            "function logger(name, answer) { return function () {"
            + "  console.println('JS got ' + name + JSON.stringify(Array.prototype.slice.call(arguments))); return answer; }; }"
            + "var HYPRPresentationController = { sendCustomEvent: logger('sendCustomEvent'),"
            + "  reportPresentationEvent: logger('reportPresentationEvent'), reportOfferStatus: logger('reportOfferStatus') };"
            + "var HYPRRequestParameterManager = { updateVastCacheState: logger('updateVastCacheState') };"
            + "var HYPROfferController = { sendPresentingEvent: logger('sendPresentingEvent'),"
            + "  sendOfferRequest: logger('sendOfferRequest', { code: 204, message: 'no fill' }) };"
            + "var HYPRWebViewController = { rebind: logger('rebind'), dispatchEvent: function (id, name, params) {"
            + "  console.println('JS view model ' + id + ' got ' + name + ' ' + JSON.stringify(params));"
            + "  if (name == 'getWebViewConfigurationString') return JSON.stringify({ type: 'loadScripts', scripts: ['start()'] });"
            + "  if (name == 'onPageFinished') HYPRWebViewEventReceiver.postEvent(id,"
            + "    JSON.stringify({ type: 'openUrl', url: 'https://example.test/next' })); } };";

    /**
     * Lets Java call Kotlin suspend functions. A call that completes without suspending returns
     * its value directly, which is what the SdkResult cast in the offer step relies on; a call
     * that suspends returns a marker object instead.
     */
    private static final Continuation<Object> IGNORED = new Continuation<Object>() {
        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {}
    };

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the OS choose a free port, which is read back into the base URL; a backlog
        // of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/errors", exchange -> {
            System.out.println("error endpoint got " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes()));
            // A length of -1 sends the 204 with no response body, so the client does not wait for
            // one.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.createContext("/video.mp4", exchange -> {
            // The declared length of 3 has to match the three bytes written next, or the
            // fixed-length response would be cut short or left open.
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[] {1, 2, 3});
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // This one IO scope is shared by the error controller and the cache controller, so their
        // jobs run on the same dispatcher.
        CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());

        JsEngine engine = new JsEngine();
        // Exposes System.out to the script under the name console, which is how the backend's
        // console.println output shows up in the test log.
        engine.addInterface(System.out, "console");
        // Must run before any factory below, because they call into HYPRPresentationController,
        // HYPROfferController and the other objects this script defines.
        engine.evaluate(BACKEND_SCRIPT);

        ClientErrorController errors = new ClientErrorController(base + "/errors", 1,
                new BaseParameters(Map.of("distributor", "d1")), engine, new NetworkController(), new ThreadAssert(), ioScope);
        errors.reportError(ErrorType.HYPRErrorInvalidEndpoint, "made-up error", 2);
        // BACKEND_SCRIPT does not define HYPRErrorController, so this line relies on the
        // controller built just above having made it available to the engine.
        engine.evaluate("HYPRErrorController.sendClientErrorCapture('js', 'HYPRErrorJs', 'made-up capture', 3, null)");
        // Kept so the final loop can wait until every report launched under this context has
        // finished.
        Job ioJob = JobKt.getJob(errors.getCoroutineContext());

        OfferController offers = OfferControllerFactory.create(engine, "d1", "u1", new BaseParameters(Map.of()), errors,
                new NetworkController(), new ThreadAssert());
        offers.sendPresentingEvent("offer1", IGNORED);
        // The backend's sendOfferRequest answers { code: 204, message: 'no fill' }. The print
        // below therefore expects a Failure carrying that code and message, and anything else
        // prints Empty.
        SdkResult result = (SdkResult) offers.sendOfferRequest("placement1", "rewarded", "u1", "{}", IGNORED);
        System.out.println("offer request answered " + (result instanceof SdkResult.Failure
                ? "Failure " + ((SdkResult.Failure) result).code + " " + ((SdkResult.Failure) result).message : "Empty"));

        ClientEventReporter presentation = PresentationControllerFactory.create(engine, "d1", "u1", "rewarded");
        presentation.reportPresentationEvent(PresentationEvent.WEBVIEW_CRASHED, IGNORED);
        presentation.reportOfferStatus(OfferStatus.INPROGRESS, IGNORED);

        JsVastStateHandlerFactory.create(engine).updateVastState("{\"cached\": true}", IGNORED);

        PreloadedWebViewManager manager = new PreloadedWebViewManager(app, null, errors,
                CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), null, 0x12);
        manager.preloadMraidWebView("placement1", new AdInfo("<html><body>ad</body></html>"), 2000);
        // The manager tracks preloaded views by placement id, the same key passed to
        // preloadMraidWebView.
        PreloadedWebView preloaded = manager.mraidWebViews.get("placement1");
        ((WebViewLoader.Bridge) shadowOf(preloaded.mraidWebView).getJavascriptInterface(WebViewLoader.BRIDGE))
                .postMessage("pageReady", null);
        // One second is below the 2000 ms hold passed above, so the view should still be holding
        // at this point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("preloaded web view holding: " + preloaded.isHolding);
        // Two more seconds bring the total to 3000 ms, past the 2000 ms timeout. The print then
        // shows whether the view was destroyed and dropped from the map.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("after the hold timeout: destroyed " + shadowOf(preloaded.mraidWebView).wasDestroyCalled()
                + ", still tracked " + manager.mraidWebViews.containsKey("placement1"));

        CacheController cache = new CacheController(new VideoDownloader(app), ioScope);
        AdMetadata ad = new AdMetadata(base + "/video.mp4", false);
        Job download = cache.startVideoDownload(ad);
        // The download runs on the IO dispatcher and this thread is not a coroutine, so it polls
        // in 10 ms steps until the job is done.
        while (!download.isCompleted())
            Thread.sleep(10);
        // The cached file should hold the 3 bytes served by /video.mp4.
        System.out.println("cached video: " + ad.getCachedVideo() + ", " + ad.getCachedVideo().length() + " bytes");

        WebViewLoader loader = new WebViewLoader(app, null, 0, null, null, 30);
        WebViewPresenterFactory.create(loader, engine, new WebViewEventReceiver(engine), "placement1", "ad1", "viewModel1");
        // Lets the presenter's queued setup run; the backend answers getWebViewConfigurationString
        // with loadScripts ['start()'], so start() should be the last script evaluated.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("web view ran script " + shadowOf(loader).getLastEvaluatedJavascript());
        shadowOf(loader).getWebViewClient().onPageStarted(loader, "https://example.test/", null);
        // On onPageFinished the backend posts an openUrl event for example.test/next, which the
        // idle below lets the loader act on.
        shadowOf(loader).getWebViewClient().onPageFinished(loader, "https://example.test/");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("web view opened " + shadowOf(loader).getLastLoadedUrl());
        engine.evaluate("HYPRWebViewEventReceiver.postEvent('viewModel1', JSON.stringify({ type: 'hide' }))");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("web view visibility " + (loader.getVisibility() == View.VISIBLE ? "visible" : "hidden"));

        // Waits until the error controller's IO job has no children, so no report is still in
        // flight when the server stops.
        while (ioJob.getChildren().iterator().hasNext())
            Thread.sleep(10);
        server.stop(0);
    }
}
