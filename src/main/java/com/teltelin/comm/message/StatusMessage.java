package com.teltelin.comm.message;

/**
 * The server's answer to the login message: 's', LE32 ServerStatus.
 */
public final class StatusMessage extends Message2 {
    private final ServerStatus status;

    public StatusMessage(byte[] data) {
        status = ServerStatus.fromInt(parseInt(data, 1, 4));
    }

    public ServerStatus getStatus() {
        return status;
    }

    @Override
    public MessageType getType() {
        return MessageType.STATUS;
    }
}
