package com.ixroto.mobile.api.services.im;

/**
 * Interface for all outgoing IM.
 *
 */
public interface OutgoingImInterface extends BaseImInterface {
    /**
     * Method used to dispatch the message to the desired receiver specified in
     * the IMObject attributes.
     *
     */
    public void send();

    /**
     * Method to get the unique id of the instance of the OutGoing IM.
     *
     * @return the unique id
     */
    public String getId();
}
