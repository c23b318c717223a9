package com.teltelin.call;

/**
 * Kind of a call, by the byte the dial and near-end ringing messages carry.
 */
public enum CallType {
    AUDIO(0),
    VIDEO(1),
    GROUP_CALL(2);

    private final byte value;

    private CallType(int value) {
        this.value = (byte) value;
    }

    public final byte getValue() {
        return value;
    }

    /**
     * An unknown value returns null.
     */
    public static CallType fromValue(byte value) {
        for (CallType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
