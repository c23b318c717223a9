package com.teltelin.util;

/**
 * String helpers for the wire formats.
 */
public final class StringUtils {

    /**
     * Keeps the printable ASCII characters of a name, so that its character count is its encoded
     * byte count, as the chat frame layout needs.
     */
    public static String convertName(String name) {
        StringBuilder out = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c >= 0x20 && c < 0x7F) {
                out.append(c);
            }
        }
        return out.toString();
    }
}
