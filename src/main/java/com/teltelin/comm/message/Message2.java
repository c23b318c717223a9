package com.teltelin.comm.message;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base abstract class for protocol messages.
 */
public abstract class Message2 {

    /** The listener. */
    private MessageListener listener;

    /**
     * Gets the type of the message.
     * 
     * @return the type
     */
    public abstract MessageType getType();

    /**
     * Writes a message to a stream.
     * 
     * @param stream
     *            the outputstream
     */
    public void writeTo(OutputStream stream) throws IOException {
	    throw new UnsupportedOperationException("This message doesn't implement serialization!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
	    return getType().name();
    }

    /**
     * Sets the listener.
     * 
     * @param listener
     *            the new listener
     */
    public final void setListener(MessageListener listener) {
	    this.listener = listener;
    }

    /**
     * Removes the listener.
     * 
     * @param listener
     *            the listener
     */
    public final void removeListener(MessageListener listener) {
	    if (this.listener == listener)
	    {
		this.listener = null;
	    }
    }

    /**
     * Notify listener.
     */
    void notifyListener() {
	    if (this.listener != null) {
	        this.listener.onMessage(this);
	    }
    }

    /**
     * Parses a little-endian integer of the given length from the buffer.
     * 
     * @param buffer
     *            the buffer
     * @param startIndex
     *            the start index
     * @param length
     *            the length
     * 
     * @return the int
     */
    public static int parseInt(byte[] buffer, int startIndex, int length) {
        int maskLSB = 0xFF;
        int parsedInt = 0;

        for (int i = 0; i < length; i++) {
            if (startIndex + i >= buffer.length)
                throw new ArrayIndexOutOfBoundsException(
                        "parseInt failed. Buffer length=" + buffer.length
                                + " StartIndex=" + startIndex + " length="
                                + length);
            int nextInt = (buffer[startIndex + i] << (i * 8)) & maskLSB;
            parsedInt += nextInt;
            maskLSB = maskLSB << 8;
        }
        return parsedInt;
    }

    /**
     * Parses a little-endian value of the given length from the buffer.
     * 
     * @param buffer
     *            the buffer
     * @param startIndex
     *            the start index
     * @param length
     *            the length
     * 
     * @return the long
     */
    public static long parseLong(byte[] buffer, int startIndex, int length) {
        long maskLSB = 0xFFL;

        long parsedInt = 0;

        for (int i = 0; i < length; i++) {
            if (startIndex + i >= buffer.length)
                throw new ArrayIndexOutOfBoundsException(
                        "parseLong failed. Buffer length=" + buffer.length
                                + " StartIndex=" + startIndex + " length="
                                + length);
            long nextInt = (((long) buffer[startIndex + i]) << (i * 8)) & maskLSB;
            parsedInt += nextInt;
            maskLSB = maskLSB << 8;
        }

        return parsedInt;
    }

    /**
     * Write long.
     * 
     * @param value
     *            the value
     * @param buffer
     *            the buffer
     * @param offset
     *            the offset
     */
    public static void writeLong(long value, byte[] buffer, int offset) {
    buffer[offset] = (byte) (0xFF & value);
    buffer[offset + 1] = (byte) ((0xFF00 & value) >> 8);
    buffer[offset + 2] = (byte) ((0xFF0000 & value) >> 16);
    buffer[offset + 3] = (byte) ((0xFF000000 & value) >> 24);
    }

    /**
     * Write float.
     * 
     * @param value
     *            the value
     * @param buffer
     *            the buffer
     * @param offset
     *            the offset
     */
    public static void writeFloat(float value, byte[] buffer, int offset) {
    int intValue = Float.floatToIntBits(value);
    buffer[offset] = (byte) (intValue & 0xFF);
    buffer[offset + 1] = (byte) ((intValue & 0xFF00) >> 8);
    buffer[offset + 2] = (byte) ((intValue & 0xFF0000) >> 16);
    buffer[offset + 3] = (byte) ((intValue & 0xFF000000) >> 24);
    }

    /**
     * Write short.
     * 
     * @param value
     *            the value
     * @param buffer
     *            the buffer
     * @param offset
     *            the offset
     */
    public static void writeShort(int value, byte[] buffer, int offset) {
    buffer[offset] = (byte) (value & 0xFF);
    buffer[offset + 1] = (byte) ((value & 0xFF00) >> 8);
    }
}
