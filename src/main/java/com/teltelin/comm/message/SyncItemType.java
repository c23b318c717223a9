/*
 * Lists five synchronization item kinds with codes 1 to 5, sent as one byte through toByte.
 */
package com.teltelin.comm.message;

public enum SyncItemType {
    SELF_PROFILE(1),
    UNIFICATION(2),
    CUTSTOM_PROFILE(3),
    ACCEPTED_UNIFICATION_HINT(4),
    SELF_LONG_PROFILE(5);

    int code;

    private SyncItemType(int c) {
        code = c;
    }

    public final byte toByte() {
        return (byte) code;
    }
}
