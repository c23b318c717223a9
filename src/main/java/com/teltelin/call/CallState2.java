package com.teltelin.call;

/**
 * Whether a call is on hold.
 */
public enum CallState2 {
    ACTIVE,
    HOLD
}
