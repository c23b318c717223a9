/*
 * Renames the outcome callbacks of connect: success becomes onServerAvailable and failure becomes
 * onServerUnavailable, and checkConnection stands for connect. The overrides are final, so
 * subclasses implement only the new names.
 */
package com.teltelin.comm;

import android.content.Context;

import com.teltelin.analytics.EventAction;

/**
 * A connection monitor as the account screens name it: available / unavailable.
 */
public abstract class ServerConnectionMonitor extends MiniServerConnectionMonitor {

    public ServerConnectionMonitor(EventAction reason) {
        super(reason);
    }

    public abstract void onServerAvailable();

    public abstract void onServerUnavailable();

    @Override
    public final void onConnected() {
        onServerAvailable();
    }

    @Override
    public final void onConnectionFailed() {
        onServerUnavailable();
    }

    public final void checkConnection(Context context) {
        connect(context);
    }
}
