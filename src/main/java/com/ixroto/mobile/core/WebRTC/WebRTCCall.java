package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.report.ReportParser;
import com.ixroto.mobile.core.WebRTC.sdp.SDPAdaptor;
import com.ixroto.mobile.core.WebRTC.sdp.SDPLevel;
import com.ixroto.mobile.core.WebRTC.sdp.SDPParser;
import com.ixroto.mobile.core.WebRTC.utils.Utils;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCMediaState;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.utilities.Config;

import org.webrtc.AudioTrack;
import org.webrtc.DTMFSender;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnection.SignalingState;
import org.webrtc.SessionDescription;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

/**
 * WebRTCCall class is used to implement most of SDP (Session Description)
 * related operations like
 * <ul>
 * <li>updating SDP</li>
 * <li>hold/unhold</li>
 * <li>putting mute</li>
 * <li>sending video</li>
 * <li>etc..</li>
 * </ul>
 * {@hide}
 */
public class WebRTCCall {

	private static final String TAG = "WebRTC.WebRTCCall";
	private String callId = "";
	private VideoView localVideoView;
	private VideoView remoteVideoView;
	private VideoRenderer localVideoRenderer;
	private VideoRenderer remoteVideoRenderer;
	private DTMFSender dtmfSender;
	private MediaStream remoteMediaStream;
	private String remoteSDPStr;
	PeerConnection peerConnection;
	protected PCObserver observer;
	protected boolean useSingleMLine;
	private boolean disposed;

	protected boolean onHoldWA;

	private RollbackInfo rollbackInfo;
	private boolean willSendAudio;
	protected boolean willSendVideo;
	private int currentCameraPosition = Config.defaultCameraMode;
	private MediaStream localMediaStream;

	protected WebRTCCall(PeerConnection peerConnection) {
		this.peerConnection = peerConnection;
		onHoldWA = false;
	}

	private void clearRollbackInfo() {
		rollbackInfo = null;
	}

	private MediaStream createMediaStreams(boolean sendAudio,
			boolean sendVideo) {

		// Clean up the dtmf sender if opened
		if (dtmfSender != null) {
			dtmfSender.dispose();
			dtmfSender = null;
		}

		// If the local media stream does not exist, create it
		if (localMediaStream == null) {
			localMediaStream = WebRTCCallManager.getInstance()
					.createMediaStream(sendAudio);
			peerConnection.addStream(localMediaStream);
		}

		// Set Audio enabled to given value
		setAudioEnabled(sendAudio);

		// Detach the stream from the peer connection while its video tracks
		// are replaced
		peerConnection.removeStream(localMediaStream);

		// Remove every video track, not just the first, so at most one track from the current
		// camera remains.
		while (!localMediaStream.videoTracks.isEmpty()) {
			VideoTrack oldVideoTrack = localMediaStream.videoTracks.getFirst();
			localMediaStream.removeTrack(oldVideoTrack);
			oldVideoTrack.dispose();
			if (localVideoView != null) {
				localVideoView.resetVideoRenderer();
			}
		}

		if (sendVideo) {
			localMediaStream.addTrack(WebRTCCallManager.getInstance()
					.createVideoTrack(currentCameraPosition));
		} else {
			if (localVideoView != null) {
				// Reset local view
				localVideoView.resetVideoRenderer();
			}
			WebRTCCallManager.getInstance().stopVideoSources();
		}

		peerConnection.addStream(localMediaStream);
		// The flags come from the first track's enabled state, not from the request.
		// updateMediaStream relies on this to detect failures.
		this.willSendAudio = (localMediaStream.audioTracks.size() > 0 && localMediaStream.audioTracks
				.getFirst().enabled());

		this.willSendVideo = (localMediaStream.videoTracks.size() > 0 && localMediaStream.videoTracks
				.getFirst().enabled());

		if (this.willSendVideo && localVideoView != null) {
			VideoTrack videoTrack = localMediaStream.videoTracks.getFirst();
			localVideoRenderer = localVideoView.getVideoRenderer();
			videoTrack.addRenderer(localVideoRenderer);
		}
		return localMediaStream;

	}

