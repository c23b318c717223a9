package com.ixroto.kandy.api.services.calls;

/**
 * KandyCallTerminationReason holds information regarding the termination reason for a call.
 */
public class KandyCallTerminationReason {
    /**
     * Status code used for a termination whose cause is not known. It pairs with
     * REASON_UNKNOWN_ERROR.
     */
    public static final int UNKNOWN_ERROR = 9951;
    public static final String REASON_UNKNOWN_ERROR = "Unknown error";

    private int mStatusCode; // status code received from the stack
    private String mReason; // termination reason received from the stack

    /**
     * Both fields stay settable after construction, so a reason held by a call can change later.
     */
    public KandyCallTerminationReason(int statusCode, String reason) {
        mStatusCode = statusCode;
        mReason = reason;
    }

    /**
     * Gets the call termination reason.
     */
    public String getReason() {
        return mReason;
    }

    /**
     * Gets the termination status code.
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Sets the termination reason.
     */
    public void setReason(String reason) {
        this.mReason = reason;
    }

    /**
     * Set the call termination status code.
     */
    public void setStatusCode(int statusCode) {
        this.mStatusCode = statusCode;
    }

    @Override
    public String toString() {
        // Gives, for example, "KandyCallTerminationReason [mStatusCode=9951, mReason=Unknown
        // error]".
        StringBuilder builder = new StringBuilder();
        builder.append("KandyCallTerminationReason").
                append(" [").
                append("mStatusCode=").append(mStatusCode).
                append(", ").
                append("mReason=").append(mReason).
                append("]");
        return builder.toString();
    }
}
