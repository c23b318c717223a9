package com.ixroto.mobile.api.services.im;

import com.ixroto.mobile.api.utilities.exception.MobileException;

/**
 * This interface represents the instant messaging service. This service is
 * responsible for all the IM.
 */
public interface ImServiceInterface {
    /**
     * Assigns an IM listener to handle IM events like sending succeeded,
     * incoming or send failure.
     *
     * @param imApplicationListener
     *            of type ImApplicationListener to handle IM objects.
     * @throws MobileException
     *             i.e. when the imApplicationListener is null.
     */
    public void setIMApplication(ImApplicationListener imApplicationListener)
            throws MobileException;

    /**
     * Method used to create an outgoing instant message object including the
     * receiver and the message itself.
     *
     * @param toAddressIM
     *            the receiver address.
     * @param message
     *            the body of the IM.
     * @return instant message object to be used in the other API's.
     * @throws MobileException
     *             when it has the wrong parameters type or missing parameters.
     */
    public OutgoingImInterface createOutGoingIM(String toAddressIM, String message)
            throws MobileException;

    /**
     * Method used to create an outgoing instant message object.
     *
     * @param fromAddressIM
     *            the sender address.
     * @param toAddressIM
     *            the receiver address.
     * @param charSet
     *            the character set of the message to be sent, or null.
     * @param clientType
     *            the client type of the message to be sent, or null.
     * @return instant message object to be used in the other API's.
     * @throws MobileException
     *             when it has the wrong parameters type or missing parameters.
     */
    public OutgoingImInterface createOutGoingIM(String fromAddressIM,
                                                       String toAddressIM, String charSet, String clientType)
            throws MobileException;
}
