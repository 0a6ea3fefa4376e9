package utility;

/**
 * Types of the errors that are reported to the backend.
 */
public enum ErrorType {
    HYPRErrorInvalidEndpoint
}
