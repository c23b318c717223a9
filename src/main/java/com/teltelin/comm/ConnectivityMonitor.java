/*
 * Drives the connectivity panel from a ConnectionManager's state. Each state change cancels the
 * pending timer, tells each listener which panel to show, and, for CONNECTED or CONNECTING,
 * schedules one timeout callback. Nothing is reported until start is called. Removing the last
 * listener cancels the timer and turns reporting off until the next start. The state-changing
 * methods are synchronized, so a new state and its timer replace the old ones together.
 */
package com.teltelin.comm;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells connectivity listeners the state of a connection manager, and when the connecting and
 * connected panels have been shown long enough.
 */
public final class ConnectivityMonitor {
    /**
     * Both panel times are in milliseconds: the connecting panel times out after 10 s and the
     * connected panel after 3 s.
     */
    static final long CONNECTING_PANEL_TIME = 10000;
    static final long CONNECTED_PANEL_TIME = 3000;

    private final ConnectionManager manager;
    /**
     * Copy-on-write, so the timer thread can iterate the listeners while others are added or
     * removed; addIfAbsent keeps a single entry per listener.
     */
    private final CopyOnWriteArrayList<ConnectivityListener> listeners = new CopyOnWriteArrayList<ConnectivityListener>();
    private Timer timer;
    private boolean started;

    ConnectivityMonitor(ConnectionManager manager) {
        this.manager = manager;
    }

    public void addListener(ConnectivityListener listener) {
        listeners.addIfAbsent(listener);
    }

    public synchronized void removeListener(ConnectivityListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && timer != null) {
            timer.cancel();
            timer = null;
            started = false;
        }
    }

    /** Starts reporting, beginning with the current state. */
    public synchronized void start() {
        started = true;
        refresh();
    }

    /** Reports the current state again. */
    public void refresh() {
        onStateChanged(manager.getState());
    }

    synchronized void onStateChanged(final ConnectionState state) {
        if (!started) {
            return;
        }
        // Cancelling drops the timeout still pending from the previous state. For example,
        // CONNECTING followed 2 s later by CONNECTED gives only the connected timeout, 3 s after
        // that.
        if (timer != null) {
            timer.cancel();
        }
        // A new daemon timer is made on every call because a cancelled Timer cannot schedule
        // again.
        timer = new Timer(true);
        for (ConnectivityListener listener : listeners) {
            if (state == ConnectionState.CONNECTED) {
                listener.onConnected(true);
            } else if (state == ConnectionState.CONNECTING) {
                listener.onTryingToConnect(true);
            } else {
                // Every other state, including IDLE, NO_INTERNET and LOGGED_OUT, shows no valid
                // connection and schedules no timeout.
                listener.onNoValidConnection();
            }
        }
        if (state == ConnectionState.CONNECTED || state == ConnectionState.CONNECTING) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    for (ConnectivityListener listener : listeners) {
                        if (state == ConnectionState.CONNECTED) {
                            listener.onShowConnectedTimeoutReached();
                        } else {
                            listener.onShowConnectingTimeoutReached();
                        }
                    }
                }
            }, state == ConnectionState.CONNECTED ? CONNECTED_PANEL_TIME : CONNECTING_PANEL_TIME);
        }
    }
}
