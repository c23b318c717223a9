package com.ixroto.mobile.api.services.im;

/**
 * Parent interface for all incoming/outgoing IM
 *
 */
public interface BaseImInterface {
	/**
	 * Method gets the message dispatched by the user.
	 * 
	 * @return a string holding the content of the message.
	 */
	public String getMessage();

	/**
	 * Method used to set the message to the send queue before it is sent.
	 * 
	 * @param text
	 *            to be dispatched to the user, string.
	 */
	public void setMessage(String text);

	/**
	 * Method gets the 'from' field in the IM object, i.e. the sender field with
	 * the included IM service name.
	 * 
	 * @return the sender address string including the IM service name.
	 */
	public String getFromAddress();

	/**
	 * Method sets the 'from' field in the IM object prior to dispatching the
	 * message to the user.
	 * 
	 * @param fromAddress
	 *            the sender address to alter for each instance of the IMObject,
	 *            string.
	 */
	public void setFromAddress(String fromAddress);

	/**
	 * Method sets the 'to' field in the IM object prior to dispatching the
	 * message to the user.
	 * 
	 * @param toAddress
	 *            the receiver address to alter for each instance of the
	 *            IMObject, string.
	 */
	public void setToAddress(String toAddress);

	/**
	 * Method gets the 'to' field in the IM object.
	 * 
	 * @return the receiver address including the IM service name.
	 */
	public String getToAddress();

	/**
	 * Method gets the charset of the message.
	 * 
	 * @return a string representing the charset of the specified message.
	 */
	public String getCharSet();

	/**
	 * Method sets the charset of the message.
	 * 
	 * @param charSet
	 *            a string representing the charset of the specified message.
	 */
	public void setCharSet(String charSet);

	/**
	 * Method gets the client type of the message.
	 * 
	 * @return a string representing the client type of the specified message.
	 */
	public String getClientType();

	/**
	 * Method sets the client type of the message.
	 * 
	 * @param clientType
	 *            a string representing the client type of the specified message.
	 */
	public void setClientType(String clientType);

	/**
	 * Method gets the remote party address.
	 * 
	 * @return a string representing the remote party address of the specified
	 *         message.
	 */
	public String getRemoteParty();

	/**
	 * Method get the originator display name.
	 * 
	 * @return a string representing the originator name of the specified
	 *         message.
	 */
	public String getOriginatorDisplayName();

	/**
	 * Method set the originator display name.
	 * 
	 * @param originatorDisplayName
	 *            a string representing the originator name of the specified
	 *            message.
	 */
	public void setOriginatorDisplayName(String originatorDisplayName);

	/**
	 * Method get the terminator display name.
	 * 
	 * @return a string representing the terminator name of the specified
	 *         message.
	 */
	public String getTerminatorDisplayName();

	/**
	 * Method set the terminator display name.
	 * 
	 * @param terminatorDisplayName
	 *            a string representing the terminator name of the specified
	 *            message.
	 */
	public void setTerminatorDisplayName(String terminatorDisplayName);

}
