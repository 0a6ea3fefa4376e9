package webview

import com.hyprmx.android.sdk.annotation.RetainMethodSignature
import js.JsEngine
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Exposed to scripts as [NAME]: each event that the JS side posts for a view model becomes a
 * [WebViewEvent] on [events].
 */
class WebViewEventReceiver(jsEngine: JsEngine) {
    private val flow = MutableSharedFlow<WebViewEvent>(extraBufferCapacity = 256)
    val events: SharedFlow<WebViewEvent> = flow

    init {
        jsEngine.addInterface(this, NAME)
    }

    @RetainMethodSignature
    fun postEvent(identifier: String, json: String) {
        flow.tryEmit(WebViewEventFactory.create(identifier, json))
    }

    companion object {
        const val NAME = "HYPRWebViewEventReceiver"
    }
}
