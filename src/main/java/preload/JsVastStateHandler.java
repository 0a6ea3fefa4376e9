/*
 * Forwards VAST cache state changes to the JS engine by evaluating a call to
 * HYPRRequestParameterManager.updateVastCacheState.
 */
package preload;

import js.JsEngine;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class JsVastStateHandler implements VastStateHandler {
    public final JsEngine jsEngine;

    public JsVastStateHandler(JsEngine jsEngine) {
        this.jsEngine = jsEngine;
    }

    @Override
    public Object updateVastState(String vastState, Continuation<? super Unit> continuation) {
        // vastState is placed into the script unquoted, so it must already be a JS expression. For
        // example, "1" gives "HYPRRequestParameterManager.updateVastCacheState(1);".
        String script =
                "HYPRRequestParameterManager.updateVastCacheState(" + vastState +
                        ");";
        Object result = jsEngine.evaluateScript(script, continuation);
        // If evaluation suspends, the marker is passed up so the caller resumes later; otherwise
        // the script's result is dropped.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
