package com.teltelin.comm.message;

/**
 * Thrown when received bytes do not form a valid protocol message.
 */
public class MessageParseException extends RuntimeException {

    public MessageParseException(String message) {
        super(message);
    }
}
