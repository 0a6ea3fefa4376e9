package events;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * An interface to send client events to the js_engine
 */
public interface ClientEventReporter {
    /**
     * Sends a custom event to the js_engine to be tracked
     */
    Object sendCustomEvent(String eventJSONString, Continuation<? super Unit> continuation);

    /**
     * Send a presentation event to the js_engine to be tracked
     */
    Object reportPresentationEvent(PresentationEvent presentationEvent, Continuation<? super Unit> continuation);

    /**
     * Send an offer status event to the js_engine to be tracked
     */
    Object reportOfferStatus(OfferStatus offerStatus, Continuation<? super Unit> continuation);
}
