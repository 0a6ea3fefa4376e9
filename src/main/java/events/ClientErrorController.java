/*
 * Collects client error reports and sends each one on by launching a ClientErrorCaptureTask as a
 * coroutine in this controller's scope. Reports come from native callers through reportError and
 * from the JS engine, which reaches this object under the name "HYPRErrorController". The endpoint
 * and sampleRate fields are mutable shared state, and setErrorConfiguration replaces them from the
 * JS side. If that call gets a bad URL, the problem is itself reported through reportError. The
 * constructor registers with the engine, so the engine can call in as soon as construction ends.
 */
package events;

import com.hyprmx.android.sdk.annotation.RetainMethodSignature;
import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.hyprmx.android.sdk.utility.HyprMXProperties;

import js.JsEngine;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

import network.NetworkController;

import parameters.BaseParameters;

import utility.ErrorType;
import utility.UrlUtils;

/**
 * Receives client error messages and forwards them to the api in the "client_error" format
 */
public final class ClientErrorController implements ClientErrorReporter, CoroutineScope {
    /**
     * Changed at runtime by setErrorConfiguration, but only when the new URL passes
     * UrlUtils.isValidWebUrl.
     */
    public String errorReportingEndpoint;
    /**
     * Sample rate for sending errors in the form of "send every nth error".
     */
    public int sampleRate;
    public final BaseParameters queryParams;
    public final NetworkController networkController;
    public final ThreadAssert threadAssert;
    public final CoroutineScope scope;

    public ClientErrorController(
            String errorReportingEndpoint,
            int sampleRate,
            BaseParameters queryParams,
            JsEngine jsEngine,
            NetworkController networkController,
            ThreadAssert threadAssert,
            CoroutineScope scope) {
        this.errorReportingEndpoint = errorReportingEndpoint;
        this.sampleRate = sampleRate;
        this.queryParams = queryParams;
        this.networkController = networkController;
        this.threadAssert = threadAssert;
        // Adds the coroutine name "ClientErrorController" to the given scope. getCoroutineContext
        // returns this combined context, so every launch on this object runs with it.
        this.scope = CoroutineScopeKt.plus(scope, new CoroutineName("ClientErrorController"));
        // Registration happens inside the constructor, so the engine can call
        // sendClientErrorCapture and setErrorConfiguration as soon as construction ends.
        jsEngine.addInterface(this, "HYPRErrorController");
    }

    /**
     * Applies the default endpoint (bit 1) and sample rate (bit 2) as selected by {@code mask}.
     */
    public ClientErrorController(
            String errorReportingEndpoint,
            int sampleRate,
            BaseParameters queryParams,
            JsEngine jsEngine,
            NetworkController networkController,
            ThreadAssert threadAssert,
            CoroutineScope scope,
            int mask) {
        // Mask bit 1 swaps the endpoint for the base URL plus "/client_error_captures", and bit 2
        // swaps the sample rate for 3. For example, mask 3 ignores both passed values, while mask
        // 0 keeps them.
        this((mask & 1) != 0 ? HyprMXProperties.INSTANCE.getBaseUrl() + "/client_error_captures" : errorReportingEndpoint,
                (mask & 2) != 0 ? 3 : sampleRate, queryParams, jsEngine, networkController, threadAssert, scope);
    }

    @Override
    public void reportError(ErrorType hyprMXErrorType, String errorMessage, int severity) {
        // The enum constant's name is the error code the task receives.
        String hyprMXErrorTypeString = hyprMXErrorType.name();
        // The launch returns at once, so reportError does not wait for the report to be sent.
        BuildersKt.launch(this, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new ClientErrorCaptureTask(hyprMXErrorTypeString, errorMessage, severity, this, null));
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return scope.getCoroutineContext();
    }

    /**
     * Called by the JS engine through the registered interface. The source argument is not passed
     * to the task; only errorCode, logMessage and severity are.
     */
    @RetainMethodSignature
    public Object sendClientErrorCapture(
            String source,
            String errorCode,
            String logMessage,
            int severity,
            Continuation<? super Unit> continuation) {
        BuildersKt.launch(this, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new ClientErrorCaptureTask(errorCode, logMessage, severity, this, null));
        // Returns Unit without suspending, so the continuation is never used.
        return Unit.INSTANCE;
    }

    /**
     * Set the new backend url and error rate for error reporting.
     */
    @RetainMethodSignature
    public Object setErrorConfiguration(String url, int sampleRate, Continuation<? super Unit> continuation) {
        // The rate is stored before the URL is checked, so it takes effect even when the URL is
        // rejected.
        this.sampleRate = sampleRate;
        if (UrlUtils.isValidWebUrl(url)) {
            this.errorReportingEndpoint = url;
        } else {
            // A rejected URL leaves the previous endpoint in place and is reported at severity 4
            // through the normal launch path.
            reportError(ErrorType.HYPRErrorInvalidEndpoint, "Invalid Endpoint: " + url, 4);
        }
        return Unit.INSTANCE;
    }
}
