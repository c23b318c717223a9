package com.ixroto.kandy.core.services.call.api;

/**
 * Constants for identifying the call audio route.
 *
 */
public enum KandyCallAudioRoute {

    /**
     * Unknown audio route.
     */
    UNKNOWN,

    /**
     * Phone's receiver.
     */
    RECEIVER,

    /**
     * Device speaker.
     */
    SPEAKER,

    /**
     * Bluetooth headset.
     */
    BLUETOOTH,

    /**
     * Headphones.
     */
    HEADPHONE
}
