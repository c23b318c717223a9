package com.ixroto.kandy.core.services.registration.cb;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.core.services.registration.model.SpidrConfigurationResponse;

/**
 * SpidrConfiguration Response Listener.
 */
public abstract class SpidrConfigurationResponseListener extends KandyBaseResponseListener {

    /**
     * This method will called on Success response.
     * @param response
     */
    public abstract void onRequestSuccess(SpidrConfigurationResponse response);
}
