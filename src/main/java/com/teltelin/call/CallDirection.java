package com.teltelin.call;

/**
 * Who placed the call.
 */
public enum CallDirection {
    INCOMING,
    OUTGOING
}
