/*
 * Represents a whole video frame, built from local data for sending or read from a stream. The
 * reading constructor fills a 9-byte header: sequence from bytes 0-1, codec from the low 3 bits of
 * byte 4 and frame size from bytes 5-8. It then reads the frame into a pooled buffer, or into a
 * grown array above 7000 bytes. writeTo sends 'v','m', the sequence, the low 16 bits of the
 * timestamp, the codec and a little-endian 32-bit size, followed by the frame bytes, with no flag
 * bytes. Errors are rethrown unchecked.
 */
package com.teltelin.comm.message;

import com.teltelin.media.MediaBufferPool;
import com.teltelin.logging.Logger;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class VideoMediaMessage extends Message2 implements VideoFrame {
    /**
     * Static, so all reading constructors share this array; each decodes it at once after filling
     * it.
     */
    protected static byte[] HEADER_BUFFER = new byte[9]; 
    
    protected int sequence;
    protected long codec;
    protected long timestamp;
    protected byte[] frameData;
    protected int frameSize;
    /**
     * Start index into frameData used only by writeTo; 0 for frames read from a stream.
     */
    protected int offset;

    public VideoMediaMessage() {
    }

    public VideoMediaMessage(long codec, byte[] frameData, int offset, int frameSize, int sequence) {
        this.codec = codec;
        this.frameData = frameData;
        this.frameSize = frameSize;
        this.offset = offset;
        this.sequence = sequence;
        this.timestamp = System.currentTimeMillis();
    }

    public VideoMediaMessage(DataInputStream in) {
        try {
            in.readFully(HEADER_BUFFER);
            sequence = parseInt(HEADER_BUFFER, 0, 2);
            // Held as a long but masked to 3 bits, so it is always 0..7.
            codec = (byte) ((HEADER_BUFFER[4]) & (byte) 7);

            frameSize = parseInt(HEADER_BUFFER, 5, 4);
            

            // Pooled buffers hold frames of up to 1200 (small) and 7000 (large) bytes.
            if( frameSize <= 1200 )
            {
                // The pooled array may exceed frameSize; only the first frameSize bytes belong to
                // this frame.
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
                Logger.warn("VideoMediaMessage: frame size(" + frameSize + "B,#" + sequence + ") exceeds pre-allocated data size, allocating new byte array");
                // Also reached for negative sizes, which readFrame rejects with IOException.
                frameData = readFrame(in, frameSize);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final void writeTo( OutputStream out )
    {
        try {
            out.write('v');
            out.write('m');
            out.write((byte) (sequence & 0xff));
            out.write((byte) (((sequence & 0xff00) >> 8) & 0xff));
            // E.g. a timestamp of 0x12345 is sent as 0x45, 0x23; higher bits are dropped.
            out.write((byte) (timestamp & 0xff));
            out.write((byte) (((timestamp & 0xff00) >> 8) & 0xff));
            out.write((byte) (codec & 0x07));

            int size = frameSize;
            // Little-endian; e.g. 1500 = 0x05DC is written as 0xDC, 0x05, 0, 0.
            out.write((byte) (size & 0xff));
            out.write((byte) ((size & 0xff00) >> 8));
            out.write((byte) ((size & 0xff0000) >> 16));
            out.write((byte) ((size & 0xff000000) >> 24));

            // Writes frameSize bytes from offset; frameData must hold offset + frameSize bytes.
            out.write(frameData, offset, frameSize);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public MessageType getType() {
        return MessageType.VIDEO_MEDIA;
    }
    
    @Override
    public final byte[] getFrameData(){
        return frameData;
    }

    @Override
    public final int getFrameSize() {
        return frameSize;
    }

    @Override
    public final long getCodec() {
        return codec;
    }

    @Override
    public final int getSequence() {
        return sequence;
    }

    @Override
    public int getSubType() {
        return 0;
    }

    // Reads a frame of the given size, growing the array as data arrives.
    private static byte[] readFrame(DataInputStream in, int size) throws IOException {
        // Growth starts at min(size, 65536) and doubles when full, capped at size; e.g. 100000
        // grows 65536, 100000.
        if (size < 0) {
            throw new IOException("Invalid frame size " + size);
        }
        byte[] data = new byte[Math.min(size, 65536)];
        int read = 0;
        while (read < size) {
            if (read == data.length) {
                data = Arrays.copyOf(data, (int) Math.min((long) size, (long) data.length * 2));
            }
            // Partial reads are accumulated; end of stream before size bytes throws EOFException.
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
