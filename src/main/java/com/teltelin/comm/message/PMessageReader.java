/*
 * Parses the body of a UDP packet whose opcode was 'P' into keep-alive, presence,
 * presence-request, no-op or payload messages by a one-byte type. When version exceeds 2, the next
 * version minus 2 bytes become data; otherwise 'r', 'a' and 'p' carry a text size field instead.
 */
package com.teltelin.comm.message;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reader of 'P' messages over UDP
 */
public final class PMessageReader extends VersionedMessage {
    public final Message2 readMessage(DataInputStream input) throws IOException, MessageParseException {

        byte msgType = (byte) input.read();
        byte[] data;
        int payloadSize = 0;
        if (version - 2 > 0) {

            data = new byte[version - 2];
            input.readFully(data);

        } else {

            data = null;
            // After one skipped byte, five bytes hold the size as decimal text that is trimmed and
            // parsed: " 1200" gives 1200, and text that is not a number makes Integer.parseInt
            // throw NumberFormatException.
            if (msgType == 'r' || msgType == 'p' || msgType == 'a') {
                input.readByte();
                byte[] bytePSize = new byte[5];
                input.read(bytePSize);
                String sPayloadSize = new String(bytePSize);
                payloadSize = Integer.parseInt(sPayloadSize.trim());
            }
        }

        Message2 msg = null;

        switch (msgType) {

            case 'k':
                msg = new KeepAliveMessage();
                break;

            case 'L':
                msg = new PresenceMessage(data);
                break;

            case 'P':
                msg = new PresenceRequest();
                break;

            // For 'r', 'a' and 'p', payloadSize is still 0 whenever version exceeded 2, so nothing
            // is skipped or passed on then.
            case 'r':
            case 'a':
                // the payload is skipped
                input.skip(payloadSize);
                msg = new com.teltelin.comm.media.payload.NoopMessage();
                break;
            case 'p':
                msg = new com.teltelin.comm.media.payload.PayloadMessage(input, payloadSize);

                break;
            default:
                throw new MessageParseException("Couldn't recognize P command type - " + (char) msgType);
        }

        return msg;
    }
}
