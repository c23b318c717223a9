/*
 * Writes the direct-media decision as a fixed 9-byte frame: a 5-byte header, then the decision
 * value.
 */
package com.teltelin.comm.message;

import com.teltelin.call.media.DirectDecision;

import java.io.OutputStream;

/**
 * The client's decision on direct media for the ringing call: '*' 'd', version 1, LE16 length,
 * the decision (LE32).
 */
public final class DirectDecisionMessage extends Message2 {
    private final DirectDecision decision;

    public DirectDecisionMessage(DirectDecision decision) {
        this.decision = decision;
    }

    @Override
    public MessageType getType() {
        return MessageType.DIRECT_DECISION;
    }

    @Override
    public void writeTo(OutputStream out) {
        try {
            // 9 = 5 header bytes ('*', 'd', version, two length bytes) plus 4 bytes for the
            // decision.
            byte[] frame = new byte[9];
            frame[0] = '*';
            frame[1] = 'd';
            frame[2] = 1;
            // The body length is always 4, the size of the decision field.
            writeShort(4, frame, 3);
            // The decision's value fills offsets 5 to 8.
            writeLong(decision.getValue(), frame, 5);
            out.write(frame);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
