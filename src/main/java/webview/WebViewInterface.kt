/*
 * WebViewLoader calls these from its Client, ChromeClient, JavaScript bridge, download listener
 * and onSizeChanged, turning WebView objects into strings and numbers where it can. It calls
 * cleanup when it is dismissed.
 */
package webview

import android.net.Uri
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView

/**
 * What a web view's clients hand on: its callbacks, and the presenter's own lifecycle.
 */
interface WebViewInterface {
    fun interceptRequest(url: String, scheme: String?, isMainFrame: Boolean): WebResourceResponse?
    fun onRenderProcessGone()
    /**
     * params is null when the page posts a message with no body.
     */
    fun onJsMessage(methodName: String, params: String?)
    fun onReceivedError(description: String, errorCode: String, url: String)
    fun onPageFinished(url: String)
    fun onPageStarted(url: String)
    /**
     * showCancel is false for a JS alert and true for a confirm. Returning true takes over the
     * JsResult.
     */
    fun onJavaScriptAlert(showCancel: Boolean, url: String, message: String, jsResult: JsResult): Boolean
    fun onHistoryChanged(
        canNavigateBack: Boolean,
        canNavigateForward: Boolean,
        currentIndex: Int,
        currentUrl: String?,
        currentHost: String?,
        currentTitle: String?,
        history: List<String>
    )
    fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean
    fun onPermissionRequest(request: PermissionRequest)
    fun onCreateWindow(url: String)
    /**
     * Sizes are in density-independent pixels, because the loader has already divided by the
     * screen density.
     */
    fun onSizeChanged(newWidth: Float, newHeight: Float)
    fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long)
    fun shouldOverrideUrl(url: String, isUserGesture: Boolean): Boolean
    fun rebind(baseAdIdentifier: String)
    fun release()
    fun cleanup()
}
