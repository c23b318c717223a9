/*
 * Runs a one-shot reconnect for a screen. If the app state is already SESSION_CREATED, connect
 * calls onConnected at once. Otherwise it starts a CONNECT_TIMEOUT timer, listens for app state
 * changes and asks the application to log in with the stored credentials. The first of these
 * events ends the attempt through finish: session created, wrong credentials, no internet, or the
 * timeout. While timer is non-null, an attempt is in progress.
 */
package com.teltelin.comm;

import android.content.Context;

import com.teltelin.AppState;
import com.teltelin.AppStateListener;
import com.teltelin.chat.ChatMessage;
import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;
import com.teltelin.analytics.EventAction;
import com.teltelin.logging.Logger;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Gets the application a session with the app server for a screen's action: at once when the
 * session exists, else after logging in again with the stored credentials, or a failure after
 * CONNECT_TIMEOUT. It can hold the chat messages and service the action sends once connected.
 */
public abstract class MiniServerConnectionMonitor implements AppStateListener {
    /**
     * In milliseconds, so an attempt is given 30 s.
     */
    static final long CONNECT_TIMEOUT = 30000;

    private final EventAction reason;
    private ArrayList<ChatMessage> messages;
    private TServiceId serviceId;
    private Timer timer;

    public MiniServerConnectionMonitor(EventAction reason) {
        this.reason = reason;
    }

    public abstract void onConnected();

    public abstract void onConnectionFailed();

    public void connect(Context context) {
        TeltelinApplication app = TeltelinApplication.getInstance();
        if (app.getAppState() == AppState.SESSION_CREATED) {
            onConnected();
            return;
        }
        synchronized (this) {
            // A second connect while an attempt is running does nothing; the result of the running
            // attempt serves both calls.
            if (timer != null) {
                return;
            }
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    finish(false);
                }
            }, CONNECT_TIMEOUT);
        }
        app.addStateListener(this);
        Logger.Logger.info("MiniServerConnectionMonitor: reconnecting, reason " + reason);
        app.reconnectWithStoredCredentials();
    }

    @Override
    public void onApplicationStateChanged(AppState state) {
        if (state == AppState.SESSION_CREATED) {
            finish(true);
        } else if (state == AppState.LOGIN_FAILED_WRONG_CREDENTIALS || state == AppState.NO_INTERNET_CONNECTION_SAVED_CREDENTIALS) {
            finish(false);
        }
    }

    private void finish(boolean connected) {
        synchronized (this) {
            // Only the first outcome gets past this check, so a timeout that races with a state
            // change cannot report twice.
            if (timer == null) {
                return;
            }
            timer.cancel();
            timer = null;
        }
        // Removing the listener stops later state changes from reaching this monitor; a later
        // connect registers it again.
        TeltelinApplication.getInstance().removeStateListener(this);
        if (connected) {
            onConnected();
        } else {
            onConnectionFailed();
        }
    }

    /**
     * The messages and service id are only stored here for the caller to read back once connected;
     * nothing in this class uses them.
     */
    public void setMessages(ArrayList<ChatMessage> messages) {
        this.messages = messages;
    }

    public ArrayList<ChatMessage> getMessages() {
        return messages;
    }

    public void setServiceId(TServiceId serviceId) {
        this.serviceId = serviceId;
    }

    public TServiceId getServiceId() {
        return serviceId;
    }
}
