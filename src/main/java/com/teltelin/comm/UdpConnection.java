package com.teltelin.comm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * The UDP socket of a call's media. getPacketSize waits for the next packet; getInputStream and
 * getRemoteEndpoint then give that packet's bytes and sender.
 */
public final class UdpConnection {
    private final DatagramSocket socket;
    private final DatagramPacket packet = new DatagramPacket(new byte[7000], 7000);

    public UdpConnection(DatagramSocket socket) {
        this.socket = socket;
    }

    public int getPacketSize() throws IOException {
        packet.setLength(packet.getData().length);
        socket.receive(packet);
        return packet.getLength();
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(packet.getData(), packet.getOffset(), packet.getLength());
    }

    public InetSocketAddress getRemoteEndpoint() {
        return (InetSocketAddress) packet.getSocketAddress();
    }
}
