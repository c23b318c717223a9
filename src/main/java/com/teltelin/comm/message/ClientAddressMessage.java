/*
 * Reads an IPv4 address and port from the stream and stores them through the inherited setters,
 * tagged with a version.
 */
package com.teltelin.comm.message;

import java.io.DataInputStream;
import java.net.InetAddress;

/**
 * A client's public address as the server saw it ('<' request, '^' basic form): IPv4 (4), port
 * (BE16).
 */
public final class ClientAddressMessage extends VersionedMessage2 {

    public ClientAddressMessage(DataInputStream input) {
        // The stream-only form uses version 0.
        this(input, (byte) 0);
    }

    public ClientAddressMessage(DataInputStream input, byte version) {
        try {
            this.version = version;
            byte[] ip = new byte[4];
            // Needs exactly four bytes, or readFully throws EOFException.
            input.readFully(ip);
            setAddress(InetAddress.getByAddress(ip));
            // Reads big-endian, as DataInputStream does, giving a port from 0 to 65535.
            setPort(input.readUnsignedShort());
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public MessageType getType() {
        return MessageType.CLIENT_ADDRESS;
    }
}
