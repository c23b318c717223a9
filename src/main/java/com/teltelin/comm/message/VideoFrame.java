package com.teltelin.comm.message;

/**
 * A received video frame. The older frames (VideoMediaMessage) and the stream frames
 * (VideoMedia2Message) name the same data differently; each getter maps onto its counterpart,
 * and a field one kind does not carry is unsupported there.
 */
public interface VideoFrame {

    int getFrameSize();

    default byte[] getFrameData() {
        return getData();
    }

    default byte[] getData() {
        return getFrameData();
    }

    default int getSequence() {
        return getSequenceNumber();
    }

    default int getSequenceNumber() {
        return getSequence();
    }

    default int getFrameNumber() {
        throw new UnsupportedOperationException("This frame has no frame number");
    }

    default long getCodec() {
        throw new UnsupportedOperationException("This frame has no codec");
    }

    default int getSubType() {
        throw new UnsupportedOperationException("This frame has no sub type");
    }
}
