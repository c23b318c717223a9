package com.teltelin;

/**
 * The action a contact's shortcut starts, by the value the shortcut intent carries
 * ("widget_action_detail").
 */
public enum CallType {
    TELTELIN_CHAT(0),
    TELTELIN_OUT_CALL(1),
    GSM_VOICE_CALL(2);

    private final int value;

    private CallType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * An unknown value returns null.
     */
    public static CallType fromValue(int value) {
        for (CallType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
