/*
 * Reads a video control packet straight from a stream: a two-byte length, then exactly that many
 * bytes of data.
 */
package com.teltelin.comm.message;

import java.io.DataInputStream;

/**
 * A UDP video control packet ('v' 'p'): LE16 length, control data.
 */
public final class VideoControlMessage extends Message2 {
    private final byte[] data;

    public VideoControlMessage(DataInputStream input) {
        try {
            byte[] size = new byte[2];
            // readFully blocks until both bytes arrive and throws EOFException if the stream ends
            // first. rethrow passes that on unchecked.
            input.readFully(size);
            data = new byte[parseInt(size, 0, 2)];
            input.readFully(data);
        } catch (Throwable t) {
            throw VersionedMessage2.rethrow(t);
        }
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public MessageType getType() {
        return MessageType.VIDEO_CONTROL;
    }
}
