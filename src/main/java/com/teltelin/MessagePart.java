/*
 * Positions of a part within a split message, with codes 0–4.
 */
package com.teltelin;

public enum MessagePart {
    ENA(0x0),
    EFirst(0x1),
    EMiddle(0x2),
    ELast(0x3),
    EFirstAndLast(0x4);

    private final int code;

    /**
     * Indexes values() directly, relying on each code being equal to its position. A byte outside
     * 0–4 throws ArrayIndexOutOfBoundsException.
     */
    public static MessagePart fromCode(byte code) {
        return MessagePart.values()[code];
    }

    public final byte getCode() {
        return (byte)this.code;
    }

    private MessagePart(int code) {
        this.code = code;
    }
}
