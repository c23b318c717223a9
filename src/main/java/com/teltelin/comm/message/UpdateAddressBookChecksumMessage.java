/*
 * Sends an address book checksum as a '#','c' header, a two-byte body length of 5, a reserved zero
 * byte and the checksum, logging at error level through android.util.Log first.
 */
package com.teltelin.comm.message;

import android.util.Log;

import java.io.OutputStream;
import java.nio.ByteBuffer;

public final class UpdateAddressBookChecksumMessage extends Message2 {

    private int reserved = 0;
    private int checksum;

    public UpdateAddressBookChecksumMessage(int checksum) {
        this.checksum = checksum;
    }

    @Override
    public void writeTo(OutputStream output) {
        try {

            Log.e("Tobin", "UpdateAddressBookChckSumMessage");

            output.write('#');
            output.write('c');
            output.write(0x02);
            output.write(5);
            output.write(0);
            output.write((byte) (reserved & 0xFF));
            // ByteBuffer writes big-endian by default, so 0x01020304 goes out as 01 02 03 04,
            // unlike the little-endian length before it.
            output.write(ByteBuffer.allocate(4).putInt(checksum).array(), 0, 4);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public MessageType getType() {
        return MessageType.UPDATE_EXTERNAL_ADDRESS_BOOK_CHCKSUM;
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
