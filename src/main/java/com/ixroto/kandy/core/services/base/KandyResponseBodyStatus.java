/*
 * Names the status values of a response body and their numeric codes; toCode returns the number,
 * for example TOKEN_EXPIRED.toCode() is 10. The codes are grouped as 0–1, 10–19 and 50–55, and
 * this enum has no lookup from code back to constant.
 */
package com.ixroto.kandy.core.services.base;

public enum KandyResponseBodyStatus {

    OK(0),
    INTERNAL_SERVER_ERROR(1),
    TOKEN_EXPIRED(10),
    PERMISSION_DENIED(11),
    USAGE_QUOTA_EXCEEDED(12),
    INSUFFICIENT_FUNDS(13),
    VALIDATION_FAILED(14),
    MISSING_PARAMETER(15),
    INVALID_PARAMETER_VALUE(16),
    BAD_PARAMETER_VALUE(17),
    UNKNOWN_REQUEST(18),
    NO_DATA(19),
    ALREADY_EXISTS(50),
    INVALID_IDENTIFIER(51),
    INVALID_PASSWORD(52),
    DOES_NOT_EXIST(53),
    INVALID_COUNTRY_CODE(54),
    INVALID_CREDENTIALS(55);

    private int code;

    private KandyResponseBodyStatus(int code){
        this.code = code;
    }

    public int toCode(){
        return this.code;
    }
}
