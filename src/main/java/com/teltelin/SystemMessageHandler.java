/*
 * Shows each SYSTEM message from the connection as a long toast reading "name: text". The
 * constructor registers the observer at once, so the connection manager must already exist, and
 * release() removes it. Handling is synchronized on the handler, so messages are processed one at
 * a time.
 */
package com.teltelin;

import android.app.Activity;
import android.widget.Toast;

import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.MessageType;
import com.teltelin.comm.message.SystemMessage;

public final class SystemMessageHandler {
    private MessageObserver listener;

    public SystemMessageHandler() {
        this.listener = new MessageObserver() {
            @Override
            public final void onMessage(Message2 message) {
                handleMessage(message);
            }
        };
        TeltelinApplication.getInstance().getConnectionManager().getMessageDispatcher().addObserver(MessageType.SYSTEM, listener);
    }

    public final synchronized void release() {
        TeltelinApplication.getInstance().getConnectionManager().getMessageDispatcher().removeObserver(MessageType.SYSTEM, listener);
    }

    private synchronized void handleMessage(Message2 message) {
        // The cast expects every SYSTEM message delivered here to be a SystemMessage.
        SystemMessage systemMessage = (SystemMessage)message;
        showToast(systemMessage.getName() + ": " + systemMessage.getText());
    }

    private synchronized void showToast(final String str) {
        ActivityStartListener presenceManager = TeltelinApplication.getInstance().getPresenceManager();
        // With no presence manager the message is dropped without notice. getDialogInfo returns
        // null, so the notice appears only as a toast.
        if(presenceManager != null) {
            presenceManager.showNotice(new UserNotice() {
                @Override
                public final Toast createToast(Activity activity) {
                    return Toast.makeText(activity, str, Toast.LENGTH_LONG);
                }

                @Override
                public final CustomDialogInfo getDialogInfo() {
                    return null;
                }
            });
        }
    }
}
