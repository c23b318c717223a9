package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.ScreenOrientation;
import com.ixroto.mobile.api.utilities.exception.MobileException;

/**
 * 
 * This interface represents the call service. This service is responsible for
 * all the calls in general valid for both incoming and outgoing calls.
 *
 */
public interface CallServiceInterface {
	/**
	 * Assigns a call listener to handle call events like call state changed,
	 * incoming, missed ,end call or any call error raised.
	 * 
	 * @param callApplicationListener
	 *            of type CallApplicationListener to handle call objects.
	 * @throws MobileException
	 *             if the listener is null.
	 */
	public void setCallApplication(CallApplicationListener callApplicationListener) throws MobileException;

	/** This method creates a call object with both audio and video.
	 *  The created call should be enabled for both audio and video.
	 *	
	 * @param calleeAddress
	 *            calleeAddress which represents a valid application server subscriber.
	 * @return created object which represents a call.
	 * @throws MobileException
	 *             when it has the wrong parameters type or missing parameters.
	 *            
	 */
	public OutgoingCallInterface createOutgoingCall(String calleeAddress, CallApplicationListener callApplicationListener) throws MobileException;
	
	/**
	 * This method creates a call object with both audio and video.
	 *
	 * @param calleeAddress
	 *            calleeAddress which represents a valid application server subscriber.
	 * @param callerName
	 *            callerName a user friendly string representing a name to be shown to the remote party.
	 * @return created object which represents a call.
	 * @throws MobileException
	 *             when it has the wrong parameters type or missing parameters.
	 */
	public OutgoingCallInterface createOutgoingCall(String calleeAddress, String callerName, CallApplicationListener callApplicationListener) throws MobileException;

	
	/** Set the configured camera orientation
	 * @param orientation enum representing the screen orientation
	 */
	public void rotateCameraOrientationToPosition(ScreenOrientation orientation);
}
