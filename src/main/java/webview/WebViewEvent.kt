/*
 * Each subclass is one type of message that WebViewEventFactory builds from JSON.
 * EventCollectorImpl compares identifier so that an event reaches only the listener attached for
 * that view model.
 */
package webview

/**
 * An event that the JS side sends to the web view of the view model named by [identifier].
 */
sealed class WebViewEvent(val identifier: String) {
    /**
     * Scripts keep the JSON array's order.
     */
    class LoadScripts(identifier: String, val scripts: List<String>) : WebViewEvent(identifier)
    /**
     * cancel may be null, and WebViewLoader.showAlert then shows no cancel button.
     */
    class ShowAlert(identifier: String, val title: String, val body: String, val cancel: String?, val confirm: String) :
        WebViewEvent(identifier)
    class OpenUrl(identifier: String, val url: String, val webbrowserId: String?) : WebViewEvent(identifier)
    class Hide(identifier: String) : WebViewEvent(identifier)
    class Show(identifier: String) : WebViewEvent(identifier)
    class PermissionResult(identifier: String, val permissionId: Int, val granted: Boolean) : WebViewEvent(identifier)
    class Dismiss(identifier: String) : WebViewEvent(identifier)
    class Reload(identifier: String) : WebViewEvent(identifier)
    class Back(identifier: String) : WebViewEvent(identifier)
    class Forward(identifier: String) : WebViewEvent(identifier)
    class ImageCaptured(identifier: String, val imagePath: String) : WebViewEvent(identifier)
    /**
     * The fields match WebViewListener.updateState in name and order, so a handler can pass them
     * straight on.
     */
    class UpdateState(
        identifier: String,
        val canNavigateBack: Boolean,
        val canNavigateForward: Boolean,
        val currentHost: String?,
        val currentIndex: Int,
        val currentTitle: String?,
        val currentUrl: String?,
        val history: List<String>,
        val progress: Int,
        val isInitializing: Boolean,
        val isMutedByUser: Boolean,
        val isFullscreenAllowed: Boolean,
        val shouldShowBackButton: Boolean,
        val shouldShowForwardButton: Boolean,
        val shouldHideUrlBar: Boolean
    ) : WebViewEvent(identifier)
    /**
     * Also stands for JSON that failed to parse, so even a bad message keeps its identifier.
     */
    class Unknown(identifier: String) : WebViewEvent(identifier)
}
