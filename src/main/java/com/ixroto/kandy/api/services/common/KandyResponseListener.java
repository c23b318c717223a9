package com.ixroto.kandy.api.services.common;

/**
 * A listener that is supplied by the API user to receive completion notifications of
 * asynchronous operations performed by different Kandy service APIs
 */
public abstract class KandyResponseListener extends KandyBaseResponseListener {

    /**
     * This method is called when the operation has been completed successfully.
     */
    public abstract void onRequestSucceded();
}
