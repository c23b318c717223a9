package com.teltelin.call.quality;

/**
 * The network quality decided during a call, by the value the quality broadcast carries.
 */
public enum NetworkQualityScore {
    NONE(0),
    GOOD(1),
    MEDIUM(2),
    BAD(3);

    private final int value;

    private NetworkQualityScore(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * An unknown value returns NONE.
     */
    public static NetworkQualityScore fromValue(int value) {
        for (NetworkQualityScore score : values()) {
            if (score.value == value) {
                return score;
            }
        }
        return NONE;
    }
}
