/*
 * Creates a new JsVastStateHandler for the given JS engine on each call.
 */
package preload;

import js.JsEngine;

public final class JsVastStateHandlerFactory {

    public static final JsVastStateHandler create(JsEngine jsEngine) {
        return new JsVastStateHandler(jsEngine);
    }
}
