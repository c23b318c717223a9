package com.teltelin.comm.message;

import com.teltelin.comm.message2.DialMessage;

/**
 * The request to dial: the dial message as it goes to the server.
 */
public final class DialRequestMessage extends OutgoingMessage {

    public DialRequestMessage(DialMessage dial) {
        super(dial);
    }
}
