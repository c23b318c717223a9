package com.ixroto.kandy.api.services.calls;

/**
 * Enumeration for the orientation of the device for video calls.
 */
public enum KandyVideoCallImageOrientation {
    /** The device is in portrait orientation. */
    PORTRAIT,
    /** The device is in landscape orientation, with the bottom of the device on the right. */
    LANDSCAPE_RIGHT,
    /** The device is in portrait orientation, but upside-down. */
    PORTRAIT_UPSIDEDOWN,
    /** The device is in landscape orientation, with the bottom of the device on the left. */
    LANDSCAPE_LEFT
}