	/**
	 * Sets the initial incoming offer SDP and creates an answer to it
	 * 
	 * @param inputSDPStr
	 *            incoming SDP
	 * @param handler
	 *            {@link WebRTCHandler} instance to be called on success/failure
	 */
	private void processInitialOffer(final String inputSDPStr,
			final WebRTCHandler handler) {

		// If there is no local sdp, then this is a initial offer.
		int result = updateMediaStream(true, willSendVideo);

		if (result != 0) {
			handler.onFail(new MobileError(13,
					(result == 1 ? "Video" : "Audio")
							+ " Stream cannot be updated."));
		} else {

			final String preferredSdp = new SDPAdaptor().setPreferredCodecs(
					inputSDPStr, null);

			new SDPObserver() {

				@Override
				public void onCompletion(boolean success) {
					// step counts completions. 0 is setting the remote offer, 1 is creating and
					// setting the answer.
					if (step == 0) {
						// set remote SDP
						step++;
						if (success) {
							// Save the remote SDP
							remoteSDPStr = preferredSdp;
							LogManager.log(LogLevel.TRACE, TAG,
									"Incoming offer is set");
							// No need to call UI as answer is not created yet
							createAnswerToWebRTCCall(WebRTCCall.this);
						} else {
							handler.onFail(new MobileError(13,
									"Incoming offer can not be set."));
						}
					} else if (step == 1) {
						step++;
						if (success) {
							handler.onSuccess(getLocalSDP());
						} else {
							handler.onFail(new MobileError(13,
									"Error while creating or setting answer"));
						}
					}
				}
			}.setRemoteSDP(this, new SessionDescription(
					SessionDescription.Type.OFFER, preferredSdp));
		}
	}

	/**
	 * Creates mid-call Answer SDP for incoming offer at local peer and set to
	 * remote peer
	 * 
	 * @param inputSDPStr
	 *            incoming SDP
	 * @param handler
	 *            {@link WebRTCHandler} instance to be called on success/failure
	 */
	private void processMidCallOffer(final String inputSDPStr,
			final WebRTCHandler handler) {
		// The offer is munged against the current local SDP before answering. The raw input is
		// what gets stored as remote SDP.
		String mungedSdp = Utils.mungeSDP(getLocalSDP(), inputSDPStr);

		new SDPObserver() {
			@Override
			public void onCompletion(boolean success) {
				if (success) {
					LogManager.log(LogLevel.TRACE, TAG,
							"Answer created and set to offer");
					remoteSDPStr = inputSDPStr;

					/*
					 * When the remote side holds the call as per RFC 2543,
					 * the local side is held the same way, so change IP
					 * values to ZERO
					 */
					handler.onSuccess(isRemotelyHeldByRFC2543() ? Utils
							.changeIPValuesToZeroForHold(getLocalSDP())
							: getLocalSDP());
				} else {
					handler.onFail(new MobileError(13,
							"Answer can not be created or set to offer"));
				}
			}
		}.createAnswerWithWorkaround(this, new SessionDescription(
				SessionDescription.Type.OFFER, mungedSdp));
	}

	/**
	 * Saving existing the local SDP and mute states to perform rollback
	 */
	private void saveRollbackInfo() {
		rollbackInfo = new RollbackInfo();
		rollbackInfo.localSDP = getLocalSDP();
		rollbackInfo.willSendAudio = willSendAudio;
		rollbackInfo.hasVideoTrack = localMediaStream.videoTracks.size() > 0;
		rollbackInfo.willSendVideo = willSendVideo;
	}

	/**
	 * Updating the media stream based on the requested audio and video state
	 * 
	 * @param willSendAudio
	 *            If true audio is sent
	 * @param willSendVideo
	 *            If true video is sent
	 * @return integer value which will be 0 if success, 1 if video creation is
	 *         failed and 2 if audio creation is failed
	 */
	private int updateMediaStream(boolean willSendAudio, boolean willSendVideo) {

		boolean hasVideoTrack = (localMediaStream != null && localMediaStream.videoTracks
				.size() > 0);

		// Recreate only when a flag changes or the video track's presence disagrees with the
		// request. For example, with willSendVideo false but a video track still attached, a
		// request for audio only recreates the stream to drop that track.
		if ((willSendAudio != this.willSendAudio)
				|| (willSendVideo != this.willSendVideo)
				|| (willSendVideo != hasVideoTrack)) {
			createMediaStreams(willSendAudio, willSendVideo);

			// createMediaStreams recomputes the fields from the tracks it actually built, so any
			// remaining mismatch means that media could not be set up. Audio is checked first, so
			// 2 wins when both fail.
			if (willSendAudio != this.willSendAudio) {
				return 2;
			} else if (willSendVideo != this.willSendVideo) {
				return 1;
			}

		}

		// Ensure that the Mute state is enforced
		for (AudioTrack track : localMediaStream.audioTracks) {
			// onHoldWA overrides the send flags and disables every track, while willSendAudio and
			// willSendVideo keep their values for when the hold is lifted.
			track.setEnabled(!onHoldWA && this.willSendAudio);
		}
		for (VideoTrack track : localMediaStream.videoTracks) {
			track.setEnabled(!onHoldWA && this.willSendVideo);
		}
		return 0;
	}

