/*
 * Presence kinds with byte codes 0–2, which getCode narrows from the stored int.
 */
package com.teltelin;

public enum PresenceType {
    EPresenceAvailable(0x0),
    EPresenceTeltelinCall(0x1),
    EPresenceGSMCall(0x2);

    private final int code;

    public final byte getCode() {
        return (byte)this.code;
    }

    private PresenceType(int code) {
        this.code = code;
    }
}
