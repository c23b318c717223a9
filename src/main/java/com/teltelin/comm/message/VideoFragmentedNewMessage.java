/*
 * Stream-reading variant of a video fragment whose 12-byte header adds a sub-type byte. The
 * sequence comes from bytes 0-1, the codec from the low 3 bits of byte 4, the sub type from byte
 * 5, the flags from bytes 6 and 7 and the frame size from bytes 8-11. Frame bytes go into pooled
 * or grown buffers, as in VideoFragmentedMessage. The inherited final writeTo still writes the
 * base 'v','n' layout, which has no sub type.
 */
package com.teltelin.comm.message;

import com.teltelin.media.MediaBufferPool;
import com.teltelin.logging.Logger;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

public final class VideoFragmentedNewMessage extends VideoFragmentedMessage {
    /**
     * Static and shared by all instances; it is decoded right after readFully fills it.
     */
    protected static byte[] HEADER_BUFFER2 = new byte[12];

    protected byte subType;

    public VideoFragmentedNewMessage(final DataInputStream in) {
        try
        {
            in.readFully(HEADER_BUFFER2);
            
            sequence = parseInt(HEADER_BUFFER2, 0, 2);
            codec = (byte) ((HEADER_BUFFER2[4]) & (byte) 7);
            subType = HEADER_BUFFER2[5];
            flagsA = HEADER_BUFFER2[6];
            flagsB = HEADER_BUFFER2[7];

            frameSize = parseInt(HEADER_BUFFER2, 8, 4);

            // Pooled buffers hold frames of up to 1200 (small) and 7000 (large) bytes.
            if( frameSize <= 1200 )
            {
                // The pooled array can be longer than frameSize; readers must honour getFrameSize.
                frameData = MediaBufferPool.getSmallBuffer();
                in.readFully(frameData, 0, frameSize);
            }
            else if( frameSize <= 7000 )
            {
                frameData = MediaBufferPool.getLargeBuffer();
                in.readFully(frameData, 0, frameSize);
            }
            else
            {
                Logger.warn("VideoMediaFragmentedMessage: frame size exceeds pre-allocated data size, allocating new byte array");
                // Frames over 7000 bytes go to a fresh array that grows from at most 64 KiB by
                // doubling as data arrives.
                frameData = readFrame(in, frameSize);
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }


    @Override
    public final int getSubType() {
        // The byte widens with its sign, so sub types above 127 come out negative.
        return subType;
    }

    @Override
    public final MessageType getType() {
            return MessageType.VIDEO_FRAGMENTED_NEW;
    }

    // Reads a frame of the given size, growing the array as data arrives.
    private static byte[] readFrame(DataInputStream in, int size) throws IOException {
        if (size < 0) {
            throw new IOException("Invalid frame size " + size);
        }
        byte[] data = new byte[Math.min(size, 65536)];
        int read = 0;
        while (read < size) {
            if (read == data.length) {
                data = Arrays.copyOf(data, (int) Math.min((long) size, (long) data.length * 2));
            }
            int n = in.read(data, read, data.length - read);
            if (n < 0) {
                throw new EOFException();
            }
            read += n;
        }
        return data;
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
