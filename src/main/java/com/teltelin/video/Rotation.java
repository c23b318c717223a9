/*
 * Each constant holds a signed count of quarter turns, -1 to 2, which getDegrees returns as is.
 * fromDegrees scans all constants for that count and falls back to NO_ROTATION, so 2 gives
 * FULL_180 but 90 gives NO_ROTATION.
 */
package com.teltelin.video;

public enum Rotation {
    COUNTER_CLOCKWISE_90(-1), NO_ROTATION(0), CLOCKWISE_90(1), FULL_180(2);

    private int degrees = 0;

    private Rotation(int degrees) {
        this.degrees = degrees;
    }

    public final int getDegrees() {
        return degrees;
    }

    public static Rotation fromDegrees(int degrees) {
        Rotation ret = NO_ROTATION;
        for (Rotation value : Rotation.values()) {
            if (value.degrees == degrees) {
                ret = value;
            }
        }
        return ret;
    }

}
