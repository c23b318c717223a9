package com.teltelin.comm;

import com.teltelin.comm.message.Message2;

import java.io.IOException;

/**
 * Sends protocol messages to the app server.
 */
public interface MessageTransport {

    void send(Message2 message) throws IOException;
}
