/*
 * Names three answers to an invite with the numeric codes 0, 1 and 2, read through getCode.
 */
package com.teltelin.comm.message;

public enum InviteResponse {
    REJECT(0x00),
    AUTO_ANSWER(0x01),
    ACCEPT(0x02)

    ;
    private int _code;

    private InviteResponse(int i_code) {
        _code = i_code;
    }

    public final int getCode() {
        return _code;
    }
}
