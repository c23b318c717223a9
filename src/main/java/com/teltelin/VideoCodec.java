package com.teltelin;

/**
 * Video codecs by their 4-byte wire code.
 */
public enum VideoCodec {
    VC_FMP4(1);

    private final int code;

    private VideoCodec(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

    /**
     * An unknown code returns null.
     */
    public static VideoCodec fromCode(int code) {
        for (VideoCodec codec : values()) {
            if (codec.code == code) {
                return codec;
            }
        }
        return null;
    }
}
