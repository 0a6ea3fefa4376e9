/*
 * This callback is set on a preloaded MRAID web view. When that view's page reports ready, it logs
 * the placement and sets isHolding on its PreloadedWebView.
 */
package preload;

import com.hyprmx.android.sdk.utility.HyprMXLog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PageReadyAction extends Lambda<Unit> implements Function0<Unit> {
    public final PreloadedWebView preloadedWebView;

    public PageReadyAction(PreloadedWebView preloadedWebView) {
        // Arity 0 matches Function0, since invoke takes no arguments.
        super(0);
        this.preloadedWebView = preloadedWebView;
    }

    @Override
    public Unit invoke() {
        HyprMXLog.d("pageReady called for Preloaded Mraid " + preloadedWebView.placementName);
        preloadedWebView.isHolding = true;
        return Unit.INSTANCE;
    }
}
