/*
 * Reads a command byte and then everything left in the stream as the command data. It expects the
 * stream to hold only this packet.
 */
package com.teltelin.comm.message;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

/**
 * A UDP command ('A', or 'b' in the legacy form): the command code and the rest of the packet.
 */
public final class CommandMessage extends VersionedMessage2 {
    private final byte command;
    private final byte[] data;

    public CommandMessage(DataInputStream input) {
        this(input, (byte) 0);
    }

    public CommandMessage(DataInputStream input, byte version) {
        try {
            this.version = version;
            // The first byte is the command; an empty stream throws EOFException here.
            command = input.readByte();
            ByteArrayOutputStream rest = new ByteArrayOutputStream();
            int b;
            // read() returns -1 at end of stream, so the loop takes every remaining byte,
            // including any that belong to something else.
            while ((b = input.read()) >= 0) {
                rest.write(b);
            }
            // Data may be empty when the packet is only the command byte.
            data = rest.toByteArray();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public byte getCommand() {
        return command;
    }

    /**
     * Returns the internal array, not a copy.
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public MessageType getType() {
        return MessageType.COMMAND;
    }
}
