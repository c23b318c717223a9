package com.teltelin.comm.message;

/**
 * The echo of the address a UDP 'E' 'P' packet came from.
 */
public final class EAddressMessage extends AddressedMessage {
    @Override
    public MessageType getType() {
        return MessageType.E_ADDRESS;
    }
}
