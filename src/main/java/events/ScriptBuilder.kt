package events

import org.json.JSONObject

object ScriptBuilder {
    /** The JS object that holds the web views' view models. */
    const val VIEW_MODEL_CONTROLLER = "HYPRWebViewController"

    /**
     * The script that binds the JS view model [viewModelIdentifier] to the ad [baseAdIdentifier]
     * of [placementName].
     */
    @JvmStatic
    fun build(placementName: String, baseAdIdentifier: String, viewModelIdentifier: String): String =
        "$VIEW_MODEL_CONTROLLER.rebind(${JSONObject.quote(placementName)}, ${JSONObject.quote(baseAdIdentifier)}, " +
            "${JSONObject.quote(viewModelIdentifier)});"
}
