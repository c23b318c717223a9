package com.teltelin.connection;

import java.net.InetSocketAddress;

public final class ConnectionInfo {

    public InetSocketAddress address;
    public boolean closed = false;
    public byte[] buffer;
    public int length;
    public int offset;
    public int retryCount;
    public int port;
    public int sentCount;
    /**
     * Each new connection starts as SOCKET_NOT_CONNECTED until its state is advanced.
     */
    public ConnectionStep state = ConnectionStep.SOCKET_NOT_CONNECTED;
    public int step;
    public boolean secure;
    public long startedAt;
}
