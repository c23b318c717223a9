package com.teltelin.comm.message;

/**
 * Base of the UDP messages read from a packet stream, with the version they came in.
 */
abstract class VersionedMessage2 extends AddressedMessage {
    protected byte version;

    public final byte getVersion() {
        return version;
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
