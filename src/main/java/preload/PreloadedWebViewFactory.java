/*
 * The default WebViewFactory. Each call builds a PreloadedWebView on the given context and passes
 * through the placement, timeout, listener and scope.
 */
package preload;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;

import webview.WebViewLoader;

public final class PreloadedWebViewFactory implements WebViewFactory {
    @Override
    public PreloadedWebView create(
            Context applicationContext,
            String placementName,
            long timeout,
            PreloadedWebView.PreloadedWebViewListener preloadedWebViewListener,
            CoroutineScope scope) {
        // Each web view gets its own new WebViewLoader; no loader is shared between placements.
        return new PreloadedWebView(
                applicationContext, placementName, timeout,
                preloadedWebViewListener,
                new WebViewLoader(applicationContext, null, 0, null, null, 30),
                scope);
    }
}
