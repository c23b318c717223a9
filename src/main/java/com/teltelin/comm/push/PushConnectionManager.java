package com.teltelin.comm.push;

import com.teltelin.TeltelinApplication;
import com.teltelin.comm.ConnectionManager;
import com.teltelin.comm.ConnectivityChecker;
import com.teltelin.comm.message.MessageDispatcher;
import com.teltelin.comm.message.StartMessage;

/**
 * The second connection to the app server that chat frames go through. It logs in the
 * application's user as a push connection, and what it receives goes to the main connection's
 * observers.
 */
public final class PushConnectionManager extends ConnectionManager {

    public PushConnectionManager(ConnectivityChecker checker) {
        super(checker);
    }

    @Override
    protected byte getConnectionKind() {
        return StartMessage.PUSH;
    }

    /** Logs in with the application's stored credentials. */
    public void startPushConnection() {
        TeltelinApplication app = TeltelinApplication.getInstance();
        connect(app.getUsername(), app.getPassword());
    }

    @Override
    public MessageDispatcher getMessageDispatcher() {
        ConnectionManager main = TeltelinApplication.getInstance().getConnectionManager();
        return main != null ? main.getMessageDispatcher() : super.getMessageDispatcher();
    }

    @Override
    public ConnectionManager getPushConnectionManager() {
        return this;
    }
}
