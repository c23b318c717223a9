package com.ixroto.mobile.impl.services.call;

/**
 * This is the class for different types of call state for state machine.
 *
 */
public class CallState {

    /**
     * Status code used when none is provided
     */
    public static final int STATUS_CODE_NOT_PROVIDED = 9900;

    /**
     * Local Status codes of call
     */
    public static final int ENDED_BY_LOCAL = 9901;
    /**
     * Local status codes sit just above STATUS_CODE_NOT_PROVIDED (9900), in the range 9901 to
     * 9904.
     */
    public static final int REJECTED_BY_LOCAL = 9902;
    public static final int IGNORED_BY_LOCAL = 9903;
    public static final int RESPONDED_FROM_ANOTHER_DEVICE = 9904;

    /**
     * Reason of call state.
     */

    public static final String REASON_NOT_PROVIDED = "Reason not provided";

    /**
     * Local Reason of call state.
     */
    public static final String REASON_ENDED_BY_LOCAL = "Ended by local user";
    public static final String REASON_REJECTED_BY_LOCAL = "Rejected by local user";
    public static final String REASON_IGNORED_BY_LOCAL = "Ignored by local user";
    public static final String REASON_RESPONDED_FROM_ANOTHER_DEVICE = "Responded from another device";


    /**
     * This enum defines different type of call state for state machine.
     */
    public enum Type {

        INITIAL, SESSION_PROGRESS, IN_CALL, RINGING, ON_HOLD, REMOTELY_HELD,
        ON_DOUBLE_HOLD, JOINING, ENDED, DIALING, ANSWERING, UNKNOWN
    }


    /**
     * Until set, a state reads 9900, UNKNOWN and REASON_NOT_PROVIDED.
     */
    private int statusCode = STATUS_CODE_NOT_PROVIDED;

    private Type type = Type.UNKNOWN;

    private String reason = REASON_NOT_PROVIDED;


    /**
     * The constructor and setters are package-private, so only this package can build or change a
     * state. Outside code can only read it.
     */
    CallState() {
    }

    /**
     * Get reason of call state according to call end event from server.
     *
     * @return response reason.
     */
    public String getReason() {
        return reason;
    }

    /**
     * Get status code of call state according to call end event from server.
     *
     * @return response status code.
     */
    public int getStatusCode() {
        return statusCode;
    }


    /**
     * Get type of call state according to call end event from server.
     *
     * @return call state type.
     */
    public Type getType() {
        return type;
    }


    /**
     * Set reason of call state according to call end event from server.
     *
     * @param reason of call state according to call end event from server.
     */
    void setReason(String reason) {
        // A null reason, or one that is only whitespace such as " \t", is stored as
        // REASON_NOT_PROVIDED, so getReason() never returns null.
        if (reason == null || reason.replaceAll("\\s","").equals("")) {
            this.reason = REASON_NOT_PROVIDED;
        } else {
            this.reason = reason;

        }
    }

    /**
     * Set status code of call state according to call end event from server.
     *
     * @param statusCode according to call end event from server.
     */
    void setStatusCode(int statusCode) {
        // Any int is accepted; there is no range check.
        this.statusCode = statusCode;
    }

    /**
     * Set type of call state according to call end event from server.
     *
     * @param type the type of call state according to call end event from server.
     */
    void setType(Type type) {
        // null is stored as UNKNOWN, so getType() never returns null.
        if (type == null) {
            this.type = Type.UNKNOWN;
        } else {
            this.type = type;
        }
    }

}
