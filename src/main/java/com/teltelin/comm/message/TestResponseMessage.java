/*
 * Carries no data; it only reports the TEST_RESPONSE message type.
 */
package com.teltelin.comm.message;

public final class TestResponseMessage extends Message2 {
    @Override
    public MessageType getType() {
        return MessageType.TEST_RESPONSE;
    }
}
