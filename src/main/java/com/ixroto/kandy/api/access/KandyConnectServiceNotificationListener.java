/*
 * Callbacks about the server connection: state changes, a rejected user, an expired session, an
 * unsupported SDK, and the websocket connecting, connecting successfully, disconnecting or
 * failing.
 */
package com.ixroto.kandy.api.access;

/**
 * Notifications of the connection to the Kandy servers.
 */
public interface KandyConnectServiceNotificationListener {

    void onConnectionStateChanged(KandyConnectionState state);

    void onInvalidUser(String error);

    void onSessionExpired(String error);

    void onSDKNotSupported(String error);

    void onSocketConnected();

    void onSocketConnecting();

    void onSocketDisconnected();

    void onSocketFailedWithError(String error);
}
