/*
 * Pairs a placement's WebView loader with its ad info and runs a cancellable hold timer on the
 * supplied scope. Starting the timer replaces any running one, records an absolute expiry and,
 * once the delay ends, reports a timeout to the listener.
 */
package preload

import ad.AdInfo
import android.content.Context
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import webview.WebViewLoader
import kotlin.coroutines.CoroutineContext

/**
 * Responsible defining a class to represent the relationship between an HTML WebView and the AdInfo for that Ad.
 */
class PreloadedWebView(
    applicationContext: Context,
    @JvmField val placementName: String,
    val timeoutMillis: Long,
    val listener: PreloadedWebViewListener,
    @JvmField val mraidWebView: WebViewLoader,
    val scope: CoroutineScope
) : CoroutineScope {
    var adInfo: AdInfo? = null

    @JvmField var pageHoldJob: Job? = null
    /**
     * Stays -1 until a timer starts; then wall-clock millis, e.g. start at 1000 with 500 gives
     * 1500.
     */
    var expiresAt: Long = -1L
    @JvmField var isHolding: Boolean = false

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    fun startPageHoldTimer(timeoutMs: Long) {
        // Cancelling first leaves one live timer, so a restart never fires a stale timeout.
        pageHoldJob?.cancel()
        expiresAt = System.currentTimeMillis() + timeoutMs
        pageHoldJob = launch {
            HyprMXLog.d("Starting Mraid Page Hold Timer for $timeoutMs")
            delay(timeoutMs)
            HyprMXLog.d("Mraid Page Hold Timer timeout.")
            // Skipped when the job is cancelled during the delay, which then throws cancellation.
            listener.onResult(placementName, true)
        }
    }

    interface PreloadedWebViewListener {
        fun onResult(placementId: String, timeOut: Boolean)
    }
}
