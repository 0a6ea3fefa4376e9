/*
 * Tests the web view presenter, loader and event receiver wired together by
 * WebViewPresenterFactory, against a JsEngine whose HYPRWebViewController records each dispatched
 * call as "id:name" plus its parameters as JSON. Android callbacks go in through the loader's
 * Robolectric shadow: WebViewClient, WebChromeClient, the JS bridge and the download listener. The
 * tests then compare the recorded JS calls. JS events go the other way through the script's post
 * helper, and the tests check what the loader did. Most steps only take effect after the main
 * looper idles, which is why nearly every post is followed by idle().
 */
package webview

import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import events.RECORDER
import events.calls
import js.JsEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import preload.PageReadyAction
import preload.PreloadedWebViewFactory

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The script answers getWebViewConfigurationString with loadScripts ['init()'], and returns
     * true for javaScriptAlertAttempt and openFileChooser, the answers the chrome client is
     * expected to act on.
     */
    private val engine = JsEngine().apply {
        evaluate(RECORDER + """
            var HYPRWebViewController = {
                dispatchEvent: function (id, name, params) {
                    calls.push(id + ':' + name + JSON.stringify(params));
                    if (name == 'getWebViewConfigurationString') return JSON.stringify({type: 'loadScripts', scripts: ['init()']});
                    if (name == 'javaScriptAlertAttempt' || name == 'openFileChooser') return true;
                },
                rebind: function () { calls.push('rebind' + JSON.stringify(Array.prototype.slice.call(arguments))); }
            };
            function post(id, event) { HYPRWebViewEventReceiver.postEvent(id, JSON.stringify(event)); }
        """)
    }
    private val receiver = WebViewEventReceiver(engine)
    private val loader = WebViewLoader(context, null, 0, null, null, 30)
    private val shadow = shadowOf(loader)
    /**
     * JUnit builds a new instance for each test, so every test gets its own engine, loader and
     * presenter. The presenter's setup waits until the first idle() runs it.
     */
    private val presenter = WebViewPresenterFactory.create(loader, engine, receiver, "p1", "ad1", "vm1")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Evaluates the event and then drains the looper, so the loader has handled the event before
     * the next assertion.
     */
    private fun post(id: String, event: String) {
        engine.evaluate("post('$id', $event)")
        idle()
    }

    /**
     * Every field but the URL is fixed, so each request is a main-frame GET with a gesture.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Records each grant or deny, so a test can check that a request was answered once and how.
     */
    private class Permission : PermissionRequest() {
        var answers = mutableListOf<String>()
        override fun getOrigin(): Uri = Uri.parse("https://a.test/")
        override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
        override fun grant(resources: Array<out String>) { answers.add("grant") }
        override fun deny() { answers.add("deny") }
    }

    private val fileChooserParams = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = true
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = null
    }

    @Test
    fun webViewCallbacksReachTheJsViewModel() {
        // The first idle runs the setup, so the configuration script init() should be the last one
        // evaluated.
        idle()
        assertEquals("init()", shadow.lastEvaluatedJavascript)
        val client = shadow.webViewClient
        client.onPageStarted(loader, "https://a.test/", null)
        client.onPageFinished(loader, "https://a.test/")
        client.onReceivedError(loader, request("https://a.test/x"), object : WebResourceError() {
            // The error code reaches JS as the string "-2", as the expected onReceivedError entry
            // shows.
            override fun getErrorCode() = -2
            override fun getDescription() = "lookup failed"
        })
        (shadow.getJavascriptInterface(WebViewLoader.BRIDGE) as WebViewLoader.Bridge).postMessage("close", "{}")
        loader.onSizeChanged(320, 480, 0, 0)
        client.doUpdateVisitedHistory(loader, "https://a.test/", false)
        shadow.webChromeClient.onPermissionRequest(Permission())
        idle()

        // drop(1) removes the first recorded call, the configuration request made during setup.
        val calls = engine.calls().drop(1)
        // The bridge message is posted fourth but expected last, so it is expected to reach JS
        // only when the looper idles. History shows index -1 and an empty list because no entries
        // were pushed, and this first permission request gets id 0. shouldInterceptRequest entries
        // are filtered out of the comparison.
        assertEquals(listOf(
            "vm1:onPageStarted{\"url\":\"https://a.test/\"}",
            "vm1:onPageFinished{\"url\":\"https://a.test/\"}",
            "vm1:onReceivedError{\"errorMessage\":\"lookup failed\",\"errorCode\":\"-2\",\"url\":\"https://a.test/x\"}",
            "vm1:webViewSizeChange{\"height\":480,\"width\":320}",
            "vm1:onHistoryChanged{\"canNavigateBack\":false,\"canNavigateForward\":false,\"currentIndex\":-1," +
                "\"currentUrl\":\"https://a.test/\",\"currentHost\":\"a.test\",\"currentTitle\":null,\"history\":[]}",
            "vm1:permissionRequest{\"permissions\":[\"android.webkit.resource.VIDEO_CAPTURE\"],\"permissionId\":0}",
            "vm1:onJSMessage{\"name\":\"close\",\"body\":\"{}\"}"
        ), calls.filterNot { (it as String).startsWith("vm1:shouldInterceptRequest") })

        // An https URL is expected to load in place (false), and an unparseable one to be blocked
        // (true).
        assertFalse(client.shouldOverrideUrlLoading(loader, request("https://a.test/next")))
        assertTrue(client.shouldOverrideUrlLoading(loader, request("nowhere")))
        // A market: URL is expected to end up as the shadow's last loaded URL.
        client.shouldOverrideUrlLoading(loader, request("market://details?id=x"))
        assertEquals("market://details?id=x", shadow.lastLoadedUrl)
        // A download start is expected to load the file's URL.
        shadow.downloadListener.onDownloadStart("https://a.test/f.zip", "agent", "", "application/zip", 10)
        assertEquals("https://a.test/f.zip", shadow.lastLoadedUrl)
    }

    @Test
    fun jsEventsForThisViewModelReachTheLoader() {
        idle()
        post("vm1", "{type: 'openUrl', url: 'https://b.test/'}")
        post("vm1", "{type: 'loadScripts', scripts: ['a()', 'b()']}")
        post("vm1", "{type: 'reload'}")
        // An event for another view model must be ignored; the single expected reload comes from
        // vm1.
        post("vm2", "{type: 'reload'}")
        // Two pushed history entries give the back and forward events something to navigate.
        shadow.pushEntryToHistory("https://a.test/")
        shadow.pushEntryToHistory("https://b.test/")
        post("vm1", "{type: 'back'}")
        post("vm1", "{type: 'forward'}")
        post("vm1", "{type: 'hide'}")
        // Checked here, before the later show event makes the view visible again.
        assertEquals(View.GONE, loader.visibility)
        post("vm1", "{type: 'show'}")
        post("vm1", "{type: 'showAlert', title: 'Leave?', body: 'Sure?', cancel: 'No', confirm: 'Yes'}")

        assertEquals("https://b.test/", shadow.lastLoadedUrl)
        assertEquals("b()", shadow.lastEvaluatedJavascript)
        assertEquals(1, shadow.reloadInvocations)
        assertEquals(1, shadow.goBackInvocations)
        assertEquals(1, shadow.goForwardInvocations)
        assertEquals(View.VISIBLE, loader.visibility)
        assertEquals("Leave?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertEquals("vm1:onLoadDatanull", engine.calls().last())

        // Dismiss is expected to destroy the web view.
        post("vm1", "{type: 'dismiss'}")
        assertTrue(shadow.wasDestroyCalled())
    }

    @Test
    fun permissionResultsAndImageCapturesAnswerTheirRequestsOnce() {
        val permission = Permission()
        shadow.webChromeClient.onPermissionRequest(permission)
        idle()
        post("vm1", "{type: 'permissionResult', permissionId: 0, granted: true}")
        // A second answer for permission id 0 must be ignored, so only "grant" is recorded.
        post("vm1", "{type: 'permissionResult', permissionId: 0, granted: false}")
        assertEquals(listOf("grant"), permission.answers)

        val chosen = mutableListOf<List<Uri>?>()
        // Records each delivery as a list of URIs, or null when the callback gets null.
        val callback = ValueCallback<Array<Uri>> { chosen.add(it?.toList()) }
        // Returns true because the script answers openFileChooser with true.
        assertTrue(shadow.webChromeClient.onShowFileChooser(loader, callback, fileChooserParams))
        post("vm1", "{type: 'imageCaptured', imagePath: 'file:///photo.jpg'}")
        shadow.webChromeClient.onShowFileChooser(loader, callback, fileChooserParams)
        // A blank path is expected to answer the second chooser with null. The later path finds no
        // open chooser, so chosen ends as [[photo.jpg], null].
        post("vm1", "{type: 'imageCaptured', imagePath: ' '}")
        post("vm1", "{type: 'imageCaptured', imagePath: 'file:///late.jpg'}")
        assertEquals(listOf(listOf(Uri.parse("file:///photo.jpg")), null), chosen)
    }

    @Test
    fun pageReadyRunsThePreloadedWebViewsPageReadyAction() {
        // A 5000 ms hold with a listener that does nothing, so only the page-ready action changes
        // the view's state.
        val preloaded = PreloadedWebViewFactory().create(context, "p1", 5000,
            object : preload.PreloadedWebView.PreloadedWebViewListener {
                override fun onResult(placementId: String, timeOut: Boolean) {}
            }, CoroutineScope(Dispatchers.Main))
        WebViewPresenterFactory.create(preloaded.mraidWebView, engine, receiver, "p1", "ad1", "vm2")
        preloaded.mraidWebView.pageReadyAction = PageReadyAction(preloaded)

        (shadowOf(preloaded.mraidWebView).getJavascriptInterface(WebViewLoader.BRIDGE) as WebViewLoader.Bridge)
            .postMessage("pageReady", null)
        idle()
        assertTrue(preloaded.isHolding)
        // The pageReady message is expected both to run the action and to reach vm2's JS as
        // onJSMessage with a null body.
        assertEquals("vm2:onJSMessage{\"name\":\"pageReady\",\"body\":null}", engine.calls().last())
    }

    @Test
    fun rebindRunsTheBindingScriptAndCleanupStopsEvents() {
        idle()
        presenter.rebind("ad2")
        // rebind is expected to receive the placement, the new ad id and the view model id, in
        // that order.
        assertEquals("rebind[\"p1\",\"ad2\",\"vm1\"]", engine.calls().last())

        var ready = false
        loader.pageReadyAction = { ready = true }
        // After cleanup, a reload event and a pageReady message are expected to have no effect: no
        // reload, and the action never runs.
        presenter.cleanup()
        post("vm1", "{type: 'reload'}")
        presenter.onJsMessage("pageReady", null)
        idle()
        assertEquals(0, shadow.reloadInvocations)
        assertFalse(ready)
    }
}
