package com.teltelin.comm.message;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Envelope of a message queued for sending. The wrapped message's listener is told once the
 * message has been written to the connection.
 */
public class OutgoingMessage extends Message2 {
    private final Message2 message;

    public OutgoingMessage(Message2 message) {
        this.message = message;
    }

    public final Message2 getMessage() {
        return message;
    }

    @Override
    public MessageType getType() {
        return message.getType();
    }

    @Override
    public void writeTo(OutputStream stream) throws IOException {
        message.writeTo(stream);
    }

    /**
     * Called by the sender after the message went out.
     */
    public final void onSent() {
        message.notifyListener();
        notifyListener();
    }

    @Override
    public String toString() {
        return message.toString();
    }
}
