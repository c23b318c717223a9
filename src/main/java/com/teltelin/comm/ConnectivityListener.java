package com.teltelin.comm;

/**
 * Listener of the connectivity indicator: what the "connecting" / "connected" panel shows.
 */
public interface ConnectivityListener {
    void onNoValidConnection();

    void onTryingToConnect(boolean showPanel);

    void onConnected(boolean showPanel);

    /** The connecting panel has been shown long enough. */
    void onShowConnectingTimeoutReached();

    /** The connected panel has been shown long enough and can go. */
    void onShowConnectedTimeoutReached();
}
