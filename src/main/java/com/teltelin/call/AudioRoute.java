package com.teltelin.call;

/**
 * Where call audio is played.
 */
public enum AudioRoute {
    EARPIECE,
    SPEAKER,
    BLUETOOTH
}
