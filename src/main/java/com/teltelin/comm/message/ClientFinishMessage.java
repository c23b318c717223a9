/*
 * Decodes a server status from a received payload and exposes it as a CLIENT_FINISH message.
 */
package com.teltelin.comm.message;

import com.teltelin.logging.Logger;

public final class ClientFinishMessage extends Message2 {
    private ServerStatus status;

    public ClientFinishMessage(byte[] payload) {
        // Reads four bytes from offset 1028, which needs a payload of at least 1032 bytes;
        // ServerStatus.fromInt maps the number.
        this.status = ServerStatus.fromInt(parseInt(payload, 1028, 4));
        Logger.Logger.debug("ClientFinishMessage:ClientFinishMessage mServerStatus=" + status);
    }

    public final ServerStatus getStatus() {
        return status;
    }

    @Override
    public final MessageType getType() {
        return MessageType.CLIENT_FINISH;
    }
}
