package com.teltelin.call.media;

import java.net.InetSocketAddress;

/**
 * The path a call's media takes, both ways. Stand-in for the native media transport, which can't be
 * had: it names the path and carries no media.
 */
public final class MediaChannel {
    private final ConnectionType connectionType;
    private final InetSocketAddress remoteEndpoint;

    public MediaChannel(ConnectionType connectionType, InetSocketAddress remoteEndpoint) {
        this.connectionType = connectionType;
        this.remoteEndpoint = remoteEndpoint;
    }

    public final ConnectionType getConnectionType() {
        return connectionType;
    }

    public final InetSocketAddress getRemoteEndpoint() {
        return remoteEndpoint;
    }

    public final String getName() {
        return connectionType + "(" + remoteEndpoint + ")";
    }

    /** The channel sends and receives itself. */
    public final MediaChannel getSender() {
        return this;
    }

    public final MediaChannel getReceiver() {
        return this;
    }
}
