package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Listener for all call events.
 *
 */
public interface CallApplicationListener {
	/**
	 * Called when an error has been posted caused by an inner mechanism of the
	 * call and not a user-invoked function call.
	 * 
	 * @param call
	 *            the call which received the error.
	 * @param mobileError
	 *            the error which the call reported with.
	 */
	public abstract void errorReceived(CallInterface call, MobileError mobileError);

	/**
	 * Called when an error has been posted caused by an inner mechanism of the
	 * call and not a user-invoked function call.
	 * 
	 * @param mobileError
	 *            the error which the call reported with.
	 */
	public abstract void errorReceived(MobileError mobileError);

	/**
	 * Called when an incoming call is received.
	 * 
	 * @param call
	 *            the incoming call instance
	 */
	public abstract void incomingCall(IncomingCallInterface call);

	/**
	 * Called when the status of a call was changed.
	 * 
	 * @param call
	 *            the call whose status changed.
	 */
	public abstract void callStatusChanged(final CallInterface call);

	/**
	 * Called when the media state of a call was changed.
	 * 
	 * @param mediaState
	 *            the media state of the call.
	 * @param callId
	 *            the unique call id which changed its state.
	 */
	public abstract void mediaStatusChanged(final MediaState mediaState, final String callId);

	/**
	 * Called as a response to accepting an incoming call.
	 * 
	 * @param call
	 *            the call which succeeded.
	 */
	public abstract void acceptCallSucceed(IncomingCallInterface call);

	/**
	 * Called as a response to rejecting an incoming call.
	 * 
	 * @param call
	 *            the incoming call which was rejected.
	 */
	public abstract void rejectCallSuccedded(IncomingCallInterface call);

	/**
	 * Called as a response to ignoring an incoming call.
	 * 
	 * @param call
	 *            the ignored call
	 */
	public abstract void ignoreSucceed(IncomingCallInterface call);

	/**
	 * Called when an incoming call was accepted but certain reasons prevent the
	 * call from opening the session for audiovisual transmission successfully.
	 * 
	 * @param call
	 *            the accepted call which failed.
	 * @param mobileError
	 *            the reason which caused for the accept call failure.
	 */
	public abstract void acceptCallFailed(IncomingCallInterface call, MobileError mobileError);

	/**
	 * Called when an incoming call was rejected but certain reasons prevented
	 * the operation from removing the call successfully.
	 * 
	 * @param call
	 *            the rejected call which failed.
	 * @param mobileError
	 *            the reason which caused for the reject call failure.
	 */
	public abstract void rejectCallFailed(IncomingCallInterface call, MobileError mobileError);

	/**
	 * Called when ignoring an incoming call has failed.
	 * 
	 * @param call
	 *            the ignored call which failed.
	 * @param mobileError
	 *            the reason which caused for the ignore call failure.
	 */
	public abstract void ignoreFailed(IncomingCallInterface call, MobileError mobileError);

	/**
	 * Called as a response to establishing an outgoing call.
	 * 
	 * @param call
	 *            the established call.
	 */
	public abstract void establishCallSucceeded(OutgoingCallInterface call);

	/**
	 * Called as a response to attempting to establish an outgoing call but
	 * certain reasons prevented the call from succeeding.
	 * 
	 * @param call
	 *            the call which failed.
	 * @param mobileError
	 *            the reason which caused for the establishment failure.
	 */
	public abstract void establishCallFailed(OutgoingCallInterface call, MobileError mobileError);

	/**
	 * Called when an established call completed it's life cycle and was removed
	 * successfully.
	 * 
	 * @param call
	 *            the ended call
	 */
	public abstract void endCallSucceeded(CallInterface call);

	/**
	 * Called when a call has failed attempting to close it's session.
	 * 
	 * @param call
	 *            the failed call
	 * @param mobileError
	 *            the reason which caused for the end call failure.
	 */
	public abstract void endCallFailed(CallInterface call, MobileError mobileError);

	/**
	 * Called when a call was successfully placed on hold.
	 * 
	 * @param call
	 *            the current call.
	 */
	public abstract void holdCallSucceed(CallInterface call);

