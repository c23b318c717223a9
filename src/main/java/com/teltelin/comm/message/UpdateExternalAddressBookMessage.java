/*
 * Pushes buddy data to the server: writeTo frames the inherited data buffer behind a '#','o'
 * header, while the writeBuddy, writeDetails and writeFieldFlag overrides lay out one buddy into a
 * byte buffer and return the next free index.
 */
package com.teltelin.comm.message;

import com.teltelin.Buddy;
import com.teltelin.ContactField;
import com.teltelin.MessagePart;

import java.io.OutputStream;

/**
 * Updated buddy. Clients push buddies to server with this message.
 */
public final class UpdateExternalAddressBookMessage extends AddressBookMessageBase {
    private short flags;

    public UpdateExternalAddressBookMessage() {
    }

    public UpdateExternalAddressBookMessage(MessagePart messagePart, byte[] data) {
        super();
        this.messagePart = messagePart;
        // This constructor sets dataLength to 0, so writeTo sends no data bytes until the
        // inherited dataLength is changed.
        this.dataLength = 0;
        this.options = 0;
        this.data = data;
    }

    @Override
    public MessageType getType() {
        return MessageType.UPDATE_EXTERNAL_ADDRESS_BOOK;
    }

    @Override
    public void writeTo(OutputStream output) {
        try {
            output.write('#');
            output.write('o');
            output.write((byte) 2);
            // The length counts the part code, flags and options bytes plus the data: 100 data
            // bytes give 103, written as 0x67, 0x00; only the low 8 bits of flags and options are
            // sent.
            short len = (short) (this.dataLength + 1 + 1 + 1);
            output.write((byte) (len & 0xFF));
            output.write((byte) ((len & 0xFF00) >> 8));
            output.write(messagePart.getCode());
            output.write((byte) (flags & 0xFF));
            output.write((byte) (options & 0xFF));
            output.write(this.data, 0, this.dataLength);

            // sent becomes true only after every write has succeeded.
            this.sent = true;
        } catch (Throwable localThrowable) {
            throw rethrow(localThrowable);
        }
    }

    public final void resetFlags() {
        flags = 0;
    }

    @Override
    public final int writeBuddy(byte[] buff, int offset, Buddy buddy) {
        // The caller sizes buff; a write past its end throws ArrayIndexOutOfBoundsException.
        int idx = writeString(buff, offset, buddy.getName());
        if (buddy.getContactFields().size() == 0) {
            // A buddy with no contact fields gets one zero byte in their place.
            buff[idx++] = 0;
        } else {
            idx = writeContactFields(buff, idx, buddy);
        }
        return idx;
    }

    @Override
    protected final int writeDetails(byte[] buff, int offset, Buddy buddy) {
        int idx = offset;

        if (buddy.hasDetails()) {
            idx = writeString(buff, idx, buddy.getDetails().getValue());
        } else {
            buff[idx++] = 0;
        }

        return idx;
    }

    @Override
    protected final int writeFieldFlag(byte[] buff, int offset, Buddy buddy, int index) {
        int idx = offset;

        ContactField cn = buddy.getContactFields().get(index);

        boolean mainField = cn.isMain();
        // One flag byte per field: 1 for the main field, 0 otherwise.
        buff[idx++] = (byte) (mainField ? 1 : 0);

        return idx;
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
