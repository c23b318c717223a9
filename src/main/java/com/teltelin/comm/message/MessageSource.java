package com.teltelin.comm.message;

/**
 * A source of received protocol messages.
 */
public interface MessageSource {

    Message2 readMessage();
}
