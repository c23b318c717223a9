package com.teltelin.comm.message;

import com.teltelin.UserId;
import com.teltelin.contacts.ContactHint;
import com.teltelin.util.ByteDecoder;

import java.util.Vector;

/**
 * Users of the app who have this user in their address book ('#' 'h'), or, as the normal hint
 * ('#' 'o'), the numbers of the uploaded address book that belong to users: count (1), then per
 * hint service (1), id length (1), id, phone length (1), phone.
 */
public final class ReverseHintMessage extends Message2 {
    private final Vector<ContactHint> hints;
    private MessageType type = MessageType.REVERSE_HINT_MESSAGE;

    public ReverseHintMessage(Vector<ContactHint> hints) {
        this.hints = hints;
    }

    public ReverseHintMessage(byte[] payload, MessageType type) {
        this(payload);
        this.type = type;
    }

    public ReverseHintMessage(byte[] payload) {
        hints = new Vector<ContactHint>();
        int index = 1;
        for (int i = 0; i < (payload[0] & 0xFF); i++) {
            UserId userId = new UserId(payload, index);
            index += 2 + (payload[index + 1] & 0xFF);
            int phoneLength = payload[index] & 0xFF;
            hints.add(new ContactHint(userId, ByteDecoder.decode(payload, index + 1, phoneLength).toString()));
            index += 1 + phoneLength;
        }
    }

    public Vector<ContactHint> getHints() {
        return hints;
    }

    @Override
    public MessageType getType() {
        return type;
    }
}
