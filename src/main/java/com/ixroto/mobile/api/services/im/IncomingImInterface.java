package com.ixroto.mobile.api.services.im;

/**
 * Interface for all incoming IM
 *
 */
public interface IncomingImInterface extends BaseImInterface {
    /**
     * Method used to reply to the incoming IM.
     *
     * @param message
     *            the message to be sent in response.
     */
    public void reply(String message);
}
