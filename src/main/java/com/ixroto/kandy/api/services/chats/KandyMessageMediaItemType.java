package com.ixroto.kandy.api.services.chats;

/**
 * The list of possible type of media item which can be associated with message.
 */
public enum KandyMessageMediaItemType {
    /**
     * Unknown type.
     */
    UNKNOWN,

    /**
     * Text.
     */
    TEXT,

    /**
     * Image.
     */
    IMAGE,

    /**
     * Video.
     */
    VIDEO,

    /**
     * Audio.
     */
    AUDIO,

    /**
     * Location.
     */
    LOCATION,

    /**
     * File.
     */
    FILE,

    /**
     * Contact.
     */
    CONTACT,

    /**
     * Custom.
     */
    CUSTOM,
}
