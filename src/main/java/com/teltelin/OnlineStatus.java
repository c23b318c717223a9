/*
 * Online status values with wire codes 1–8 and 0x14 (20). fromCode maps a received byte back to a
 * status. Two static tables are indexed by the status code: one gives each status a priority, and
 * the other maps codes to presence codes.
 */
package com.teltelin;

public enum OnlineStatus {
    EOnLineStatus(0x1),
    EOffLineStatus(0x2),
    EBusyStatus(0x3),
    ENotRegestredStatus(0x4),
    EAway(0x5),
    EGsmCall(0x6),
    ETeltelinCall(0x7),
    EInvisible(0x8),
    ETeltelinOutHasCredit(0x14);

    /**
     * Indexed by code, so it needs 21 slots to reach ETeltelinOutHasCredit's 0x14. EInvisible is
     * never assigned and keeps the default 0, the same value offline has.
     */
    private static int[] priorities = new int[21];
    private static int[] presenceCodes;
    int code;

    private OnlineStatus(int value) {
        this.code = value;
    }

    static {
        priorities[OnlineStatus.EOnLineStatus.code] = 6;
        priorities[OnlineStatus.EOffLineStatus.code] = 0;
        priorities[OnlineStatus.EBusyStatus.code] = 3;
        priorities[OnlineStatus.ENotRegestredStatus.code] = 0;
        priorities[OnlineStatus.EAway.code] = 2;
        priorities[OnlineStatus.EGsmCall.code] = 5;
        priorities[OnlineStatus.ETeltelinCall.code] = 5;
        priorities[OnlineStatus.ETeltelinOutHasCredit.code] = 4;
        // Sized 8, which covers codes up to 7 only, so EInvisible and ETeltelinOutHasCredit have no
        // presence code.
        presenceCodes = new int[8];
        presenceCodes[OnlineStatus.EOnLineStatus.code] = 0;
        presenceCodes[OnlineStatus.EOffLineStatus.code] = 4;
        presenceCodes[OnlineStatus.EBusyStatus.code] = 3;
        presenceCodes[OnlineStatus.ENotRegestredStatus.code] = 9;
        presenceCodes[OnlineStatus.EAway.code] = 2;
        presenceCodes[OnlineStatus.EGsmCall.code] = 8;
        presenceCodes[OnlineStatus.ETeltelinCall.code] = 8;
    }

    /**
     * Compares the byte form of each code, so a received 20 matches ETeltelinOutHasCredit. An
     * unknown byte gives EOffLineStatus rather than null.
     */
    public static OnlineStatus fromCode(byte code) {
        OnlineStatus[] onlineStatuses = values();
        int count = onlineStatuses.length;

        for(int i = 0; i < count; ++i) {
            OnlineStatus onlineStatus = onlineStatuses[i];
            if(onlineStatus.getCode() == code) {
                return onlineStatus;
            }
        }

        return EOffLineStatus;
    }

    public final byte getCode() {
        // Masking with 255 keeps only the low byte; every declared code is below 256, so the value
        // passes through unchanged.
        return (byte)(this.code & 255);
    }
}
