package com.teltelin.comm.message;

/**
 * The server's checksum of the address book the user shared ('#' 'c'): reserved (1), checksum
 * (BE32), as the client's request lays it out.
 */
public final class AddressBookChecksumMessage extends Message2 {
    private final int checksum;

    public AddressBookChecksumMessage(byte[] payload) {
        checksum = java.nio.ByteBuffer.wrap(payload, 1, 4).getInt();
    }

    public int getChecksum() {
        return checksum;
    }

    @Override
    public MessageType getType() {
        return MessageType.EXTERNAL_ADDRESS_BOOK_CHCKSUM;
    }
}
