/*
 * Receives ServiceManager's notices: a service being added, the result code of an add or remove,
 * and a state change.
 */
package com.teltelin;

import com.teltelin.comm.message.ServiceUpdateType;

public interface ServiceListener {
    void onServiceAdded(Service2 service);
    void onServiceUpdateResult(Service2 service, ServiceUpdateType type, int code);
    void onServiceStateChanged(Service2 service);
}
