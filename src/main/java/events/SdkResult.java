/*
 * Offer-request outcomes form a closed set of subclasses. Failure carries a numeric code and a
 * message, and Empty is a shared singleton with no payload.
 */
package events;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Result of an offer request made through {@link OfferController}.
 */
public abstract class SdkResult {
    /**
     * This overload only forwards to the no-arg constructor; both subclasses call it with null.
     */
    public SdkResult(DefaultConstructorMarker marker) {
        this();
    }

    public SdkResult() {}

    public static final class Failure extends SdkResult {
        public final int code;
        public final String message;

        public Failure(int code, String message) {
            super(null);
            this.code = code;
            this.message = message;
        }
    }

    public static final class Empty extends SdkResult {
        public static final SdkResult.Empty INSTANCE = new SdkResult.Empty();

        public Empty() {
            super(null);
        }
    }
}
