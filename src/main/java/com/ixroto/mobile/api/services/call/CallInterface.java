package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * Base interface for all calls.
 *
 */
public interface CallInterface {

	/**
	 * Sets the local video canvas through which the local video is displayed.
	 * 
	 * @param localVideo
	 *            the local video view to set
	 */
	public void setLocalVideoView(VideoView localVideo);

	/**
	 * Sets the remote video canvas through which the remote video is displayed.
	 * 
	 * @param remoteVideo
	 *            the remote video view to set.
	 */
	public void setRemoteVideoView(VideoView remoteVideo);

	/**
	 * Method to get the unique id of the instance of the call.
	 * 
	 * @return the unique id
	 */
	public String getCallId();

	/**
	 * Method to get the id of the caller.
	 * 
	 * @return the caller id
	 */
	public String getCallerAddress();

	/**
	 * Method to get the id of the callee.
	 * 
	 * @return the callee id
	 */
	public String getCalleeAddress();

	/**
	 * Method to set the name of the caller.
	 * 
	 * @param callerName
	 *            the caller's name to be set.
	 */
	public void setCallerName(String callerName);

	/**
	 * The current state the call is in.
	 * 
	 * @return the call state
	 */
	public CallState getCallState();

	/**
	 * Method to send an outgoing video.
	 * 
	 * @return true if possible
	 */
	public boolean canSendVideo();

	/**
	 * Method to receive incoming video.
	 * 
	 * @return true if possible
	 */
	public boolean canReceiveVideo();

	/**
	 * Method to check if a call is currently muted.
	 * 
	 * @return true if it is
	 */
	public boolean isMute();

	/**
	 * Method to send audio DTMF.
	 * 
	 * @param tone
	 *            the DTMF tone to send.
	 * @return true if successful
	 */
	public boolean sendDTMF(char tone);

	/**
	 * Method to transfer the call.
	 * 
	 * @param calleeAddress
	 *            the destination to transfer to.
	 */
	public void transferCall(String calleeAddress);

	/**
	 * Method that joins this call and otherCall into a conference mode and link
	 * the two streams.
	 * 
	 * @param otherCall
	 *            is the call to merge with the main one.
	 * @param localVideo
	 *            the local video view to use.
	 * @param remoteVideo
	 *            the remote video view to use.
	 */
	public void join(CallInterface otherCall, VideoView localVideo,
			VideoView remoteVideo);

	/**
	 * Method to set this call on hold. In that scenario the other party doesn't
	 * hear anything from this device.
	 */
	public void holdCall();

	/**
	 * Method to take an existing call off hold.
	 */
	public void unHoldCall();

	/**
	 * Method to turn off the microphone.
	 */
	public void mute();

	/**
	 * Method to turn on the microphone.
	 */
	public void unMute();

	/**
	 * Method to end the current call. All resources allocated for the call will
	 * be released.
	 */
	public void endCall() throws MobileException;

	/**
	 * Method to request a media upgrade to video.
	 */
	public void videoStart();

	/**
	 * Method to cancel a media upgrade.
	 */
	public void videoStop();
	
	/**
	 * Method to get the current active media state
	 * @return enum value
	 */
	public MediaState getMediaState();

	/**
	 * Sets the video session to be enabled along with the voice common
	 * channel. Must be invoked before establishing a call, can not be
	 * changed during a call.
	 *
	 * @param videoEnabled flag to sign if we want the stream enabled.
	 */
	public void setVideoEnabled(boolean videoEnabled);

	/**
	 * Check if video is enabled for the call.
	 *
	 * @return flag to check if video is enabled or not.
	 */
	public boolean isVideoEnabled();

	/**
	 * Sets the voice session to be enabled along with video session.
	 *
	 * @param voiceEnabled
	 * 				boolean to enable or disable voice channel
	 */
	public void setVoiceEnabled(boolean voiceEnabled);

	/**
	 * Check if the call expects voice as it's primary stream.
	 *
	 * @return flag to check if voice is enabled.
	 */
	public boolean isVoiceEnabled();

	/**
	 * Method to set audio output route.
	 * 
	 * @param audioOutRoute
	 *            to set the route either AR_HEADPHONE or AR_SPEAKER
	 */
	public void switchAudioRoute(Constants.AudioOutRoute audioOutRoute);

	/**
	 * Method to switch camera to front/back.
	 * 
	 * @param whichCamera
	 *            value representing the front or back camera position.
	 */
	public void switchCameraToPosition(int whichCamera) throws MobileException;

	/**
	 * Checks if there is Video Stream from Me to Peer.
	 *
	 * @return true if Video is being sent. false otherwise.
	 */
	public boolean isSendingVideo();

	/**
	 * Checks if there is video stream coming from the Remote Party.
	 *
	 * @return true if there is a Video coming from the Remote party.
	 */
	public boolean isReceivingVideo();

}
