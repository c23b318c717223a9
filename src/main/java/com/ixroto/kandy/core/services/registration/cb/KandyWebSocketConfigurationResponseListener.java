package com.ixroto.kandy.core.services.registration.cb;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.core.services.registration.model.KandyWebSocketConfigurationData;

/**
 *@brief: WebSocket(push) Configuration Response Listener.
 */
public abstract class KandyWebSocketConfigurationResponseListener extends KandyBaseResponseListener {

    /**
     * Request Success Method
     * @param data the Configuration data.
     */
    public abstract void onRequestSuccess(KandyWebSocketConfigurationData data);
}