	/**
	 * Creates Offer SDP to be be sent to remote peer
	 * 
	 * @param willSendAudio
	 *            If true audio is sent
	 * @param willSendVideo
	 *            If true video is sent
	 * @param isOnHoldWA
	 *            for onHold WORK AROUND
	 * @param handler
	 *            {@link WebRTCHandler} intance to be called on success/failure
	 */
	public void createOutgoingOffer(boolean willSendAudio,
			boolean willSendVideo, boolean isOnHoldWA,
			final WebRTCHandler handler) {
		// Set before updateMediaStream because that method uses it to disable the tracks.
		this.onHoldWA = isOnHoldWA;
		// The snapshot is taken before the media update so that rollback restores the pre-offer
		// state.
		saveRollbackInfo();
		int mediaUpdationStatus = updateMediaStream(willSendAudio,
				willSendVideo);

		if (mediaUpdationStatus != 0)
			handler.onFail(new MobileError(13,
					(mediaUpdationStatus == 1 ? "Video" : "Audio")
							+ " Stream cannot be updated."));
		else {
			new SDPObserver() {
				@Override
				public void onCompletion(boolean success) {
					if (success) {
						handler.onSuccess(getLocalSDP());
					} else {
						handler.onFail(new MobileError(13,
								"Offer SDP can not be created."));
					}
				}
			}.createOfferToWebRTCCall(this);
		}
	}

	/**
	 * Releases the DTMF sender, the media streams and the peer connection
	 */
	public void dispose() {
		if (disposed) {
			LogManager.log(LogLevel.WARNING, TAG, "WebRTC Call already disposed.");
			return;
		}
		// Stats are requested while the peer connection is still alive, before it is disposed
		// below.
		peerConnection.getStats(new ReportParser(), null);
		// Later calls only log, and getLocalSDP and getRemoteDescription return null from now on.
		disposed = true;
		LogManager.log(LogLevel.TRACE, TAG, "Releasing allocated resources");
		if (dtmfSender != null) {
			dtmfSender.dispose();
			dtmfSender = null;
			LogManager.log(LogLevel.TRACE, TAG, "DTMF sender is disposed");
		}

		// Release the streams and views
		localMediaStream = null;
		localVideoView = null;
		remoteVideoView = null;
		remoteMediaStream = null;
		// Clean up PeerConnection object
		peerConnection.dispose();

		LogManager.log(LogLevel.INFO, TAG,
				"Allocated resources for WebRTC Call are disposed ");
	}

	/**
	 * 
	 * @return local session description
	 */
	public String getLocalSDP() {
		// Null after dispose or before any local description is set.
		if (!disposed) {
			SessionDescription s = peerConnection.getLocalDescription();

			if (s != null)
				return s.description;
		}
		return null;
	}

