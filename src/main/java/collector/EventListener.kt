/*
 * Receives one event at a time from an EventCollector.
 */
package collector

interface EventListener<T> {
    fun onEvent(event: T)
}
