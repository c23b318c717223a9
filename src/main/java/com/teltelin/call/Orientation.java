package com.teltelin.call;

/**
 * Device orientations, each with the index of its rectangle in a participant's layout.
 */
public enum Orientation {
    PORTRAIT(0),
    LANDSCAPE_RIGHT(1),
    UPSIDE_DOWN(2),
    LANDSCAPE_LEFT(3);

    private final int index;

    private Orientation(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return index;
    }
}
