package com.ixroto.kandy.api.services.common;

/**
 * Common response listener
 */
public abstract class KandyBaseResponseListener {

    /**
     * This method is called when general request failure occurs
     *
     * @param errCode Request's error code
     * @param errMsg  Request's error message
     */
    abstract public void onRequestFailed(int errCode, String errMsg);

}
