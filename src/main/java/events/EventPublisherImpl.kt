/*
 * Builds the call as script text. The identifier and event name become JSON strings, and the
 * parameters become a JSON object literal, or null when there are none.
 */
package events

import js.JsEngine
import org.json.JSONObject

/**
 * Calls the view model controller's dispatchEvent(viewModelIdentifier, eventName, parameters)
 * in the engine.
 */
class EventPublisherImpl(private val jsEngine: JsEngine, override val viewModelIdentifier: String) : EventPublisher {
    /**
     * Example: identifier vm1 and event close with no parameters evaluate
     * HYPRWebViewController.dispatchEvent("vm1", "close", null);.
     */
    override fun dispatchEvent(eventName: String, parameters: Map<String, Any?>?): Any? =
        jsEngine.evaluate(
            "${ScriptBuilder.VIEW_MODEL_CONTROLLER}.dispatchEvent(${JSONObject.quote(viewModelIdentifier)}, " +
                "${JSONObject.quote(eventName)}, ${parameters?.let { JSONObject(it) }});"
        )

    override suspend fun dispatchEventSuspend(eventName: String, parameters: Map<String, Any?>?): Any? =
        dispatchEvent(eventName, parameters)
}
