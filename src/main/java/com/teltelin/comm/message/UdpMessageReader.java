/*
 * Turns incoming UDP packets into messages, one call per message: each pass reads the packet size
 * and the first byte of the next packet, then hands the rest to the reader or factory for that
 * opcode. Packets with an unknown opcode or a MessageParseException are logged and skipped, and
 * the loop moves to the next packet until one yields a message. The '$' opcode ends the read by
 * throwing InterruptedException, which the outer catch rethrows unchanged to the caller.
 */
package com.teltelin.comm.message;

import com.teltelin.comm.UdpConnection;
import com.teltelin.logging.Logger;

import java.io.DataInputStream;

public final class UdpMessageReader implements MessageSource {
    private UdpConnection socket;

    public UdpMessageReader(UdpConnection socket) {
        this.socket = socket;
    }

    @Override
    public final Message2 readMessage() {
        try {
            Message2 msg = null;
            // A reader that returns null also keeps the loop going, so the method returns only
            // with a non-null message or by an exception.
            while (msg == null) {
                try {

                    int packetSize = socket.getPacketSize();
                    DataInputStream dis = new DataInputStream(socket.getInputStream());

                    byte command = (byte) dis.read();
                    switch (command) {
                        case 'A':
                            msg = ResponseMessageFactory.createResponse(dis);
                            break;

                        case '<':
                            msg = ResponseMessageFactory.createRequest(dis);
                            break;

                        case 'E':
                            EMessageReader eMsgReader = new EMessageReader(socket);
                            // The E and P readers size their data from the packet size: a 12-byte
                            // 'P' packet gives 10 data bytes.
                            eMsgReader.setVersion(packetSize);
                            msg = eMsgReader.readMessage(dis);
                            break;

                        case 'v':
                            msg = VMessageReader.readVMessage(dis);
                            break;

                        case 'P':
                            PMessageReader pReader = new PMessageReader();
                            pReader.setVersion(packetSize);
                            msg = pReader.readMessage(dis);
                            // Addressed messages get the sender's address and port from the
                            // socket's remote endpoint.
                            if (msg instanceof AddressedMessage) {
                                ((AddressedMessage) msg).setAddress(socket.getRemoteEndpoint().getAddress());
                                ((AddressedMessage) msg).setPort(socket.getRemoteEndpoint().getPort());
                            }
                            break;

                        case '$':
                            Logger.warn("UDPMessageReader:" + "receive received internal disconnect opcode.");
                            throw new InterruptedException("Received disconnect opcode.");

                        case 'b':
                            msg = MessageFactory.readLegacyMessage(dis);
                            break;

                        case '^':
                            msg = MessageFactory.readBasicMessage(dis);
                            break;

                        default:
                            Logger.error("UdpMessageReader: Received unrecognized opcode: " + (char) command);
                            break;
                    }
                    dis.close();
                }
                catch (MessageParseException e) {
                    String errorMsg = "UdpMessageReader: parsing exception: " + e.toString();
                    Logger.error(errorMsg);
                    e.printStackTrace();
                }
            }
            return msg;
        } catch (Throwable localThrowable) {
            throw rethrow(localThrowable);
        }
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
