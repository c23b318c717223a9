package com.teltelin.call.media;

/**
 * The client's decision on direct media, by its wire value.
 */
public enum DirectDecision {
    NONE(0),
    DIRECT(1);

    private final int value;

    private DirectDecision(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
