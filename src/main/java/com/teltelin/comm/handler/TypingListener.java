/*
 * Notified with a user id and whether that user is typing.
 */
package com.teltelin.comm.handler;

import com.teltelin.UserId;

public interface TypingListener {
    void onTypingChanged(UserId userId, boolean isTyping);
}
