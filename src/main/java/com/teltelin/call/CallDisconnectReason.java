package com.teltelin.call;

/**
 * The reduced disconnect reason, by its 2-byte wire value.
 */
public enum CallDisconnectReason {
    ctNone(0),
    ctRemoteHangup(1),
    ctUserOffline(2),
    ctCallInvalid(3),
    ctNoFringoutCredit(4);

    private final int value;

    private CallDisconnectReason(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * An unknown value returns ctNone.
     */
    public static CallDisconnectReason fromValue(long value) {
        for (CallDisconnectReason reason : values()) {
            if (reason.value == value) {
                return reason;
            }
        }
        return ctNone;
    }
}
