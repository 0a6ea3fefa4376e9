package preload;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Extended by VastStateHandler. JsVastStateHandler implements it by forwarding the state to the JS
 * engine.
 */
public interface VastStateListener {
    /**
     * Passes a change of the VAST video state on
     */
    Object updateVastState(String vastState, Continuation<? super Unit> continuation);
}
