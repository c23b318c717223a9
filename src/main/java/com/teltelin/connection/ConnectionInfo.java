/*
 * Mutable record for one connection attempt: socket address, a buffer window given by offset and
 * length, retry and send counters, the step reached, and timing figures for the login report.
 */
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
     * Both the progress field and errorCode start at SOCKET_NOT_CONNECTED until the connection
     * code updates them.
     */
    public ConnectionStep state = ConnectionStep.SOCKET_NOT_CONNECTED;
    public int step;
    public boolean secure;
    public long startedAt;
    /** Login time report fields: ServerStatus code, server IPv4, times in ms, the last step. */
    public int responseCode;
    /**
     * Sized for the four bytes of an IPv4 address.
     */
    public byte[] ip = new byte[4];
    public int waitForMsTime;
    public int timeToGetMsAddress;
    public int connectToMsTime;
    public ConnectionStep errorCode = ConnectionStep.SOCKET_NOT_CONNECTED;
    public int timeToCalculateServerHello;
}
