/*
 * Maps the reduced disconnect reasons to their wire numbers, 0 through 23 in declaration order,
 * and back. fromValue takes a long so a wider wire field can be passed without a cast.
 */
package com.teltelin.call;

/**
 * The reduced disconnect reason, by its 2-byte wire value.
 */
public enum CallDisconnectReason {
    ctNone(0),
    ctRemoteHangup(1),
    ctUserOffline(2),
    ctCallInvalid(3),
    ctNoFringoutCredit(4),
    ctUserInActiveCall(5),
    ctUnansweredCall(6),
    ctRejectedCall(7),
    ctUserLostConnection(8),
    ctUserBlocked(9),
    ctCallEstablishError(10),
    ctDestinationNotIncluded(11),
    ctNoRoom(12),
    ctOldClient(13),
    ctPremiumDestination(14),
    ctUnallowedSource(15),
    ctUserPolicyViolation(16),
    ctUnknownError(17),
    crrMaxConcurrentCalls(18),
    crrUserServiceBlock(19),
    stCallUserLocationUnknown(20),
    stCallUserNotRegisterInBillingSystem(21),
    stServiceDeniedDueToBillingIssues(22),
    stUnallowedDestinationNumber(23);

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
        // Linear scan of the 24 constants. Example: 8 gives ctUserLostConnection; 99 or -1 gives
        // ctNone, so an unmapped value looks the same as a real 0.
        for (CallDisconnectReason reason : values()) {
            if (reason.value == value) {
                return reason;
            }
        }
        return ctNone;
    }
}
