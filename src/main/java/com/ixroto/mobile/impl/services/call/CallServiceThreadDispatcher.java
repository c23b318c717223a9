package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * Singleton thread dispatcher used by the call services.
 */
public class CallServiceThreadDispatcher extends ThreadDispatcher {


    private static CallServiceThreadDispatcher instance;

    static {
        // Created eagerly when the class loads, so getInstance() never returns null.
        instance = new CallServiceThreadDispatcher();
    }

    private CallServiceThreadDispatcher() {}

    public static CallServiceThreadDispatcher getInstance() {
        return instance;
    }

    /**
     * Dispatches the callback to the application unless the call has already ended.
     */
    public synchronized void dispatchCallback(Runnable runnable, CallInterface call) {

        // Callbacks for a call already in ENDED state are dropped. call and its state must be
        // non-null.
        if (call.getCallState().getType() != CallState.Type.ENDED) {
            threadManager.dispatchToApp(runnable);
        }

    }


}
