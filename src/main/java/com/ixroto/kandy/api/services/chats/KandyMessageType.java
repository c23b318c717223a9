package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.utils.KandyLog;

/**
 * The list of possible types of messages processed by chat service.
 * 
 */
public enum KandyMessageType {

    /**
     * The invalid message type.
     * 
     */
    INVALID("unknown", -1),

    /**
     * The chat message type.
     * 
     */
    CHAT("chat", 0),

    /**
     * The sms message type
     * 
     */
    SMS("sms", 1),;

    /** Class Tag */
    private static final String TAG = KandyMessageType.class.getSimpleName();

    /**
     * The string representation of a message type.
     * 
     */
    private String mName;

    /**
     * The Integer representation of a message type.
     * 
     */
    private int mValue;

    /**
     * @param name The string value of message type.
     * @param value The integer value of message type.
     */
    private KandyMessageType(String name, int value) {
        // Each constant pairs a wire name with an integer code. Both must stay unique, because
        // fromString and fromInt return the first match.
        this.mName = name;
        this.mValue = value;
    }

    /**
     * @param value The integer representation of a message type.
     * @return {@link KandyMessageType KandyMessageType} enum which represented
     *         by provided
     *         <code>integer</code>.
     */
    public static KandyMessageType fromInt(int value) {
        // Linear scan over the constants. For example fromInt(1) gives SMS, while fromInt(7) is
        // logged and gives INVALID. Callers must check for INVALID, since nothing is thrown.
        for (KandyMessageType messageType : values()) {
            if (messageType.getValue() == value) {
                return messageType;
            }
        }
        // Not reached for -1, which matches INVALID's own code and returns without logging.
        KandyLog.e(TAG, "fromInt:  not found value=" + value);
        return INVALID;
    }

    /**
     * @param name The string representation of an enum.
     * @return {@link KandyMessageType KandyMessageType} enum which represented
     *         by provided
     *         <code>string</code>.
     */
    public static KandyMessageType fromString(String name) {
        // Case-sensitive, so "Chat" gives INVALID. A null name matches nothing and gives INVALID,
        // because equals is called on the constant's non-null name.
        for (KandyMessageType messageType : values()) {
            if (messageType.getName().equals(name)) {
                return messageType;
            }
        }
        KandyLog.e(TAG, "fromString:  not found name=" + name);
        return INVALID;
    }

    public String getName() {
        return mName;
    }

    public int getValue() {
        return mValue;
    }

}
