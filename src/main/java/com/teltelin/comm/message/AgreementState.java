/*
 * Maps four agreement states to the numeric codes 0 to 3 and turns a received byte back into a
 * state, returning EUnknownState for any byte that matches none of them.
 */
package com.teltelin.comm.message;

public enum AgreementState {
    EUnknownState(0),
    EAgreedState(1),
    ERefusedState(2),
    EPendingState(3);

    private int mCode;

    private AgreementState(int i_Code) {
        mCode = i_Code;
    }

    public static AgreementState fromCode(byte Code) {
        AgreementState retCode = EUnknownState;
        for (AgreementState code : values()) {
            if ((byte) code.mCode == Code) {
                retCode = code;
                break;
            }
        }
        return retCode;
    }

}