	/**
	 * Called when a call was successfully taken off hold.
	 * 
	 * @param call
	 *            the current call.
	 */
	public abstract void unHoldCallSucceed(CallInterface call);

	/**
	 * Called when a call was successfully muted.
	 * 
	 * @param call
	 *            the current call.
	 */
	public abstract void muteCallSucceed(CallInterface call);

	/**
	 * Called when a call was successfully unmuted.
	 * 
	 * @param call
	 *            the current call.
	 */
	public abstract void unMuteCallSucceed(CallInterface call);

	/**
	 * Called when a call has failed attempting to be placed on hold.
	 * 
	 * @param call
	 *            the failed call
	 * @param mobileError
	 *            the reason which caused for the hold attempt failure.
	 */
	public abstract void holdCallFailed(CallInterface call, MobileError mobileError);

	/**
	 * Called when a call has failed attempting to be taken off hold.
	 * 
	 * @param call
	 *            the failed call
	 * @param mobileError
	 *            the reason which caused for the unhold attempt failure.
	 */
	public abstract void unHoldCallFailed(CallInterface call, MobileError mobileError);

	/**
	 * Called when a call has failed attempting to be muted.
	 * 
	 * @param call
	 *            the failed call
	 * @param mobileError
	 *            the reason which caused for the mute attempt failure.
	 */
	public abstract void muteCallFailed(CallInterface call, MobileError mobileError);

	/**
	 * Called when a call has failed attempting to be unmuted.
	 * 
	 * @param call
	 *            the failed call
	 * @param mobileError
	 *            the reason which caused for the unmute attempt failure.
	 */
	public abstract void unMuteCallFailed(CallInterface call, MobileError mobileError);

	/**
	 * Notifies for changes in different states of the call, like: ringing,
	 * requesting call, trying, dialing, remote voice detected/undetected, etc.
	 * 
	 * @param call
	 *            the call instance which undergoes a status change during its
	 *            life cycle.
	 */
	public abstract void notifyCallProgressChange(CallInterface call);

	/**
	 * Called as a response to transfering a call.
	 * 
	 * @param call
	 *            the transfered call.
	 */
	public abstract void transferCallSucceed(CallInterface call);

	/**
	 * Called as a response to attempting to transfer a call but certain reasons
	 * prevented the transfer request from succeeding.
	 * 
	 * @param call
	 *            the call which could not be transfered.
	 * @param mobileError
	 *            the reason which caused for the transfer failure.
	 */
	public abstract void transferCallFailed(CallInterface call, MobileError mobileError);

	/**
	 * Called when the video has been stopped and the call continues without
	 * video support.
	 * 
	 * @param call
	 *            the call handler of the active call.
	 */
	public abstract void videoStopSucceed(CallInterface call);

	/**
	 * Called if an error occurred while trying to end the video.
	 * 
	 * @param call
	 *            the call handler of the active call.
	 * @param mobileError
	 *            the reason for the error.
	 */
	public abstract void videoStopFailed(CallInterface call, MobileError mobileError);

	/**
	 * Called when the call has been joined successfully i.e. the two calls are
	 * now in the same conference mode.
	 * 
	 * @param call
	 *            the main call received in the join API
	 */
	public abstract void joinSucceeded(CallInterface call);

	/**
	 * Called if an error occurred while trying to join the two calls.
	 * 
	 * @param call
	 *            the main call received in the join API
	 * @param mobileError
	 *            the reason for the error.
	 */
	public abstract void joinFailed(CallInterface call, MobileError mobileError);

	/**
	 * Called when the video has been started and the call continues with video
	 * support.
	 * 
	 * @param call
	 *            the call handler of the active call.
	 */
	public abstract void videoStartSucceed(CallInterface call);

	/**
	 * Called if an error occurred while trying to start the video.
	 * 
	 * @param call
	 *            the call handler of the active call.
	 * @param mobileError
	 *            the reason for the error.
	 */
	public abstract void videoStartFailed(CallInterface call, MobileError mobileError);
}
