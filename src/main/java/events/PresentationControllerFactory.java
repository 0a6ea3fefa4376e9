/*
 * Creates a new PresentationController for the given ids and offer type, with its JS interface
 * name fixed to "HYPRPresentationController".
 */
package events;

import js.JsEngine;

public final class PresentationControllerFactory {
    public static final ClientEventReporter create(
            JsEngine jsEngine,
            String distributorID,
            String userID,
            String offerType) {
        return new PresentationController(jsEngine, distributorID, userID, offerType, "HYPRPresentationController");
    }
}
