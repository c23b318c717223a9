package com.teltelin.comm.message;

/**
 * A message handed to the sender from a screen.
 */
public final class MessageEnvelope extends OutgoingMessage {

    public MessageEnvelope(Message2 message) {
        super(message);
    }
}
