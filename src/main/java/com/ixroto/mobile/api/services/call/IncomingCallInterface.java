package com.ixroto.mobile.api.services.call;

/**
 * 
 * This interface represents the incoming call. This service is responsible for
 * all the calls valid for the incoming calls.
 *
 */
public interface IncomingCallInterface extends CallInterface {
	
	/**
	 * Method to accept the incoming call.
	 * 
	 * @param withVideo enables audio and video to be opened.
	 */
	public void acceptCall(boolean withVideo);

	/**
	 * Method to ignore the incoming call.
	 */
	public void ignoreCall();

	/**
	 * Method to reject the incoming call.
	 */
	public void rejectCall();

	/**
     * Get the call's caller name.
     *
     * @return the caller name.
     */
    public String getCallerName();
}
