/*
 * Callback pair that WatchdogBase invokes on each registered listener, once per ping outcome.
 */
package com.ixroto.kandy.communication.watchdog;

public interface WatchdogListener
{
    void onPingFailed();
    void onPingSuccess();
}
