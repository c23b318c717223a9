package com.teltelin.comm.message;

/**
 * Base class for message parsers.
 */
public abstract class ParserBase {

    /**
     * Parses a little-endian integer of the given length, as Message2.parseInt does.
     */
    public static int parseInt(byte[] buffer, int startIndex, int length) {
        return Message2.parseInt(buffer, startIndex, length);
    }
}
