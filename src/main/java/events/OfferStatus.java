package events;

public enum OfferStatus {
    /**
     * Task completed. The user should get the reward
     */
    COMPLETED("COMPLETED"),

    /**
     * An app offer installation task has finished installing and the user is returning to the app.
     * The user should get the reward. eg. Apps
     */
    PAYOUT_COMPLETE("PAYOUT_COMPLETE"),

    /**
     * The offer was backgrounded
     */
    BACKGROUNDED("BACKGROUNDED"),

    /**
     * The offer is currently in progress
     */
    INPROGRESS("IN_PROGRESS");

    /**
     * The code string is not always equal to name(). INPROGRESS carries "IN_PROGRESS", so read
     * code rather than name().
     */
    public final String code;

    OfferStatus(String code) {
        this.code = code;
    }
}
