/*
 * Tests the preload package against a recording JsEngine, Robolectric's main looper and a local
 * HttpServer. One test checks that the VAST cache state is passed to the JS request parameter
 * manager unchanged. Two tests check how long a preloaded MRAID web view is held, and what
 * onResult does to it. The last test checks which ads a video download actually fetches and
 * caches.
 */
package preload

import ad.AdInfo
import ad.AdMetadata
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import download.VideoDownloader
import events.RECORDER
import events.calls
import js.JsEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import webview.WebViewLoader
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class PreloadTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun vastStateReachesTheRequestParameterManager() {
        val engine = JsEngine()
        // The expected entry shows the recorder's format: the method name followed by its
        // arguments as a JSON array.
        engine.evaluate(RECORDER + "var HYPRRequestParameterManager = recorder(['updateVastCacheState']);")

        // updateVastState is a suspend function, so runBlocking waits for it here.
        runBlocking { JsVastStateHandlerFactory.create(engine).updateVastState("{\"cached\":true}") }
        assertEquals(listOf("updateVastCacheState[{\"cached\":true}]"), engine.calls())
    }

    /**
     * The listener does nothing, so these tests see only what the manager itself does to its map
     * and its web views.
     */
    private fun manager() = PreloadedWebViewManager(context, null, { _, _, _ -> }, CoroutineScope(Dispatchers.Main), null, 0x12)

    @Test
    fun preloadedWebViewIsHeldWhenReadyThenDestroyedAtTheTimeout() {
        val manager = manager()
        manager.preloadMraidWebView("p1", AdInfo("<html><body>ad</body></html>"), 5000)
        val preloaded = manager.mraidWebViews.getValue("p1")
        val webView = shadowOf(preloaded.mraidWebView)
        assertEquals("<html><body>ad</body></html>", webView.lastLoadDataWithBaseURL.data)

        (webView.getJavascriptInterface(WebViewLoader.BRIDGE) as WebViewLoader.Bridge).postMessage("pageReady", null)
        // 4900 ms is 100 ms short of the 5000 ms hold, so the view must still be held and alive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900))
        assertTrue(preloaded.isHolding)
        assertFalse(webView.wasDestroyCalled())

        // The extra 200 ms brings the total to 5100 ms, past 5000. The view is then expected to be
        // destroyed and removed from the map.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(webView.wasDestroyCalled())
        assertTrue(manager.mraidWebViews.isEmpty())
    }

    @Test
    fun onResultWithoutRemovalDropsTheWebViewWithoutDestroyingIt() {
        val manager = manager()
        manager.preloadMraidWebView("p1", AdInfo("<html></html>"), 5000)
        val preloaded = manager.mraidWebViews.getValue("p1")

        // The test expects false to remove the entry and clear pageHoldJob without destroying the
        // view, even after 10 s of looper time, well past the timeout.
        manager.onResult("p1", false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(manager.mraidWebViews.isEmpty())
        assertNull(preloaded.pageHoldJob)
        assertFalse(shadowOf(preloaded.mraidWebView).wasDestroyCalled())
    }

    @Test
    fun startVideoDownloadCachesTheVideoOfAnAdThatIsNotCancelled() {
        // Counts hits on every path. The expected total of 2 shows that the cancelled ad is never
        // requested, while the missing one is.
        val requests = AtomicInteger()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                requests.incrementAndGet()
                // Any path other than /video.mp4 gets a 404, so the missing ad's download fails
                // and nothing is cached for it.
                if (exchange.requestURI.path != "/video.mp4") exchange.sendResponseHeaders(404, -1)
                else exchange.sendResponseHeaders(200, 4).also { exchange.responseBody.write(byteArrayOf(1, 2, 3, 4)) }
                exchange.close()
            }
            start()
        }
        val url = "http://127.0.0.1:${server.address.port}/video.mp4"
        val controller = CacheController(VideoDownloader(context), CoroutineScope(Dispatchers.IO))
        try {
            val ad = AdMetadata(url)
            val cancelled = AdMetadata(url, cancelled = true)
            // Replacing "video" turns the path into /missing.mp4; the host and port contain no
            // "video", so only the path changes.
            val missing = AdMetadata(url.replace("video", "missing"))
            runBlocking {
                // Each download is joined before the next starts, so the three run one after
                // another and the counter is final when read.
                controller.startVideoDownload(ad).join()
                controller.startVideoDownload(cancelled).join()
                controller.startVideoDownload(missing).join()
            }
            assertEquals(listOf<Byte>(1, 2, 3, 4), ad.cachedVideo!!.readBytes().toList())
            assertNull(cancelled.cachedVideo)
            assertNull(missing.cachedVideo)
            assertEquals(2, requests.get())
        } finally {
            // Runs in finally so the server's port is released even when an assertion fails.
            server.stop(0)
        }
    }
}