	/**
	 * 
	 * @return current media state (audio, video, mute etc.) of the call
	 */
	public WebRTCMediaState getMediaState() {
		WebRTCMediaState mediaState = new WebRTCMediaState();

		mediaState.localAudio = willSendAudio;
		SDPLevel sdpVideoLevel = SDPParser
				.getVideoMediaLevel(getLocalSDP() != null ? getLocalSDP() : "");
		// Local video counts only if the track is enabled and the local SDP offers to send it
		// (sendrecv or sendonly).
		mediaState.localVideo = (sdpVideoLevel != null
				&& localMediaStream != null
				&& localMediaStream.videoTracks.size() > 0
				&& localMediaStream.videoTracks.getFirst().enabled()
				&& (sdpVideoLevel.direction.equals("sendrecv") || sdpVideoLevel.direction
						.equals("sendonly"))) ? true : false;

		mediaState.remoteVideo = false;
		if (getRemoteDescription() != null) {

			SDPLevel remoteSDPVideoLevel = SDPParser
					.getVideoMediaLevel(getRemoteDescription().description);
			// Remote video needs both a received video track and a remote direction that sends.
			mediaState.remoteVideo = (remoteSDPVideoLevel != null
					&& remoteMediaStream != null
					&& remoteMediaStream.videoTracks.size() > 0 && (remoteSDPVideoLevel.direction
					.equals("sendrecv") || remoteSDPVideoLevel.direction
					.equals("sendonly"))) ? true : false;

		}

		// Check whether remote is MUTE or not by validating REMOTE SDP
		// parameters
		if (getRemoteDescription() == null) {
			mediaState.remoteMute = false;
		} else {

			SDPLevel sdpLevel = SDPParser.getAudioMediaLevel(getRemoteDescription().description);
			mediaState.remoteMute = (getRemoteDescription().description == null) ? false
					: true;
			if (!sdpLevel.port.equals("")
					&& (Integer.parseInt(sdpLevel.port) != 0)
					&& !sdpLevel.direction.equals("inactive")
					&& !sdpLevel.direction.equals("sendonly")
					&& !sdpLevel.ip.equals("0.0.0.0"))
				mediaState.remoteMute = false;
		}
		mediaState.captureDevicePosition = currentCameraPosition;
		return mediaState;
	}

	/**
	 * 
	 * @return SessionDescription which contains remote description type and
	 *         remote SDP.
	 */
	public SessionDescription getRemoteDescription() {
		// The type comes from the peer connection, the text from the SDP saved on success.
		if (!disposed && remoteSDPStr != null) {
			SessionDescription s = peerConnection.getRemoteDescription();
			return new SessionDescription(s.type, remoteSDPStr);
		} else
			return null;
	}

	/**
	 * 
	 * @return boolean value to verify whether the local video track is enabled
	 *         or not.
	 */
	protected boolean hasActiveVideoTrack() {
		// Requires the local stream to exist.
		return localMediaStream.videoTracks.size() > 0
				&& localMediaStream.videoTracks.getFirst().enabled();
	}

	/**
	 * Set incoming answer SDP to peer connection. Calls WebRTCHandler instance
	 * to inform about events.
	 * 
	 * @param remoteSDPStr
	 *            Incoming answer SDP
	 * @param isProvisional
	 *            true if it is a provisional answer
	 * @param handler
	 *            {@link WebRTCHandler} see
	 *            {@link WebRTCHandler#onFail(com.ixroto.mobile.api.utilities.MobileError)
	 *            onFail},{@link WebRTCHandler#onSuccess(String) onSucces}
	 */
	public void incomingAnswer(final String remoteSDPStr,
			boolean isProvisional, final WebRTCHandler handler) {

		LogManager.log(LogLevel.TRACE, TAG,
				"Answer came. Setting Remote Description! callId is " + callId);

		// set remote description
		SessionDescription.Type descType;
		// A provisional answer is applied as PRANSWER so that a final ANSWER can follow.
		if (isProvisional)
			descType = SessionDescription.Type.PRANSWER;
		else
			descType = SessionDescription.Type.ANSWER;

		SessionDescription sdp = new SessionDescription(descType, remoteSDPStr);

		// Final copy of the type, used in the failure message of the callback
		final SessionDescription.Type finalType = descType;

		new SDPObserver() {
			@Override
			public void onCompletion(boolean success) {
				LogManager.log(LogLevel.TRACE, TAG,
						"Answer is set successfully");
				if (success) {
					// An answer that is set settles the pending offer, so the rollback snapshot
					// is no longer needed.
					clearRollbackInfo();
					// Save the remote SDP for getter method
					WebRTCCall.this.remoteSDPStr = remoteSDPStr;
					handler.onSuccess(getLocalSDP());
				} else {
					handler.onFail(new MobileError(13,
							String.valueOf(finalType) + " can not be set"));
				}
			}

		}.setRemoteSDPOfWebRTCCallWithWorkaround(this, sdp);
	}

