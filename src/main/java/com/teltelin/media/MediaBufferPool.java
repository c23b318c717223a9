package com.teltelin.media;

/**
 * Buffers for received video frames: small ones for frames of up to 1200 bytes, large ones for up
 * to 7000 bytes. Frames keep their buffer, so each call hands out a new one.
 */
public final class MediaBufferPool {
    public static final int SMALL_BUFFER_SIZE = 1200;
    public static final int LARGE_BUFFER_SIZE = 7000;

    private MediaBufferPool() {
    }

    public static byte[] getSmallBuffer() {
        return new byte[SMALL_BUFFER_SIZE];
    }

    public static byte[] getLargeBuffer() {
        return new byte[LARGE_BUFFER_SIZE];
    }
}
