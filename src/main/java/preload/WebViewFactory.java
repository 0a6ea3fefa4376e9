/*
 * The manager builds its preloaded web views through this interface, so the construction can be
 * replaced. PreloadedWebViewFactory is the default.
 */
package preload;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;

public interface WebViewFactory {
    PreloadedWebView create(
            Context applicationContext,
            String placementName,
            long timeout,
            PreloadedWebView.PreloadedWebViewListener preloadedWebViewListener,
            CoroutineScope scope);
}
