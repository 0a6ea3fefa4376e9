/*
 * Runs two coroutines joined by an unbounded channel. One copies the flow's events whose
 * identifier matches into the channel; the other takes them out on the main thread and calls the
 * listener. Call release before drain, because delivery ends only once the closed channel has been
 * emptied, and drain waits for that.
 */
package collector

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import webview.WebViewEvent

/**
 * Takes the events of [flow] that carry the attached identifier and delivers them to the listener
 * on the main thread.
 */
class EventCollectorImpl(private val flow: Flow<WebViewEvent>, private val scope: CoroutineScope) :
    EventCollector<WebViewEvent> {
    private val taken = Channel<WebViewEvent>(Channel.UNLIMITED)
    private var taking: Job? = null
    private var delivering: Job? = null

    override fun attachEventListener(listener: EventListener<WebViewEvent>, identifier: String) {
        // UNDISPATCHED begins collecting in the caller's thread, so collection is already under
        // way before this returns.
        taking = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            flow.collect { if (it.identifier == identifier) taken.send(it) }
        }
        delivering = scope.launch(Dispatchers.Main) {
            for (event in taken) listener.onEvent(event)
        }
    }

    override fun release() {
        taking?.cancel()
        taken.close()
    }

    override suspend fun drain() {
        delivering?.join()
    }
}
