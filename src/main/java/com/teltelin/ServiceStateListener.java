/*
 * Callback that is given the service whose state has changed.
 */
package com.teltelin;

public interface ServiceStateListener {
    void onStateChanged(Service2 service);
}
