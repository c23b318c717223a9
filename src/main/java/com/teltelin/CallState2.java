/*
 * Call states with numeric codes 1–10, 15 and 19–24. getCode returns the stored int, and fromCode
 * turns a received byte back into a state.
 */
package com.teltelin;

public enum CallState2 {
    DIALING(1),
    FAR_END_RINGING(2),
    NEAR_END_RINGING(3),
    CS_CONVERSATION(4),
    DISCONNECTED(5),
    CS_NEAR_END_RINGING_NEW(6),
    CS_CONVERSATION_NEW(7),
    CS_NEAR_END_RINGING_NEW2(8),
    CS_FAR_END_RINGING2(9),
    CS_CONVERSATION_NEW2(10),
    CS_DISCONNECTED_REASON(15),
    CS_FAR_END_RINGING_FORWARD(19),
    CS_NEAR_END_RINGING_AUTO_ANSWER_MULTIPLE(20),
    CS_NEAR_END_RINGING_GROUP(21),
    CS_CONVERSATION_GROUP(22),
    CS_DISCONNECTED_GROUP(23),
    CS_CONVERSATION_GROUP_2(24);

    int code;

    private CallState2(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

    /**
     * Casts each code to a byte before comparing, and since every code is at most 24 the cast
     * changes none of them. An unmatched byte, such as 11, returns null, so callers must check the
     * result.
     */
    public static CallState2 fromCode(byte code) {
        CallState2[] states = values();
        int count = states.length;

        for(int i = 0; i < count; ++i) {
            CallState2 state = states[i];
            if((byte)state.code == code) {
                return state;
            }
        }

        return null;
    }
}
