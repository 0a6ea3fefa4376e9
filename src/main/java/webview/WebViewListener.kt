/*
 * WebViewLoader implements each method by acting on itself: showing dialogs, changing visibility,
 * moving through history, running scripts or storing state. onCrash and onDismiss both destroy the
 * view.
 */
package webview

import android.webkit.JsResult

/**
 * What the presenter asks of the web view it presents.
 */
interface WebViewListener {
    fun onCrash()
    fun onPageReady()
    /**
     * jsResult must be ended with confirm or cancel once the dialog closes.
     */
    fun showJsAlert(showCancel: Boolean, message: String, jsResult: JsResult)
    fun openUrl(url: String, webbrowserId: String?)
    fun runScript(script: String)
    fun showAlert(title: String, body: String, cancel: String?, confirm: String)
    fun onHide()
    fun onShow()
    fun onDismiss()
    fun onReload()
    fun onBack()
    fun onForward()
    fun updateState(
        canNavigateBack: Boolean,
        canNavigateForward: Boolean,
        currentHost: String?,
        currentIndex: Int,
        currentTitle: String?,
        currentUrl: String?,
        history: List<String>,
        progress: Int,
        isInitializing: Boolean,
        isMutedByUser: Boolean,
        isFullscreenAllowed: Boolean,
        shouldShowBackButton: Boolean,
        shouldShowForwardButton: Boolean,
        shouldHideUrlBar: Boolean
    )
}