	/**
	 * Set incoming offer SDP to peer connection. Calls WebRTCHandler instance
	 * to inform about events.
	 * 
	 * @param inputSDPStr
	 *            Incoming offer SDP
	 * @param handler
	 *            {@link WebRTCHandler} see
	 *            {@link WebRTCHandler#onFail(com.ixroto.mobile.api.utilities.MobileError)
	 *            onFail},{@link WebRTCHandler#onSuccess(String) onSuccess}
	 */
	public void incomingOffer(String inputSDPStr, final WebRTCHandler handler) {
		// An existing local description means the call is already negotiated, so this is a
		// mid-call offer.
		if (peerConnection.getLocalDescription() != null) {
			processMidCallOffer(inputSDPStr, handler);
		} else {
			processInitialOffer(inputSDPStr, handler);
		}
	}

	/**
	 * Initialize the WebRTCCall The intial values set in this method will be
	 * initial settings of call
	 * 
	 * @param videoEnabled
	 *            If the video is enabled for the call
	 * @param singleMLine
	 *            Used to indicate whether single M line is used or not
	 * @param localView
	 *            Local video view on which captured video is rendered
	 * @param remoteView
	 *            Remote video view on which captured video is rendered
	 */
	public void initialize(boolean videoEnabled, boolean singleMLine,
			VideoView localView, VideoView remoteView) {
		useSingleMLine = singleMLine;
		localVideoView = localView;
		remoteVideoView = remoteView;

		// willSendAudio starts false, so requesting audio always differs and the local stream gets
		// created here.
		updateMediaStream(true, videoEnabled);
	}

	/* *************** NOTIFICATIONS FROM THE NATIVE WEBRTC CODE ********* */

	/**
	 * Callback when remote stream is added
	 * 
	 * @param stream
	 *            remote media stream
	 */
	protected void onAddStream(MediaStream stream) {
		LogManager.log(LogLevel.TRACE, TAG, "Adding Stream a:" + stream.audioTracks.size() +
				" v:" + stream.videoTracks.size() + " VideoView : " + remoteVideoView);
		// The stream is kept even if it has no tracks, so getMediaState and view changes see the
		// latest one.
		remoteMediaStream = stream;

		if (stream.audioTracks.size() < 1 && stream.videoTracks.size() < 1) {
			LogManager.log(LogLevel.ERROR, TAG, "Weird-looking stream: " + stream);
			return;
		}
		if (stream.videoTracks.size() > 0)
			setRemoteVideoView(remoteVideoView); // set remote view
	}

	/**
	 * Callback when media stream is removed
	 * 
	 * @param stream
	 *            remote media stream
	 */
	public void onRemoveStream(MediaStream stream) {
		LogManager.log(LogLevel.WARNING, TAG, "Remote peer removed its media stream");
		remoteMediaStream = null;
		// Clearing the renderer keeps setRemoteVideoView from resetting a view for a stream that
		// is gone.
		remoteVideoRenderer = null;
	}

