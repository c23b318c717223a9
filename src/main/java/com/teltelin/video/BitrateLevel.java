/*
 * Buckets a bitrate: 256000 or more is HIGH, 128000 or less is LOW, and anything between is
 * MEDIUM; UNKNOWN is never returned.
 */
package com.teltelin.video;

public enum BitrateLevel {
    UNKNOWN, LOW, MEDIUM, HIGH;

    public static BitrateLevel fromBitrate(final int bitrate) {
        BitrateLevel level = MEDIUM;
        if (bitrate >= 256000) {
            level = HIGH;
        } else if (bitrate <= 128000) {
            level = LOW;
        }
        return level;
    }
}
