/*
 * Echoes each hint's user back to the server. The entries are buffered first so the header can
 * carry their total size.
 */
package com.teltelin.comm.message;

import com.teltelin.contacts.ContactHint;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Acknowledges the hints of a reverse hint message: '#' 'h', version 1, LE16 length, count (1),
 * then per hint service (1), id length (1), id.
 */
public final class HintAckMessage extends Message2 {
    private final ReverseHintMessage hints;

    public HintAckMessage(ReverseHintMessage hints) {
        this.hints = hints;
    }

    @Override
    public MessageType getType() {
        return MessageType.HINT_ACK_MESSAGE;
    }

    @Override
    public void writeTo(OutputStream out) {
        try {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            // The count is one byte; write(int) keeps the low 8 bits.
            payload.write(hints.getHints().size());
            for (ContactHint hint : hints.getHints()) {
                // Each entry is service (1), id length (1), id: an id "bob" takes 5 bytes.
                byte[] id = hint.getUserId().getId().getBytes("UTF-8");
                payload.write(hint.getUserId().getServiceId().getCode());
                payload.write(id.length);
                payload.write(id);
            }
            // Bytes 3 and 4 are filled by writeShort with the buffered size before anything is
            // written.
            byte[] header = { '#', 'h', 1, 0, 0 };
            writeShort(payload.size(), header, 3);
            out.write(header);
            // The header goes out first, then the buffered entries, so the length precedes the
            // data it counts.
            payload.writeTo(out);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
