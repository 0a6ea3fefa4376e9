/*
 * Each send method encodes its arguments, builds one HYPROfferController call through call and
 * evaluates it at once. It then returns Unit.INSTANCE, which tells the Kotlin caller that the
 * suspend function finished without suspending; the continuation is left untouched. Only
 * sendOfferRequest reads the engine's answer, turning it into an SdkResult.
 */
package events;

import com.hyprmx.android.sdk.assert_.ThreadAssert;

import java.util.Map;

import js.JsEngine;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import network.NetworkController;

import org.json.JSONObject;

import parameters.BaseParameters;

/**
 * Calls the function of the same name on the offer controller's JS object, with the arguments as
 * JSON literals.
 */
public final class OfferControllerImpl implements OfferController {
    public static final String JS_OBJECT = "HYPROfferController";

    public final JsEngine jsEngine;
    public final String distributorId;
    public final String userId;
    public final BaseParameters baseParameters;
    public final ClientErrorReporter clientErrorController;
    public final NetworkController networkController;
    public final ThreadAssert threadAssert;

    public OfferControllerImpl(
            JsEngine jsEngine,
            String distributorId,
            String userId,
            BaseParameters baseParameters,
            ClientErrorReporter clientErrorController,
            NetworkController networkController,
            ThreadAssert threadAssert) {
        this.jsEngine = jsEngine;
        this.distributorId = distributorId;
        this.userId = userId;
        this.baseParameters = baseParameters;
        this.clientErrorController = clientErrorController;
        this.networkController = networkController;
        this.threadAssert = threadAssert;
    }

    /**
     * Arguments are pasted in as given, so callers must pass valid JS literals. Example:
     * sendWebsessionStart with quoted o1 and u evaluates
     * HYPROfferController.sendWebsessionStart("o1", "u"); and returns the engine's plain Java
     * result.
     */
    private Object call(String function, String... arguments) {
        return jsEngine.evaluate(JS_OBJECT + "." + function + "(" + String.join(", ", arguments) + ");");
    }

    @Override
    public Object sendCustomEvent(String eventJSONString, Continuation<? super Unit> continuation) {
        // The event JSON is quoted, so the script receives it as a string to parse rather than as
        // an object.
        call("sendCustomEvent", JSONObject.quote(eventJSONString));
        return Unit.INSTANCE;
    }

    @Override
    public Object sendPresentingEvent(String offerId, Continuation<? super Unit> continuation) {
        call("sendPresentingEvent", JSONObject.quote(offerId));
        return Unit.INSTANCE;
    }

    @Override
    public Object sendShouldLoadRequest(String url, Continuation<? super Unit> continuation) {
        call("sendShouldLoadRequest", JSONObject.quote(url));
        return Unit.INSTANCE;
    }

    @Override
    public Object sendWillLoad(String url, Continuation<? super Unit> continuation) {
        call("sendWillLoad", JSONObject.quote(url));
        return Unit.INSTANCE;
    }

    @Override
    public Object sendCrashInfo(String errorMessage, Continuation<? super Unit> continuation) {
        call("sendCrashInfo", JSONObject.quote(errorMessage));
        return Unit.INSTANCE;
    }

    @Override
    public Object sendWebsessionStart(String offerId, String url, Continuation<? super Unit> continuation) {
        call("sendWebsessionStart", JSONObject.quote(offerId), JSONObject.quote(url));
        return Unit.INSTANCE;
    }

    @Override
    public Object reportOfferEvent(String offerId, String eventName, String eventData, Continuation<? super Unit> continuation) {
        // eventData is quoted like the other arguments, so it arrives as text even when it holds
        // JSON.
        call("reportOfferEvent", JSONObject.quote(offerId), JSONObject.quote(eventName), JSONObject.quote(eventData));
        return Unit.INSTANCE;
    }

    @Override
    public Object sendDebugInfo(String offerId, JSONObject debugInfo, Continuation<? super Unit> continuation) {
        // debugInfo is the one argument left unquoted. A JSONObject's text is already an object
        // literal, and String.valueOf turns a null object into the literal null.
        call("sendDebugInfo", JSONObject.quote(offerId), String.valueOf(debugInfo));
        return Unit.INSTANCE;
    }

    /**
     * The JS answer reports a failure as an object with a code and a message.
     */
    @Override
    public Object sendOfferRequest(
            String placementName,
            String offerType,
            String userId,
            String params,
            Continuation<? super SdkResult> continuation) {
        // The userId argument is sent here, not the field of the same name.
        Object answer = call("sendOfferRequest", JSONObject.quote(placementName), JSONObject.quote(offerType),
                JSONObject.quote(userId), JSONObject.quote(params));
        // JS numbers come back as Double, hence Number.intValue: an answer {code: 3, message: "x"}
        // becomes Failure(3, "x"). Null, a non-map, or a map without code gives Empty, and a
        // missing message becomes the text null.
        if (answer instanceof Map && ((Map<?, ?>) answer).containsKey("code")) {
            Map<?, ?> failure = (Map<?, ?>) answer;
            return new SdkResult.Failure(((Number) failure.get("code")).intValue(), String.valueOf(failure.get("message")));
        }
        return SdkResult.Empty.INSTANCE;
    }
}
