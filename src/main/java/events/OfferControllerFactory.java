/*
 * Builds the OfferController that callers use, returning a new OfferControllerImpl on each call.
 * The JS engine, ids, parameters, error reporter, network controller and thread assert are passed
 * straight through to it.
 */
package events;

import com.hyprmx.android.sdk.assert_.ThreadAssert;

import js.JsEngine;

import network.NetworkController;

import parameters.BaseParameters;

public final class OfferControllerFactory {
    public static final OfferController create(
            JsEngine jsEngine,
            String distributorId,
            String userId,
            BaseParameters baseParameters,
            ClientErrorReporter clientErrorController,
            NetworkController networkController,
            ThreadAssert threadAssert) {
        return new OfferControllerImpl(
                jsEngine,
                distributorId,
                userId,
                baseParameters,
                clientErrorController,
                networkController,
                threadAssert);
    }
}
