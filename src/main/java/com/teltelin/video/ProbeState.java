package com.teltelin.video;

/**
 * Package-private, so only classes in com.teltelin.video can use these states.
 */
enum ProbeState {
    INITIALIZED, WAITING_FOR_BANDWIDTH_STATS, WAITING_FOR_TIMEOUT;
}
