/*
 * Shows an ad's HTML and links it both ways with a bound WebViewInterface presenter. WebView
 * callbacks reach the presenter through Client and ChromeClient unless the caller supplies its own
 * clients; page messages go through Bridge, and downloads through the download listener. The
 * presenter acts back through the WebViewListener methods. With no presenter bound, most callbacks
 * fall back to WebView defaults and the bridge honours only pageReady. onDismiss ends the pairing
 * and destroys the view, which must not be used afterwards.
 */
package webview

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The web view that shows an ad's markup, and does what its presenter asks. The page's script
 * posts its messages through the interface named [BRIDGE]; pageReady runs the page-ready action.
 */
class WebViewLoader(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    webViewClient: WebViewClient?,
    webChromeClient: WebChromeClient?
) : WebView(context, attrs, defStyleAttr), WebViewListener {

    /**
     * Bit k of [mask] supplies parameter k's default: no attributes, style 0 and the loader's own
     * clients. For example, mask 30 defaults all but the context.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        webViewClient: WebViewClient?,
        webChromeClient: WebChromeClient?,
        mask: Int
    ) : this(
        context,
        if (mask and 2 != 0) null else attrs,
        if (mask and 4 != 0) 0 else defStyleAttr,
        if (mask and 8 != 0) null else webViewClient,
        if (mask and 16 != 0) null else webChromeClient
    )

    /**
     * Null makes a pageReady message do nothing.
     */
    var pageReadyAction: (() -> Unit)? = null

    /** Bound by WebViewPresenterFactory: it gets the web view's callbacks. */
    var presenter: WebViewInterface? = null

    /** The last state that the presenter passed on, kept for the loader's owner. */
    var state: Map<String, Any?> = emptyMap()

    /**
     * Runs in the primary constructor, so null clients from the mask constructor fall back to the
     * loader's own Client and ChromeClient.
     */
    init {
        // Needed for the bridge and the ad's scripts, since WebView keeps JavaScript off by
        // default.
        settings.javaScriptEnabled = true
        setWebViewClient(webViewClient ?: Client())
        setWebChromeClient(webChromeClient ?: ChromeClient())
        // Exposes Bridge to the page as the global AdWebView, so scripts call
        // AdWebView.postMessage(name, body).
        addJavascriptInterface(Bridge(), BRIDGE)
        setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            presenter?.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)
        }
    }

    /**
     * With a null base URL, the page loads at about:blank.
     */
    fun loadAd(markup: String) {
        loadDataWithBaseURL(null, markup, "text/html", "UTF-8", null)
    }

    /**
     * WebView calls its method on a background thread, so it posts the work to the main looper
     * before touching the presenter or the view.
     */
    inner class Bridge {
        @JavascriptInterface
        fun postMessage(name: String, body: String?) {
            Handler(Looper.getMainLooper()).post {
                // Copied to a local because the property is a var that another path can clear.
                val presenter = presenter
                // With a presenter bound, every message goes to it, pageReady included; without
                // one, only pageReady is acted on.
                if (presenter != null) presenter.onJsMessage(name, body) else if (name == "pageReady") onPageReady()
            }
        }
    }

    /**
     * Example: 1080 by 1920 pixels at density 2.625 reach the presenter as about 411.4 by 731.4.
     */
    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val density = resources.displayMetrics.density
        presenter?.onSizeChanged(w / density, h / density)
    }

    override fun onCrash() = onDismiss()

    override fun onPageReady() {
        pageReadyAction?.invoke()
    }

    /**
     * Each way out ends the JsResult: OK confirms, Cancel (when shown) cancels, and dismissing
     * with back cancels through the cancel listener.
     */
    override fun showJsAlert(showCancel: Boolean, message: String, jsResult: JsResult) {
        AlertDialog.Builder(context).setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> jsResult.confirm() }
            .apply { if (showCancel) setNegativeButton(android.R.string.cancel) { _, _ -> jsResult.cancel() } }
            .setOnCancelListener { jsResult.cancel() }
            .show()
    }

    override fun openUrl(url: String, webbrowserId: String?) = loadUrl(url)

    override fun runScript(script: String) = evaluateJavascript(script, null)

    /**
     * Both buttons only close the dialog, and which one was pressed goes nowhere.
     */
    override fun showAlert(title: String, body: String, cancel: String?, confirm: String) {
        AlertDialog.Builder(context).setTitle(title).setMessage(body).setPositiveButton(confirm, null)
            .apply { if (cancel != null) setNegativeButton(cancel, null) }
            .show()
    }

    override fun onHide() {
        visibility = GONE
    }

    override fun onShow() {
        visibility = VISIBLE
    }

    /**
     * The presenter is cleaned up and cleared before destroy, so later callbacks find no presenter
     * and take their defaults.
     */
    override fun onDismiss() {
        presenter?.cleanup()
        presenter = null
        destroy()
    }

    override fun onReload() = reload()

    override fun onBack() = goBack()

    override fun onForward() = goForward()

    /**
     * Replaces the whole state with a new map keyed by parameter name; nullable values may map to
     * null.
     */
    override fun updateState(
        canNavigateBack: Boolean,
        canNavigateForward: Boolean,
        currentHost: String?,
        currentIndex: Int,
        currentTitle: String?,
        currentUrl: String?,
        history: List<String>,
        progress: Int,
        isInitializing: Boolean,
        isMutedByUser: Boolean,
        isFullscreenAllowed: Boolean,
        shouldShowBackButton: Boolean,
        shouldShowForwardButton: Boolean,
        shouldHideUrlBar: Boolean
    ) {
        state = mapOf(
            "canNavigateBack" to canNavigateBack, "canNavigateForward" to canNavigateForward,
            "currentHost" to currentHost, "currentIndex" to currentIndex, "currentTitle" to currentTitle,
            "currentUrl" to currentUrl, "history" to history, "progress" to progress,
            "isInitializing" to isInitializing, "isMutedByUser" to isMutedByUser,
            "isFullscreenAllowed" to isFullscreenAllowed, "shouldShowBackButton" to shouldShowBackButton,
            "shouldShowForwardButton" to shouldShowForwardButton, "shouldHideUrlBar" to shouldHideUrlBar
        )
    }

    /** Hands the page's callbacks to the presenter. */
    inner class Client : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            presenter?.onPageStarted(url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            presenter?.onPageFinished(url)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            presenter?.onReceivedError(error.description.toString(), error.errorCode.toString(), request.url.toString())
        }

        /** The presenter answers whether the navigation may go on; the WebView asks whether to stop it. */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            presenter?.shouldOverrideUrl(request.url.toString(), request.hasGesture())?.not() ?: false

        /**
         * Returning null, as happens with no presenter, lets the WebView load the request itself.
         */
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
            presenter?.interceptRequest(request.url.toString(), request.url.scheme, request.isForMainFrame)

        /**
         * Returning true tells the WebView that the dead renderer is handled, so the app process
         * is not killed along with it.
         */
        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
            presenter?.onRenderProcessGone()
            return true
        }

        override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
            // Index and URLs come from one copied snapshot. With history a, b, c and the view on
            // b, currentIndex is 1 and the list is [a, b, c].
            val list = copyBackForwardList()
            presenter?.onHistoryChanged(
                canGoBack(), canGoForward(), list.currentIndex, url, Uri.parse(url).host, title,
                List(list.size) { list.getItemAtIndex(it).url }
            )
        }
    }

    /** Hands the page's dialogs, file choosers, permissions and new windows to the presenter. */
    inner class ChromeClient : WebChromeClient() {
        /**
         * Returning false, as happens with no presenter, lets the WebView handle the alert itself.
         */
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean =
            presenter?.onJavaScriptAlert(false, url, message, result) ?: false

        override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean =
            presenter?.onJavaScriptAlert(true, url, message, result) ?: false

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean = presenter?.onShowFileChooser(webView, filePathCallback, fileChooserParams) ?: false

        override fun onPermissionRequest(request: PermissionRequest) {
            // Without a presenter, the request is denied rather than left pending.
            presenter?.onPermissionRequest(request) ?: request.deny()
        }

        /**
         * Passes on the link from the last hit test, if there is one, and returns false so no
         * window is created.
         */
        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
            view.hitTestResult.extra?.let { presenter?.onCreateWindow(it) }
            return false
        }
    }

    companion object {
        const val BRIDGE = "AdWebView"
    }
}
