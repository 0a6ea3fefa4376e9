/*
 * Keeps one preloaded MRAID web view per placement name. preloadMraidWebView creates the view
 * through the factory, stores it, attaches a PageReadyAction, loads the ad markup and starts the
 * hold timer. The manager is each view's listener, and onResult cancels the hold job, destroys the
 * view when asked and drops the map entry. Coroutine work runs in the scope it was given.
 */
package preload;

import ad.AdInfo;

import android.content.Context;

import com.hyprmx.android.sdk.utility.HyprMXLog;

import events.ClientErrorReporter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

public final class PreloadedWebViewManager implements CoroutineScope, PreloadedWebView.PreloadedWebViewListener {
    public final Context context;
    /**
     * Keyed by placement name. A second preload for the same name replaces the entry, and the
     * earlier view is not destroyed here.
     */
    public final Map<String, PreloadedWebView> mraidWebViews;
    public final ClientErrorReporter clientErrorController;
    public final CoroutineScope scope;
    public final WebViewFactory mraidWebViewFactory;

    public PreloadedWebViewManager(
            Context context,
            Map<String, PreloadedWebView> mraidWebViews,
            ClientErrorReporter clientErrorController,
            CoroutineScope scope,
            WebViewFactory mraidWebViewFactory) {
        this.context = context;
        this.mraidWebViews = mraidWebViews;
        this.clientErrorController = clientErrorController;
        this.scope = scope;
        this.mraidWebViewFactory = mraidWebViewFactory;
    }

    /**
     * Applies the default map (bit 2) and factory (bit 16) as selected by {@code mask}.
     */
    public PreloadedWebViewManager(
            Context context,
            Map<String, PreloadedWebView> mraidWebViews,
            ClientErrorReporter clientErrorController,
            CoroutineScope scope,
            WebViewFactory mraidWebViewFactory,
            int mask) {
        // Mask bit 2 substitutes an empty LinkedHashMap, and bit 16 (0x10) substitutes a new
        // PreloadedWebViewFactory. For example, mask 0x12 uses both defaults.
        this(context, (mask & 2) != 0 ? new LinkedHashMap<String, PreloadedWebView>() : mraidWebViews,
                clientErrorController, scope,
                (mask & 0x10) != 0 ? new PreloadedWebViewFactory() : mraidWebViewFactory);
    }

    /**
     * Starts a preloaded MRAID web view for placementName: it loads the ad's markup, and its page
     * is held until timeout.
     */
    public void preloadMraidWebView(String placementName, AdInfo adInfo, long timeout) {
        // The manager passes itself as the listener, so results for this view come back through
        // onResult.
        PreloadedWebView preloadedWebView = mraidWebViewFactory.create(context, placementName, timeout, this, scope);
        preloadedWebView.setAdInfo(adInfo);
        // The entry is stored before loading starts, so a result for this placement can find it.
        mraidWebViews.put(placementName, preloadedWebView);
        // The ready action is attached before loadAd, so it is in place before the page can signal
        // ready.
        preloadedWebView.mraidWebView.setPageReadyAction(new PageReadyAction(preloadedWebView));
        preloadedWebView.mraidWebView.loadAd(adInfo.getMarkup());
        // The timer starts last. onResult cancels it through pageHoldJob.
        preloadedWebView.startPageHoldTimer(timeout);
    }

    @Override
    public void onResult(String placementName, boolean removePreloaded) {
        HyprMXLog.d("removing preloaded MRAID ad from set for " + placementName);
        PreloadedWebView preloadedWebView = mraidWebViews.get(placementName);
        if (preloadedWebView != null) {
            // Cancelling the timer stops it from firing after the result is handled, and clearing
            // the field records that no timer is pending.
            Job pageHoldJob = preloadedWebView.pageHoldJob;
            if (pageHoldJob != null) {
                pageHoldJob.cancel((CancellationException) null);
            }
            preloadedWebView.pageHoldJob = null;
        }
        // The view is destroyed only when removePreloaded is true. Otherwise the view stays alive,
        // though its entry is still removed below.
        if (removePreloaded) {
            PreloadedWebView removedWebView = mraidWebViews.get(placementName);
            if (removedWebView != null) {
                removedWebView.mraidWebView.destroy();
            }
        }
        // The entry is removed in both cases; an unknown placement name changes nothing.
        mraidWebViews.remove(placementName);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return scope.getCoroutineContext();
    }
}
