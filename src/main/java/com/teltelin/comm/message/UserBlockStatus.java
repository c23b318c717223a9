/*
 * BlockUserMessage writes these ordinals, 0 and 1, so reordering changes the wire byte.
 */
package com.teltelin.comm.message;

public enum UserBlockStatus {
    USER_IS_NOT_BLOCKED,
    USER_IS_BLOCKED
}
