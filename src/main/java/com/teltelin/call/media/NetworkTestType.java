package com.teltelin.call.media;

/**
 * When a network test runs.
 */
public enum NetworkTestType {
    IN_CALL_NETWORK_TEST
}
