package events;

import utility.ErrorType;

/**
 * This is a functional interface for helping to report errors independently of if there's an
 * instance of {@link ClientErrorController} running or not.
 */
public interface ClientErrorReporter {
    /**
     * Passes errors on to be sent to the backend.
     */
    void reportError(ErrorType hyprMXErrorType, String errorMessage, int severity);
}
