package com.teltelin.comm.message;

/**
 * An listener of protocol messages.
 */
public interface MessageListener {

    /**
     * Triggered when a protocol message is retrieved.
     * 
     * @param message
     *                the message
     */
    void onMessage(Message2 message);
}
