package events;

/**
 * Events passed to ClientEventReporter.reportPresentationEvent. Each constant carries its own code
 * string, which is kept separately from the constant name.
 */
public enum PresentationEvent {
    /**
     * Back button pressed
     */
    BACK_PRESSED("BACK_PRESS"),

    /**
     * The OK button was tapped in the present dialog--client stayed in ad
     */
    PRESENT_DIALOG_OK("PRESENT_DIALOG_OK"),

    /**
     * The OK button was tapped in the error dialog--client stayed in ad
     */
    ERROR_DIALOG_OK("ERROR_DIALOG_OK"),

    /**
     * The OK button was tapped in the cancellation dialog--user decided to stay in the ad
     */
    CANCELLATION_DIALOG_OK("CANCELLATION_DIALOG_OK"),

    /**
     * The NO THANKS button was tapped in the cancellation dialog
     */
    CANCELLATION_NO_DIALOG("CANCELLATION_NO_DIALOG"),

    /**
     * Disregard close
     */
    ABORT("ABORT"),

    /**
     * A native close button was pressed instead of a SDK close button
     */
    NATIVE_CLOSE_BUTTON("NATIVE_CLOSE_BUTTON"),

    /**
     * The presentation completed but the user did not tap the "thank you" button
     */
    COMPLETE_NO_THANK_YOU("COMPLETE_NO_THANK_YOU"),

    /**
     * The mraid close button was pressed
     */
    MRAID_CLOSE("MRAID_CLOSE"),

    /**
     * Closed the presentation because the user is completed with the offer--eg. installed an app,
     * answered a survey, etc.
     */
    CLOSE_AD("CLOSE_AD"),

    /**
     * The application crashed
     */
    CRASHED("CRASHED"),

    /**
     * If the Webview crashes, this event gets sent
     */
    WEBVIEW_CRASHED("WEBVIEW_CRASH"),

    /**
     * If the SDK is reinit'ed while the presentation is showing
     */
    SDK_REINIT_WHILE_SHOWING("SDK_REINIT_WHILE_SHOWING"),

    /**
     * An unknown event has occurred
     */
    UNKNOWN("UNKNOWN"),

    /**
     * VAST video doesn't exist
     */
    VAST_VIDEO_DOES_NOT_EXIST("vastVideoDoesNotExist");


    /**
     * The code string differs from name() for some constants, so the two are not interchangeable.
     * For example, BACK_PRESSED has "BACK_PRESS", WEBVIEW_CRASHED has "WEBVIEW_CRASH" and
     * VAST_VIDEO_DOES_NOT_EXIST has "vastVideoDoesNotExist".
     */
    public final String code;

    PresentationEvent(String code) {
        this.code = code;
    }
}
