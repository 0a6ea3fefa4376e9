/*
 * create parses the text once, switches on its type string and reads that type's fields with the
 * strict getters. A missing or unreadable required field therefore throws, and the catch returns
 * Unknown. Optional text fields go through optText. The identifier is never taken from the JSON;
 * the caller supplies it.
 */
package webview

import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns the JSON that the JS side sends, {"type": ..., and the event's fields}, into a
 * [WebViewEvent]; anything else is [WebViewEvent.Unknown].
 */
object WebViewEventFactory {
    /**
     * Copies a JSON array into a list of strings in index order.
     */
    private fun JSONArray.strings() = List(length()) { getString(it) }

    /**
     * Gives null both for a missing name and for an explicit JSON null: {} and {"cancel": null}
     * both give null for cancel.
     */
    private fun JSONObject.optText(name: String): String? = if (isNull(name)) null else getString(name)

    @JvmStatic
    fun create(identifier: String, json: String): WebViewEvent = try {
        val o = JSONObject(json)
        // A missing type also throws, so it too ends as Unknown; an unlisted type string falls to
        // else.
        when (o.getString("type")) {
            "loadScripts" -> WebViewEvent.LoadScripts(identifier, o.getJSONArray("scripts").strings())
            "showAlert" -> WebViewEvent.ShowAlert(
                identifier, o.getString("title"), o.getString("body"), o.optText("cancel"), o.getString("confirm"))
            "openUrl" -> WebViewEvent.OpenUrl(identifier, o.getString("url"), o.optText("webbrowserId"))
            "hide" -> WebViewEvent.Hide(identifier)
            "show" -> WebViewEvent.Show(identifier)
            "permissionResult" -> WebViewEvent.PermissionResult(identifier, o.getInt("permissionId"), o.getBoolean("granted"))
            "dismiss" -> WebViewEvent.Dismiss(identifier)
            "reload" -> WebViewEvent.Reload(identifier)
            "back" -> WebViewEvent.Back(identifier)
            "forward" -> WebViewEvent.Forward(identifier)
            "imageCaptured" -> WebViewEvent.ImageCaptured(identifier, o.getString("imagePath"))
            "updateState" -> WebViewEvent.UpdateState(
                identifier, o.getBoolean("canNavigateBack"), o.getBoolean("canNavigateForward"), o.optText("currentHost"),
                o.getInt("currentIndex"), o.optText("currentTitle"), o.optText("currentUrl"),
                o.getJSONArray("history").strings(), o.getInt("progress"), o.getBoolean("isInitializing"),
                o.getBoolean("isMutedByUser"), o.getBoolean("isFullscreenAllowed"), o.getBoolean("shouldShowBackButton"),
                o.getBoolean("shouldShowForwardButton"), o.getBoolean("shouldHideUrlBar"))
            else -> WebViewEvent.Unknown(identifier)
        }
    } catch (e: Exception) {
        WebViewEvent.Unknown(identifier)
    }
}
