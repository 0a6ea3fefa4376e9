/*
 * Connects a WebView's callbacks to a scripted controller and carries the controller's replies
 * back to a UI listener. Most callbacks become named events with parameter maps, sent on
 * coroutines launched in the delegated scope. The JavaScript alert and file chooser callbacks
 * instead wait for a dispatch result and cast it to Boolean. Replies arrive as WebViewEvent values
 * in onEvent, which also receives the configuration event fetched during construction. Two pieces
 * of state link requests to later replies: the pending file chooser callback, and permission
 * requests stored under increasing ids.
 */
package webview

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView

import androidx.annotation.RequiresApi

import com.hyprmx.android.sdk.utility.HyprMXLog

import kotlinx.coroutines.flow.Flow

import events.EventPublisher
import events.ScriptBuilder

import navigation.UrlDecision
import navigation.UrlFilter

import collector.EventCollector
import collector.EventListener

import js.JsEngine

import lifecycle.LifecycleHandler

/**
 * Most interface members are supplied by the constructor objects through delegation, so calls such
 * as dispatchEvent, dispatchEventSuspend, resolveNavigation, openExternal and drain go to one of
 * those objects, and launch uses the given scope.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
internal class WebViewPresenter(
    private var listener: WebViewListener?,
    private val placementName: String,
    private var baseViewModelIdentifier: String,
    webviewFlow: Flow<WebViewEvent>,
    private val jsEngine: JsEngine,
    private val scope: CoroutineScope,
    private val eventPublisher: EventPublisher,
    private val urlFilter: UrlFilter,
    private val lifecycleHandler: LifecycleHandler,
    private val filteredCollector: EventCollector<WebViewEvent>
) : WebViewInterface,
    EventPublisher by eventPublisher,
    UrlFilter by urlFilter,
    LifecycleHandler by lifecycleHandler,
    EventCollector<WebViewEvent> by filteredCollector,
    EventListener<WebViewEvent>,
    CoroutineScope by scope {

    /**
     * The first request gets 0, the next 1, and so on; the id goes out with the request and must
     * come back in a PermissionResult event to find it.
     */
    private var nextPermissionId = 0

    init {
        // This object registers itself to receive events under viewModelIdentifier before it asks
        // for its configuration.
        attachEventListener(this, viewModelIdentifier)
        launch {
            // A null or non-String result throws at this cast and ends the coroutine, so no
            // configuration event is delivered.
            val config = dispatchEventSuspend(
                "getWebViewConfigurationString", null
            ) as String
            // baseViewModelIdentifier is read only after the suspend returns, so a rebind("b")
            // that lands before the configuration arrives builds the event with "b".
            val event = WebViewEventFactory.create(baseViewModelIdentifier, config)
            // onEvent calls into the listener, so it is switched onto the main dispatcher.
            withContext(Dispatchers.Main) {
                onEvent(event)
            }
        }
    }

    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null

    private val permissionRequests = mutableMapOf<Int, PermissionRequest>()

    override fun interceptRequest(
        url: String,
        scheme: String?,
        isMainFrame: Boolean
    ): WebResourceResponse? {
        // The dispatch is fire-and-forget; nothing it returns can affect the load, because null is
        // returned right away.
        launch {
            dispatchEvent(
                "shouldInterceptRequest",
                mapOf("url" to url, "isMainFrame" to isMainFrame, "scheme" to scheme)
            )
        }
        return null
    }

    override fun onRenderProcessGone() {
        HyprMXLog.e("onRenderProcessGone - The webview has reported a crash")
        // The crash event is sent in the background, while the listener is told at once without
        // waiting for it.
        launch { dispatchEventSuspend("onWebViewCrash") }
        listener?.onCrash()
    }

    override fun onJsMessage(methodName: String, params: String?) {
        HyprMXLog.d("onJSMessage($methodName, $params")
        launch {
            dispatchEventSuspend(
                "onJSMessage",
                mapOf("name" to methodName, "body" to params)
            )
        }
        // Every message is forwarded, but only "pageReady" also reaches the listener.
        when (methodName) {
            "pageReady" -> listener?.onPageReady()
        }
    }

    override fun onReceivedError(
        description: String,
        errorCode: String,
        url: String
    ) {
        launch {
            dispatchEventSuspend(
                "onReceivedError",
                mapOf("errorMessage" to description, "errorCode" to errorCode, "url" to url)
            )
        }
    }

    override fun onPageFinished(url: String) {
        launch {
            dispatchEventSuspend(
                "onPageFinished",
                mapOf("url" to url)
            )
        }
    }

    override fun onPageStarted(url: String) {
        launch {
            dispatchEventSuspend(
                "onPageStarted",
                mapOf("url" to url)
            )
        }
    }

    override fun onJavaScriptAlert(
        showCancel: Boolean,
        url: String,
        message: String,
        jsResult: JsResult
    ): Boolean {
        // Unlike most callbacks here, this waits for the dispatch result on the calling thread,
        // and a non-Boolean result throws at the cast.
        val shouldAllow = dispatchEvent(
            "javaScriptAlertAttempt",
            mapOf("url" to url, "message" to message, "showCancel" to showCancel)
        ) as Boolean
        if (shouldAllow) {
            listener?.showJsAlert(showCancel, message, jsResult)
        } else {
            // When the alert is refused, the script's dialog is settled at once: cancel for a
            // dialog offering cancel, confirm for a plain alert.
            if (showCancel) {
                jsResult.cancel()
            } else {
                jsResult.confirm()
            }
        }
        // true is returned whether the listener shows the dialog or the branch above settles
        // jsResult.
        return true
    }

    override fun onHistoryChanged(
        canNavigateBack: Boolean,
        canNavigateForward: Boolean,
        currentIndex: Int,
        currentUrl: String?,
        currentHost: String?,
        currentTitle: String?,
        history: List<String>
    ) {
        launch {
            dispatchEventSuspend(
                "onHistoryChanged",
                mapOf(
                    "canNavigateBack" to canNavigateBack,
                    "canNavigateForward" to canNavigateForward,
                    "currentIndex" to currentIndex,
                    "currentUrl" to currentUrl,
                    "currentHost" to currentHost,
                    "currentTitle" to currentTitle,
                    "history" to history.toTypedArray()
                )
            )
        }
    }

    @SuppressLint("NewApi")
    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean {
        HyprMXLog.d("onShowFileChooser")
        // An earlier callback still waiting is answered with null before it is replaced, so at
        // most one chooser stays pending.
        fileChooserCallback?.onReceiveValue(null)

        fileChooserCallback = filePathCallback
        val acceptTypes = fileChooserParams.acceptTypes
        // Only whether the chooser opens is returned here; the chosen file arrives later as an
        // ImageCaptured event.
        return dispatchEvent("openFileChooser", mapOf("acceptTypes" to acceptTypes)) as Boolean
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    override fun onPermissionRequest(request: PermissionRequest) {
        launch {
            // Keep track of the permission request for asynchronous permission
            // response later on
            val permissionId = nextPermissionId++
            permissionRequests[permissionId] = request

            val params = mapOf("permissions" to request.resources, "permissionId" to permissionId)
            dispatchEventSuspend("permissionRequest", params)
        }
    }

    override fun onCreateWindow(url: String) {
        HyprMXLog.d("onCreateWindow $url")
        // New-window requests are not opened in this view; the URL goes to openExternal.
        openExternal(url)
    }

    override fun onSizeChanged(newWidth: Float, newHeight: Float) {
        launch {
            dispatchEventSuspend(
                "webViewSizeChange",
                mapOf("height" to newHeight, "width" to newWidth)
            )
        }
    }

    override fun onDownloadStart(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimetype: String,
        contentLength: Long
    ) {
        HyprMXLog.d("onDownloadStart $url with type $mimetype")
        // For downloads only an External decision acts; any other decision drops the download
        // silently.
        val decision = resolveDownload(url, mimetype)
        if (decision is UrlDecision.External) {
            listener?.openUrl(decision.url, null)
        }
    }

    override fun shouldOverrideUrl(url: String, isUserGesture: Boolean): Boolean {
        // Internal, Allow and External all give true, and only Block gives false; External also
        // hands the URL to the listener with no browser id.
        return when (val decision = resolveNavigation(url, isUserGesture)) {
            UrlDecision.Internal, UrlDecision.Allow -> true
            UrlDecision.Block -> false
            is UrlDecision.External -> {
                listener?.openUrl(decision.url, null)
                true
            }
        }
    }

    override fun rebind(baseAdIdentifier: String) {
        HyprMXLog.d("HyprMXWebVIew rebound from $baseViewModelIdentifier to $baseAdIdentifier")
        this.baseViewModelIdentifier = baseAdIdentifier
        // The script is built from the unchanged placement name, the new base identifier and
        // viewModelIdentifier.
        jsEngine.evaluate(
            ScriptBuilder.build(
                placementName,
                baseAdIdentifier,
                viewModelIdentifier
            )
        )
    }

    override fun release() {
        // Only the collector is released; the listener and pending requests are kept.
        filteredCollector.release()
    }

    override fun cleanup() {
        release()
        // drain runs in the background, so it may still be running after the listener is dropped.
        launch {
            drain()
        }
        // From here on, every listener call in this class is a no-op.
        listener = null
    }

    override fun onEvent(event: WebViewEvent) {
        when (event) {
            is WebViewEvent.LoadScripts -> {
                event.scripts.forEach { script -> listener?.runScript(script) }
            }
            is WebViewEvent.ShowAlert -> {
                listener?.showAlert(
                    event.title,
                    event.body,
                    event.cancel,
                    event.confirm)
                launch {
                    // After the alert is shown, onLoadData is sent without waiting for it.
                    dispatchEventSuspend("onLoadData")
                }
            }
            is WebViewEvent.OpenUrl -> {
                listener?.openUrl(event.url, event.webbrowserId)
            }
            is WebViewEvent.Hide -> listener?.onHide()
            is WebViewEvent.Show -> listener?.onShow()
            is WebViewEvent.PermissionResult -> {
                // Removing the entry means each id is answered at most once; an unknown or
                // repeated id gives null, and the ?. calls skip grant and deny.
                val request = permissionRequests.remove(event.permissionId)
                try {
                    if (event.granted) {
                        // Granting passes back every resource originally asked for, never a
                        // subset.
                        request?.grant(request.resources)
                    } else {
                        request?.deny()
                    }
                } catch (e: Exception) {
                    HyprMXLog.e("Exception while adjusting permissions: ${e.localizedMessage}")
                } catch (e: Error) {
                    HyprMXLog.e("Error while adjusting permissions: ${e.localizedMessage}")
                }
            }
            is WebViewEvent.Dismiss -> listener?.onDismiss()
            is WebViewEvent.Reload -> listener?.onReload()
            is WebViewEvent.Back -> listener?.onBack()
            is WebViewEvent.Forward -> listener?.onForward()
            is WebViewEvent.ImageCaptured -> {
                val imagePath = event.imagePath
                // An empty or whitespace-only path, such as "  ", answers the chooser with null
                // instead of a Uri.
                if (imagePath.isBlank()) {
                    HyprMXLog.d("Image capture returned with empty path.")
                    fileChooserCallback?.onReceiveValue(null)
                } else {
                    fileChooserCallback?.onReceiveValue(arrayOf(Uri.parse(imagePath)))
                }

                // The callback is cleared after one answer, so a later ImageCaptured with no new
                // chooser does nothing.
                fileChooserCallback = null
            }
            is WebViewEvent.UpdateState -> {
                // Every state field goes to the listener unchanged, in this argument order.
                listener?.updateState(
                    event.canNavigateBack,
                    event.canNavigateForward,
                    event.currentHost,
                    event.currentIndex,
                    event.currentTitle,
                    event.currentUrl,
                    event.history,
                    event.progress,
                    event.isInitializing,
                    event.isMutedByUser,
                    event.isFullscreenAllowed,
                    event.shouldShowBackButton,
                    event.shouldShowForwardButton,
                    event.shouldHideUrlBar
                )
            }
            is WebViewEvent.Unknown -> {
            }
        }
    }
}
