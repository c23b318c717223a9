/*
 * Status codes for chat acks and delivery reports, each tied to a numeric wire code that fromInt
 * maps back.
 */
package com.teltelin.comm.message;

import com.teltelin.logging.Logger;

public enum ChatAckStatus {
    OK(0),
    NO_SUCH_USER(1),
    INTERNAL_ERROR(2),
    USER_POLICY_VIOLATION(3),
    BLOCKED_DESTINATION(4),
    SOURCE_REGIN_NOT_ALLOWED(5),
    MESSAGE_SENT_BY_SMS(6),
    USER_LOCATION_BLOCKED(7),
    USER_LOCATION_INSUFFICIENT(8),
    SERVICE_DENIED_DUE_TO_BILLING_ISSUES(9),
    USER_IS_NOT_REGISTERED_TO_BILLING_SYSTEM(10),
    USER_DOES_NOT_HAVE_ENOUGH_CREDIT_TO_PREFORM_THIS_ACTION(11),
    USER_IS_BLOCKED(12),
    SMS_BLOCKED_LOCKALY(13),

    /**
     * Codes jump from 13 to 100, so fromInt matches on the explicit code field rather than the
     * ordinal.
     */
    UNKNOWEN(100),
    NO_GSM_NETWORK(101),
    GENERAL_ERROR_SENDING_OVER_SMS(102);

    private int code;

    private ChatAckStatus(int code) {
        this.code = code;
    }

    /**
     * Linear search over all constants. A code with no match, such as 14 or 99, is logged and
     * mapped to UNKNOWEN rather than throwing.
     */
    public static ChatAckStatus fromInt(int i) {
        for (ChatAckStatus status : values()) {
            if (status.code == i) {
                return status;
            }
        }

        Logger.Logger.warn("ChatMessageDeliveryReport.ChatAckStatues:fromInt unkownId=" + i);
        return UNKNOWEN;
    }
}
