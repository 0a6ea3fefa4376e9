package events

/**
 * Hands events to the JS view model named by [viewModelIdentifier] and returns its answer.
 */
interface EventPublisher {
    val viewModelIdentifier: String

    fun dispatchEvent(eventName: String, parameters: Map<String, Any?>? = null): Any?

    suspend fun dispatchEventSuspend(eventName: String, parameters: Map<String, Any?>? = null): Any?
}
