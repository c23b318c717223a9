package com.teltelin.comm.message;

/**
 * A received fragment of a video frame: the frame getters plus the fragment's flags (older
 * frames) or layer ids (stream frames).
 */
public interface VideoFragment extends VideoFrame {

    default byte getFlagsA() {
        throw new UnsupportedOperationException("This fragment has no flags");
    }

    default byte getFlagsB() {
        throw new UnsupportedOperationException("This fragment has no flags");
    }

    default byte getLayerId() {
        throw new UnsupportedOperationException("This fragment has no layer");
    }

    default byte getSubLayerId() {
        throw new UnsupportedOperationException("This fragment has no layer");
    }
}