	/**
	 * Rolls back the pending offer, restoring the previous SDP and media states
	 * 
	 * @param handler
	 *            {@link WebRTCHandler} event handler
	 */
	public void rollback(final WebRTCHandler handler) {

		LogManager.log(LogLevel.WARNING, TAG, "Starting to rollback WebRTCCall");

		// With no stored remote SDP the method returns without calling the handler.
		if (getRemoteDescription() == null) {
			LogManager.log(LogLevel.WARNING, TAG,
					"Can not perform rollback operation since remoteSDP is null");
			return;
		} else if (peerConnection.signalingState() == SignalingState.HAVE_LOCAL_OFFER) {

			// The order matters. setAudioEnabled updates willSendAudio first, so the
			// updateMediaStream call below sees no audio change and only adds or drops the video
			// track.
			if (rollbackInfo.willSendAudio != localMediaStream.audioTracks
					.getFirst().enabled()) {
				if (!setAudioEnabled(rollbackInfo.willSendAudio)) {
					handler.onFail(new MobileError(13,
							"Audio rollback failure"));
					clearRollbackInfo();
					return;
				}
			}

			if (rollbackInfo.hasVideoTrack != localMediaStream.videoTracks
					.size() > 0) {
				if (updateMediaStream(rollbackInfo.willSendAudio,
						rollbackInfo.hasVideoTrack) != 0) {
					handler.onFail(new MobileError(13,
							"Media Stream rollback failure"));
					clearRollbackInfo();
					return;
				}
			}

			if (rollbackInfo.willSendVideo != willSendVideo) {
				if (!setVideoEnabled(rollbackInfo.willSendVideo)) {
					handler.onFail(new MobileError(13,
							"Video rollback failure"));
					clearRollbackInfo();
					return;
				}
			}

			// Update local SDP
			new SDPObserver() {

				@Override
				public void onCompletion(boolean success) {
					// step counts completions. 0 is the restored local offer, 1 is the re-applied
					// remote answer, and rollbackInfo is cleared after the second.
					if (step == 0) {
						step++;
						if (!success) {
							LogManager.log(LogLevel.ERROR, TAG,
									"Rollback cannot be done, because previous local SDP can not be set");
							handler.onFail(new MobileError(13,
									"Previous local SDP can not be set"));
							clearRollbackInfo();
							return;
						}

						// Rollback remote SDP
						SessionDescription answerSDP = new SessionDescription(
								SessionDescription.Type.ANSWER,
								getRemoteDescription().description);
						setRemoteSDPOfWebRTCCallWithWorkaround(WebRTCCall.this,
								answerSDP);

					} else if (step == 1) {
						step++;
						if (!success) {
							LogManager.log(LogLevel.ERROR, TAG,
									"Rollback cannot be done, because remote answer cannot be set");
							handler.onFail(new MobileError(13,
									"Remote answer cannot be set"));
						} else
							handler.onSuccess(getLocalSDP());
						clearRollbackInfo();
					}
				}

			}.setLocalSDP(
					this,
					new SessionDescription(SessionDescription.Type.OFFER,
							rollbackInfo.localSDP));
		} else if (peerConnection.signalingState() == SignalingState.HAVE_REMOTE_OFFER) {

			new SDPObserver() {
				@Override
				public void onCompletion(boolean success) {

					if (!success) {
						LogManager.log(LogLevel.ERROR, TAG,
								"Rollback cannot be done, because local answer cannot be set");
						handler.onFail(new MobileError(13,
								"Local answer cannot be set"));
					} else
						handler.onSuccess(getLocalSDP());
					clearRollbackInfo();
				}

			}.setLocalSDP(
					this,
					new SessionDescription(SessionDescription.Type.ANSWER,
							getLocalSDP()));
		}
	}

	/**
	 * Sends DTMF tone represented by the character passed to this method.
	 * 
	 * @param tone
	 * @return true if DTMF is sent successfully, false otherwise
	 */
	public boolean sendDTMF(char tone) {

		boolean success = false;

		if (dtmfSender == null) {
			if (localMediaStream == null
					|| localMediaStream.audioTracks == null
					|| localMediaStream.audioTracks.size() <= 0) {

				LogManager.log(LogLevel.ERROR, TAG, "Tone " + tone +
						" can not be inserted. Local audio track is not available");
				return success;
			}

			// Created once on the first audio track and reused until createMediaStreams or dispose
			// disposes it.
			dtmfSender = peerConnection
					.createDTMFSender(localMediaStream.audioTracks.get(0));
		}

		// This method may be used to determine whether DTMFSender is able to
		// send DTMF at the current time,
		if (dtmfSender.canInsertDTMF()) {

			int dtmfToneDuration = Configuration.getInstance().getDtmfToneDuration();

			// The duration comes from configuration, and 50 is the gap between tones in
			// milliseconds.
			if (dtmfSender.insertDTMF(Character.toString(tone),
					dtmfToneDuration, 50)) {
				LogManager.log(LogLevel.TRACE, TAG, "Tone " + tone
						+ " is successfully inserted");
				success = true;
			} else {
				LogManager.log(LogLevel.ERROR, TAG, "Tone " + tone
						+ " can not be inserted");
				success = false;
			}

		} else {
			LogManager.log(LogLevel.ERROR, TAG, "Tone " + tone +
					" can not be inserted. DTMFSender is not able to send");
			success = false;
		}

		return success;
	}

