package com.teltelin.call;

/**
 * Why the local side ends a call.
 */
public enum HangupReason {
    SelfHangup,
    RemoteHangup,
    NetworkError,
    ApplicationExit
}
