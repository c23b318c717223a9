package com.teltelin.messaging;

import com.teltelin.core.DispatchCallback;

/**
 * Base of the messaging managers: holds the callback of the handler that owns the manager.
 */
public abstract class ManagerBase {
    private DispatchCallback callback;

    public final void setCallback(DispatchCallback callback) {
        this.callback = callback;
    }

    public final DispatchCallback getCallback() {
        return callback;
    }
}
