package com.ixroto.kandy.core.services.registration.cb;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.core.services.registration.model.KandyConnectData;

/**
 * On success this receives a KandyConnectData in which the domain, user, Spidr and WebSocket parts
 * may each be null.
 */
public abstract class ConnectCoreResponseListener extends KandyBaseResponseListener {

    /**
     * Request Success data.
     * @param data  the data that associated with the response.
     */
    public abstract void onRequestSuccess(KandyConnectData data);
}
