package com.teltelin;

import com.teltelin.call.ActiveCall;

/**
 * Told when the application enters or leaves a call, with the call.
 */
public interface AppStateListener2 {
    void isInCallChanged(boolean isInCall, ActiveCall call);
}
