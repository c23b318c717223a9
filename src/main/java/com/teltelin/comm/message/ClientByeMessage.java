/*
 * Carries only its CLIENT_BYE type and adds no fields or serialization of its own.
 */
package com.teltelin.comm.message;

public final class ClientByeMessage extends Message2 {
    @Override
    public final MessageType getType() {
        return MessageType.CLIENT_BYE;
    }
}
