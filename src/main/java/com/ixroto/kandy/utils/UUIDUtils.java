package com.ixroto.kandy.utils;

import java.util.UUID;

/**
 * Creates and reads the UUIDs that identify events, messages and content.
 */
public class UUIDUtils {

    public static UUID generate() {
        return UUID.randomUUID();
    }

    /**
     * @throws IllegalArgumentException if the text is not a UUID
     */
    public static UUID fromString(String uuid) {
        return UUID.fromString(uuid);
    }
}
