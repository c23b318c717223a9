package com.teltelin.util;

import java.nio.charset.Charset;

/**
 * Text of the wire formats: strings are UTF-8 bytes.
 */
public final class ByteDecoder {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    public static StringBuilder decode(byte[] buffer, int offset, int length) {
        return new StringBuilder(new String(buffer, offset, length, UTF8));
    }

    public static StringBuilder decodeString(byte[] buffer, int offset, int length) {
        return decode(buffer, offset, length);
    }

    /**
     * The UTF-8 bytes of a text, one char per byte, so that its length is its size on the wire.
     */
    public static String decode(String text) {
        return new String(text.getBytes(UTF8), LATIN1);
    }
}
