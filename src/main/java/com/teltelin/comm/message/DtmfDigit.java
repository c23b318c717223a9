package com.teltelin.comm.message;

/**
 * A DTMF key ('0'-'9', '*', '#') pressed during a call.
 */
public final class DtmfDigit {
    private final byte key;

    public DtmfDigit(byte key) {
        this.key = key;
    }

    public byte getKey() {
        return key;
    }
}
