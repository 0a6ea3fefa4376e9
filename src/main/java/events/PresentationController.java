/*
 * Each method evaluates name.function(argument) in the engine, where name is the JS object's
 * global name given at construction. The single argument is quoted as a JSON string. The method
 * then returns Unit.INSTANCE, so the suspend call completes without suspending, and the engine's
 * result is dropped.
 */
package events;

import js.JsEngine;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.json.JSONObject;

/**
 * Sends custom events, presentation events and offer statuses to the named JS object, by their
 * codes.
 */
public final class PresentationController implements ClientEventReporter {
    public final JsEngine jsEngine;
    public final String distributorID;
    public final String userID;
    public final String offerType;
    public final String name;

    public PresentationController(JsEngine jsEngine, String distributorID, String userID, String offerType, String name) {
        this.jsEngine = jsEngine;
        this.distributorID = distributorID;
        this.userID = userID;
        this.offerType = offerType;
        this.name = name;
    }

    /**
     * Example: with name pc and an offer status whose code is c1, the script is
     * pc.reportOfferStatus("c1");.
     */
    private void call(String function, String argument) {
        jsEngine.evaluate(name + "." + function + "(" + JSONObject.quote(argument) + ");");
    }

    @Override
    public Object sendCustomEvent(String eventJSONString, Continuation<? super Unit> continuation) {
        // The event JSON arrives as a string, not as an object.
        call("sendCustomEvent", eventJSONString);
        return Unit.INSTANCE;
    }

    @Override
    public Object reportPresentationEvent(PresentationEvent presentationEvent, Continuation<? super Unit> continuation) {
        call("reportPresentationEvent", presentationEvent.code);
        return Unit.INSTANCE;
    }

    @Override
    public Object reportOfferStatus(OfferStatus offerStatus, Continuation<? super Unit> continuation) {
        call("reportOfferStatus", offerStatus.code);
        return Unit.INSTANCE;
    }
}
