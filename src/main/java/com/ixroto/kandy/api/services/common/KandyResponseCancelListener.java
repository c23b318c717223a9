package com.ixroto.kandy.api.services.common;

/**
 * A listener that is supplied by the API user to receive completion notifications of cancelable
 * operations
 */
public abstract class KandyResponseCancelListener extends KandyBaseResponseListener {

    /**
     * This method is called when the operation has been cancelled properly
     */
    public abstract void onCancelSucceded();

}
