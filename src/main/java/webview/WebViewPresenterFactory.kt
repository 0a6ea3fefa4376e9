package webview

import collector.EventCollectorImpl
import events.EventPublisherImpl
import js.JsEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import lifecycle.LifecycleHandlerImpl
import navigation.UrlFilterImpl

object WebViewPresenterFactory {
    /**
     * Builds the presenter of [webView] for the JS view model [viewModelIdentifier], with the
     * events that [receiver] takes from scripts, and binds the two. Every call builds a new one.
     */
    @JvmStatic
    fun create(
        webView: WebViewLoader,
        jsEngine: JsEngine,
        receiver: WebViewEventReceiver,
        placementName: String,
        baseViewModelIdentifier: String,
        viewModelIdentifier: String
    ): WebViewInterface {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        val presenter = WebViewPresenter(
            webView, placementName, baseViewModelIdentifier, receiver.events, jsEngine, scope,
            EventPublisherImpl(jsEngine, viewModelIdentifier), UrlFilterImpl(), LifecycleHandlerImpl(webView.context),
            EventCollectorImpl(receiver.events, scope)
        )
        webView.presenter = presenter
        return presenter
    }
}
