package com.teltelin.video;

/**
 * Package-private, so only classes in com.teltelin.video can use these states.
 */
enum AdaptationState {
    INITIALIZED, INCREASED, AFTER_DECREASE1, AFTER_DECREASE2, LOCKED;
}
