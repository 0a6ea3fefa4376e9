package events;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.json.JSONObject;

/**
 * An interface to send offer events for js_engines
 */
public interface OfferController {
    /**
     * Sends a custom event to the js_engine to be tracked
     *
     * @param eventJSONString the string that contains the custom event to be tracked
     */
    Object sendCustomEvent(String eventJSONString, Continuation<? super Unit> continuation);

    /**
     * The offer has loaded and is signaling that the presentation can begin
     */
    Object sendPresentingEvent(String offerId, Continuation<? super Unit> continuation);

    /**
     * Called when HTML is loaded into the webview.
     */
    Object sendShouldLoadRequest(String url, Continuation<? super Unit> continuation);

    /**
     * Called when an url is loaded into the webview.
     */
    Object sendWillLoad(String url, Continuation<? super Unit> continuation);

    /**
     * Sends crash info to the js_engine
     */
    Object sendCrashInfo(String errorMessage, Continuation<? super Unit> continuation);

    /**
     * Like every method here, this is a suspend signature. It returns either the value or the
     * coroutine-suspended marker, and in the suspended case the value arrives through
     * continuation.
     */
    Object sendWebsessionStart(String offerId, String url, Continuation<? super Unit> continuation);

    /**
     * eventData is passed as a plain string, unlike sendDebugInfo, which takes a JSONObject. The
     * receiver is responsible for parsing it.
     */
    Object reportOfferEvent(String offerId, String eventName, String eventData, Continuation<? super Unit> continuation);

    /**
     * Sends debug info to the js_engine for logging
     */
    Object sendDebugInfo(String offerId, JSONObject debugInfo, Continuation<? super Unit> continuation);

    /**
     * Sends a request for the next offer
     */
    Object sendOfferRequest(
            String placementName,
            String offerType,
            String userId,
            String params,
            Continuation<? super SdkResult> continuation);
}
