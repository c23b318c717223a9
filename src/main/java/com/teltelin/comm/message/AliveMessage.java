/*
 * Builds the whole alive frame in one array and writes it with a single call. Nulls for caller and
 * extra become empty strings, and a null answer becomes 0xFF.
 */
package com.teltelin.comm.message;

import com.teltelin.logging.Logger;

import java.io.OutputStream;

/**
 * Tells the server the client is up after a push woke it: 'c' 'A', LE16 length, the push action
 * type (1), caller length (1), caller, extra length (LE16), extra, the answer (InviteResponse code,
 * 0xFF for none).
 */
public final class AliveMessage extends Message2 {
    private final int actionType;
    private final String callerId;
    private final String extra;
    private final InviteResponse answer;

    public AliveMessage(int actionType, String callerId, String extra, InviteResponse answer) {
        this.actionType = actionType;
        // Replacing null with "" lets writeTo call getBytes safely and write a zero length.
        this.callerId = callerId == null ? "" : callerId;
        this.extra = extra == null ? "" : extra;
        this.answer = answer;
    }

    @Override
    public MessageType getType() {
        return MessageType.ALIVE_MESSAGE;
    }

    @Override
    public void writeTo(OutputStream out) {
        try {
            byte[] caller = callerId.getBytes("UTF-8");
            byte[] extraBytes = extra.getBytes("UTF-8");
            // This is the body length after the 4-byte header: action 1, caller length 1, caller,
            // extra length 2, extra, answer 1. A 3-byte caller with no extra gives 8, so the frame
            // is 12 bytes.
            int length = 1 + 1 + caller.length + 2 + extraBytes.length + 1;
            byte[] frame = new byte[4 + length];
            frame[0] = 'c';
            frame[1] = 'A';
            writeShort(length, frame, 2);
            frame[4] = (byte) actionType;
            frame[5] = (byte) caller.length;
            System.arraycopy(caller, 0, frame, 6, caller.length);
            // The extra's length sits right after the caller bytes, at 6 + caller.length, and the
            // extra itself follows at 8 + caller.length.
            writeShort(extraBytes.length, frame, 6 + caller.length);
            System.arraycopy(extraBytes, 0, frame, 8 + caller.length, extraBytes.length);
            // The answer always takes the last byte, whatever the string lengths.
            frame[frame.length - 1] = (byte) (answer == null ? 0xFF : answer.getCode());
            Logger.Logger.debug("AliveMessage: action " + actionType + " caller " + callerId);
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
