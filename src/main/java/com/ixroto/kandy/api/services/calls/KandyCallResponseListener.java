package com.ixroto.kandy.api.services.calls;

/**
 * Result of a single call operation such as mute, hold, transfer or establish. Both outcomes
 * receive the call that the request acted on.
 */
public interface KandyCallResponseListener {
      
    /**
     * This method will be called when the request has been completed successfully.
     * 
     * @param call
     *            - {@link IKandyCall} representing the call impacted by the request.
     */
    void onRequestSucceeded(IKandyCall call);

    /**
     * This method will be called if there is any failure in the request.
     * 
     * @param call
     *            - {@link IKandyCall} representing the call impacted by the request.
     * @param errorCode
     *            - code describing the request failure.
     * @param errorMessage
     *            - String describing the reason for the failure.
     */
    void onRequestFailed(IKandyCall call, int errorCode, String errorMessage);
}
