package com.teltelin.comm.message;

import com.teltelin.Buddy;
import com.teltelin.MessagePart;

import java.nio.charset.Charset;

/**
 * Base of the address book messages: a part of the address book (messagePart) whose buddies are
 * written into data, each as the subclass lays it out.
 */
public abstract class AddressBookMessageBase extends Message2 {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    protected MessagePart messagePart;
    protected byte[] data;
    protected int dataLength;
    protected int options;
    protected boolean sent;

    /** Writes one buddy at offset and returns the offset after it. */
    public abstract int writeBuddy(byte[] buff, int offset, Buddy buddy);

    protected abstract int writeDetails(byte[] buff, int offset, Buddy buddy);

    protected abstract int writeFieldFlag(byte[] buff, int offset, Buddy buddy, int index);

    /** Appends a buddy to data. */
    public final void addBuddy(Buddy buddy) {
        dataLength = writeBuddy(data, dataLength, buddy);
    }

    public final boolean isSent() {
        return sent;
    }

    /** A string as its byte length (1) and UTF-8 bytes; a null string is written empty. */
    protected final int writeString(byte[] buff, int offset, String value) {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(UTF8);
        buff[offset] = (byte) bytes.length;
        System.arraycopy(bytes, 0, buff, offset + 1, bytes.length);
        return offset + 1 + bytes.length;
    }

    /** The field count (1), then per field its flag, its value and the buddy's details. */
    protected final int writeContactFields(byte[] buff, int offset, Buddy buddy) {
        int idx = offset;
        buff[idx++] = (byte) buddy.getContactFields().size();
        for (int i = 0; i < buddy.getContactFields().size(); i++) {
            idx = writeFieldFlag(buff, idx, buddy, i);
            idx = writeString(buff, idx, buddy.getContactFields().get(i).getValue());
        }
        return writeDetails(buff, idx, buddy);
    }
}
