package webview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The web view that shows an ad's markup. The page's script posts its messages through the
 * interface named [BRIDGE]; pageReady runs the page-ready action.
 */
class WebViewLoader(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    webViewClient: WebViewClient?,
    webChromeClient: WebChromeClient?
) : WebView(context, attrs, defStyleAttr) {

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

    var pageReadyAction: (() -> Unit)? = null

    init {
        settings.javaScriptEnabled = true
        setWebViewClient(webViewClient ?: WebViewClient())
        setWebChromeClient(webChromeClient ?: WebChromeClient())
        addJavascriptInterface(Bridge(), BRIDGE)
    }

    fun loadAd(markup: String) {
        loadDataWithBaseURL(null, markup, "text/html", "UTF-8", null)
    }

    inner class Bridge {
        @JavascriptInterface
        fun postMessage(name: String, body: String?) {
            Handler(Looper.getMainLooper()).post { if (name == "pageReady") pageReadyAction?.invoke() }
        }
    }

    companion object {
        const val BRIDGE = "AdWebView"
    }
}