	/**
	 * Enables or disables audio. Only the enabled flag of the existing audio
	 * track is changed.
	 * 
	 * @param status
	 * @return true if success or false upon failure
	 */
	public boolean setAudioEnabled(boolean status) {
		// Fails when no audio track exists. The flag changes only on success.
		boolean success = (localMediaStream.audioTracks.size() > 0 && localMediaStream.audioTracks
				.getFirst().setEnabled(status));
		if (success) // Save the status in willSendAudio
			willSendAudio = status;
		return success;
	}

	/**
	 * Sets the callId to the current call
	 * 
	 * @param callId
	 */
	public void setCallId(String callId) {
		this.callId = callId;
	}

	/**
	 * Sets the camera devices position for the current call
	 * 
	 * @param devicePosition
	 * @throws {@link MobileException}
	 */
	public void setCurrentCaptureDevicePosition(int devicePosition)
			throws MobileException {

		LogManager.log(LogLevel.INFO, TAG, "Setting current camera to specified position "
				+ devicePosition);
		// Stored even without video so that the next created video track uses it.
		currentCameraPosition = devicePosition;

		// Recreate the video track with the new camera if video is being sent
		if (willSendVideo) {
			createMediaStreams(willSendAudio, willSendVideo);
		}

	}

	/**
	 * Sets the local VideoView. The view where user's camera stream will be
	 * rendered. It can be null if it is necessary to disable local view.
	 * 
	 * @param view
	 *            {@link VideoView}
	 */
	public void setLocalVideoView(VideoView view) {
		LogManager.log(LogLevel.TRACE, TAG, "Changing local video view");

		// Detach the renderer from the existing track before attaching the new view's renderer.
		if (localVideoRenderer != null && localMediaStream != null
				&& localMediaStream.videoTracks.size() > 0) {
			localMediaStream.videoTracks.getFirst().removeRenderer(
					localVideoRenderer);
			if (localVideoView != null) {
				localVideoView.resetVideoRenderer();
			}
		}
		localVideoView = view;
		if (view == null) {
			LogManager.log(LogLevel.WARNING, TAG,
					"Since null local view supplied renderer removed");
		} else {
			// The local camera preview is mirrored.
			localVideoView.setMirror(true);
			if (localMediaStream != null
					&& localMediaStream.videoTracks.size() > 0) {
				localVideoRenderer = localVideoView.getVideoRenderer();
				localMediaStream.videoTracks.getFirst().addRenderer(
						localVideoRenderer);
			}
			localVideoView.setTAG("LocalVideoView");
		}
	}

	/**
	 * Sets the remote VideoView. The view where remote media stream will be
	 * rendered. It can be null if it is necessary to disable remote view
	 * 
	 * @param remoteView
	 *            {@link VideoView}
	 */
	public void setRemoteVideoView(VideoView remoteView) {

		LogManager.log(LogLevel.TRACE, TAG, "Changing remote video view");

		// Reset the old view only when it was rendering a remote track.
		if (remoteVideoRenderer != null && remoteVideoView != null
				&& remoteMediaStream != null
				&& remoteMediaStream.videoTracks.size() > 0) {
			remoteVideoView.resetVideoRenderer();
		}

		remoteVideoView = remoteView;

		if (remoteView == null) {
			LogManager.log(LogLevel.WARNING, TAG,
					"Since null remote view supplied renderer removed");
		} else {
			if (remoteMediaStream != null
					&& remoteMediaStream.videoTracks.size() > 0) {
				remoteVideoRenderer = remoteVideoView.getVideoRenderer();
				remoteMediaStream.videoTracks.getFirst().addRenderer(
						remoteVideoRenderer);
			}
			remoteVideoView.setTAG("RemoteVideoView");
		}
	}

	/**
	 * Enables or disables video. Only the enabled flag of the existing video
	 * track is changed.
	 * 
	 * @param status
	 * @return true if success or false upon failure
	 */
	public boolean setVideoEnabled(boolean status) {
		// Cleared on every call, even when enabling fails.
		useSingleMLine = false;
		// Fails when no video track exists. The flag changes only on success.
		boolean success = (localMediaStream.videoTracks.size() > 0 && localMediaStream.videoTracks
				.getFirst().setEnabled(status));
		if (success) // Save the state in willSendVideo
			willSendVideo = status;
		return success;
	}
}
