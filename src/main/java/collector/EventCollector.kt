package collector

/**
 * Delivers the events meant for one identifier to a listener.
 */
interface EventCollector<T> {
    fun attachEventListener(listener: EventListener<T>, identifier: String)

    /** Stops taking new events. */
    fun release()

    /** Delivers the events already taken. */
    suspend fun drain()
}
