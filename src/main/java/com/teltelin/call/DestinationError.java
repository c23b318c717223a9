package com.teltelin.call;

/**
 * Hangup and disconnect reason by its 4-byte wire value.
 */
public enum DestinationError {
    NoError(0),
    SelfHangup(1),
    CallWasRejectedByUser(2),
    stApplicationExit(3),
    hangupAddToCall(4),
    unallowedDestinationNumber(5);

    private final int value;

    private DestinationError(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * An unknown value returns NoError.
     */
    public static DestinationError fromValue(long value) {
        for (DestinationError error : values()) {
            if (error.value == value) {
                return error;
            }
        }
        return NoError;
    }
}
