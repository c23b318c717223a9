package com.ixroto.kandy.core.services.registration.model;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener for the response of a configuration request.
 *
 */
public abstract class KandyConfigurationResponseListener extends KandyBaseResponseListener {

    /**
     * Called when the configuration data was successfully retrieved.
     *
     *@param json The configuration data in String JSON format
     */
    public abstract void onRequestSuccess(String json);

}
