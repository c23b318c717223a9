/*
 * Parses the body of a UDP packet whose opcode was 'E', choosing the message from the packet size
 * held in version and from a one-byte type. An 'L' type wraps the trailing bytes in a
 * LegacyAckMessage; a 'P' type ignores them and reports the socket's remote endpoint as an
 * EAddressMessage.
 */
package com.teltelin.comm.message;

import com.teltelin.comm.UdpConnection;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reader of 'E' messages over UDP
 */
public final class EMessageReader extends VersionedMessage {
    UdpConnection socket;

    public EMessageReader(UdpConnection socket) {
        this.socket = socket;
    }

    public final Message2 readMessage(DataInputStream input) throws IOException, MessageParseException {

        Message2 msg;

        // A one-byte packet carries only the opcode, so nothing more is read from the stream.
        if (version == 0x01) {
            msg = new EmptyEMessage();

        } else {

            int msgType = (byte) input.read();
            byte[] data;
            // With version set to the packet size, as UdpMessageReader does, the opcode and type
            // bytes are left out: a 10-byte packet leaves 8 data bytes, and at size 2 data is
            // null.
            if (version - 2 > 0) {
                data = new byte[version - 2];
                input.readFully(data);
            } else {
                data = null;
            }

            switch (msgType) {
                case 'L':
                    msg = new LegacyAckMessage(data);
                    break;

                case 'P':
                    EAddressMessage message = new EAddressMessage();
                    message.setAddress(socket.getRemoteEndpoint().getAddress());
                    message.setPort(socket.getRemoteEndpoint().getPort());
                    msg = message;
                    break;

                default:
                    throw new MessageParseException("Couldn't recognize E command type - " + (char) msgType);
            }
        }
        return msg;
    }
}
