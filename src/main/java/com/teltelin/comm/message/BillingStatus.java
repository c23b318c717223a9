/*
 * Lists billing outcomes with the wire codes 0 to 3 that BillingResponse reads.
 */
package com.teltelin.comm.message;

/**
 * The billing system's answer to a custom account login or logout.
 */
public enum BillingStatus {
    OK(0),
    AUTHENTICATION_FAILED(1),
    CREDENTIALS_ALREADY_IN_USE(2),
    SERVER_ERROR(3);

    private final int code;

    BillingStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Linear search over the values; no match gives SERVER_ERROR, so the result is never null.
     */
    public static BillingStatus fromCode(int code) {
        for (BillingStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return SERVER_ERROR;
    }
}
