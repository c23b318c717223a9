package com.ixroto.mobile.api.services.im;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Interface to notify about IM events in the application life cycle.
 * 
 *
 */
public interface ImApplicationListener {
	/**
	 * Method called when an IM is received.
	 * 
	 * @param incomingIM
	 *            the incoming IM object.
	 */
	public abstract void incomingIM(IncomingImInterface incomingIM);

	/**
	 * Method called when an IM has been sent successfully.
	 * 
	 * @param outGoingIM
	 *            the outgoing IM object.
	 */
	public abstract void sendSucceeded(OutgoingImInterface outGoingIM);

	/**
	 * Method called when sending a message has failed for some reason.
	 * 
	 * @param outGoingIM
	 *            the sent IM.
	 * @param mobileError
	 *            the reason why sending the message has failed.
	 */
	public abstract void sendFailure(OutgoingImInterface outGoingIM,
			MobileError mobileError);
}
