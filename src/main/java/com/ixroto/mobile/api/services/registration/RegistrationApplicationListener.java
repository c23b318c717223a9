package com.ixroto.mobile.api.services.registration;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MobileError;

/**
 *This interface is handling the subscription registration, unregistration events and listening to notification socket status.
 */
public interface RegistrationApplicationListener {
	/**
 	 * Called when the registration has succeeded
	 */
	public abstract void registerSucceeded();

	/**
	 * Called when the registration has failed.
	 *
	 * @param mobileError
	 *            The error object providing the details of the failure
	 */
	public abstract void registerFailed(MobileError mobileError);

	/**
	 * Called when the unregister to server has succeeded.
	 */
	public abstract void unregisterSucceeded();

	/**
	 * Called when the unregister to server has failed.
	 * 
	 * @param mobileError
	 *            the error object providing the details of the failure
	 */
	public abstract void unregisterFailed(MobileError mobileError);
	
	/**
	 * Called when the attempt to renew registration has failed with error.
	 * 
	 * @param mobileError
	 *            the error object providing the details of the failure
	 */
	public abstract void renewRegistrationFailed(MobileError mobileError);

	/**
	 * Called when the registered status of the instance changes.
	 * @param registrationStates
	 *            the new registration state.
	 */
	public abstract void registrationStateChanged(
			Constants.RegistrationStates registrationStates);

	/**
	 * Called when notification socket has connected.
	 */
	public abstract void notificationSocketConnected();

	/**
	 * Called when notification socket is connecting.
	 */
	public abstract void notificationSocketConnecting();

	/**
	 * Called when notification socket has disconnected.
	 */
	public abstract void notificationSocketDisconnected();
	
	/**
	 * Called when notification socket has failed with an error.
	 */
	public abstract void notificationSocketFailedWithError(MobileError error);
}
