/*
 * Drives SDP offer/answer work on a call's peer connection and reports each outcome through the
 * abstract onCompletion. createOffer or createAnswer leads to onCreateSuccess, which rewrites the
 * generated SDP (directions, crypto keys, zero-crypto lines, RTX) and passes it to setLocalSDP.
 * setLocalSDP applies the description with this object as observer, so onSetSuccess or
 * onSetFailure follows. onSetSuccess defers success until PCObserver reports that ICE gathering is
 * complete. The workaround methods chain anonymous subclasses whose step counter orders the work:
 * first a version of the remote SDP with video removed, then the real one, then an answer if
 * needed. Every public entry point stores the call, which the dispatched callbacks read.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.WebRTC.sdp.SDPAdaptor;
import com.ixroto.mobile.core.WebRTC.sdp.SDPLevel;
import com.ixroto.mobile.core.WebRTC.sdp.SDPParser;
import com.ixroto.mobile.core.WebRTC.utils.Utils;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCThreadDispatcher;

import java.util.List;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * SDP Observer
 */
public abstract class SDPObserver implements SdpObserver {
	protected SDPObserver(){
		
	}

	private enum RemoteHoldState {
		REMOTELY_HOLD_OLD,
		REMOTELY_HOLD_NOT,
		REMOTELY_HOLD_NEW
	}
	
	private String TAG = "WebRTC.SDPObserver :: ";
	private WebRTCCall webRTCCall;
	private String sdpString;
	private WebRTCThreadDispatcher threadDispatcher = WebRTCThreadDispatcher.getInstance();
	
	/**
	 * Counts completions in the workaround subclasses, so each onCompletion knows which chained
	 * operation just finished; it is incremented after every completion.
	 */
	public int step = 0;
	
	private RemoteHoldState isRemotelyHeld(){
		
		if(this.webRTCCall.getRemoteDescription() != null){
			List<SDPLevel> mlines = SDPParser.getAllMediaLevels(this.webRTCCall.getRemoteDescription().description);
			
			for(SDPLevel mline :mlines){
				if(!mline.port.equals("") && Integer.parseInt(mline.port) != 0 && !mline.direction.equals("inactive")
						&& !mline.direction.equals("sendonly") && !mline.ip.equals("0.0.0.0")){
					return RemoteHoldState.REMOTELY_HOLD_NOT;
				}
			}
			
			for(SDPLevel mline :mlines){
				if(!mline.port.equals("") && Integer.parseInt(mline.port) != 0 && !mline.ip.equals("0.0.0.0")){
					return RemoteHoldState.REMOTELY_HOLD_NEW;
				}
			}
			return RemoteHoldState.REMOTELY_HOLD_OLD;
		}
		return RemoteHoldState.REMOTELY_HOLD_NOT;
	}
	/**
	 * Completion listener
	 * @param success : whether the operation succeeded
	 */
	public abstract void onCompletion(boolean success);

	@Override
	public void onCreateFailure(final String error) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				String msg = "SDP Creation Failure: "+error;
				LogManager.log(Constants.LogLevel.ERROR,TAG,msg);
				
				onCompletion(false);
			}
		});
	}

	@Override
	public void onCreateSuccess(final SessionDescription origSdp) {
		threadDispatcher.dispatchTask(new Runnable() {
			// Held in a field so each rewrite below can replace the description while keeping its
			// type.
			private SessionDescription sdp = origSdp;

			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.INFO,TAG,"SDP Created Successfully");
				
				// With no call attached, nothing is set and onCompletion is never reached.
				if(webRTCCall != null){
					boolean isVideoSent = webRTCCall.hasActiveVideoTrack();
					
					// Hold mode: sendrecv becomes sendonly and recvonly becomes inactive
					// throughout the SDP, so the local side stops receiving.
					if(webRTCCall.onHoldWA){
						String updatedSDP = sdp.description.replaceAll("sendrecv", "sendonly").replaceAll("recvonly","inactive");
						sdp = new SessionDescription(sdp.type, updatedSDP);
					}else{
						// For a first answer (no local SDP yet) while no video is being sent,
						// every sendonly in the SDP becomes inactive.
						if(webRTCCall.getLocalSDP() == null && sdp.type == SessionDescription.Type.ANSWER && !isVideoSent){
							String updatedSDP = sdp.description.replaceAll("sendonly", "inactive");
							sdp = new SessionDescription(sdp.type, updatedSDP);
						}else if(webRTCCall.getRemoteDescription() != null && webRTCCall.getRemoteDescription().description.contains("m=video") && 
								SDPParser.getVideoMediaLevel(webRTCCall.getRemoteDescription().description).direction.equals("recvonly") &&
								!isVideoSent){
							// Only the text after the first "m=video" is edited, so the audio
							// section in sdps[0] keeps its direction.
							String[] sdps = sdp.description.split("m=video");
							sdps[1] =sdps[1].replaceAll("sendonly", "inactive");
							String updatedSDP = sdps[0]+"m=video"+sdps[1];
							sdp = new SessionDescription(sdp.type, updatedSDP);
						}
					}
					
					// When a video line exists, its crypto key is forced to match the audio key,
					// so both sections carry one key.
					if(Utils.sdpContainsVideoMline(sdp.description)){
						String audioCryptoString = SDPParser.getAudioMediaLevel(sdp.description).cryptoKey;
						String videoCryptoString = SDPParser.getVideoMediaLevel(sdp.description).cryptoKey;
						
						if(!videoCryptoString.equals(audioCryptoString)){
							// Escapes regex metacharacters so the key is matched literally; for
							// example "a+b" becomes "a\+b" before replaceAll.
							String tempCrypto = videoCryptoString.replaceAll("(?=[]\\[+&|!(){}^\"~*?:\\\\-])", "\\\\");
							String updatedSDP = sdp.description.replaceAll(tempCrypto, audioCryptoString);
							sdp = new SessionDescription(sdp.type, updatedSDP);
						}
					}
					
					// Two more Utils passes follow, and each rebuilds the description with the
					// same type.
					String lastFormattedSDP = Utils.removeCryptoZeroLines(sdp.description);
					sdp = new SessionDescription(sdp.type, lastFormattedSDP);
					
					lastFormattedSDP = Utils.removeRTXCodec(sdp.description);
					sdp = new SessionDescription(sdp.type, lastFormattedSDP);
					
					// Codec preference is applied inside setLocalSDP before the description is
					// set.
					setLocalSDP(webRTCCall, sdp);
				}
			}
		});
	}

	@Override
	public void onSetFailure(final String error) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				String msg = "SDP Set Failure: "+error;
				LogManager.log(Constants.LogLevel.ERROR,TAG,msg+" SDP : \n"+sdpString);
				onCompletion(false);
			}
		});
	}

	@Override
	public void onSetSuccess() {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				// Defers success only while gathering is unfinished and a local description
				// exists. After setting only a remote description, completion is reported at once.
				if (webRTCCall.observer.getICeGatheringState() != PeerConnection.IceGatheringState.COMPLETE
						&& webRTCCall.peerConnection.getLocalDescription() != null) {
					CompletionListener completion = new CompletionListener() {
						@Override
						public void onComplete() {
							onCompletion(true);
						}
					};
					webRTCCall.observer.waitUntilICEGatheringComplete(completion);
				} else {
					onCompletion(true);
				}
			}
		});
	}

	/**
	 * Set local SDP for WebRTC calls
	 * @param call : {@link WebRTCCall}
	 * @param sessionDescription : {@link SessionDescription}
	 */
	public void setLocalSDP(WebRTCCall call, SessionDescription sessionDescription) {
		webRTCCall = call;
		SDPAdaptor sdpAdaptor = new SDPAdaptor();
		// Codec preference is computed from the new description together with the call's current
		// local SDP.
		String audioCodecString = sdpAdaptor.setPreferredCodecs(sessionDescription.description, call.getLocalSDP());
		sessionDescription = new SessionDescription(sessionDescription.type,audioCodecString);

		// Kept so onSetFailure can log the exact SDP that was rejected.
		sdpString = sessionDescription.description;
		webRTCCall.peerConnection.setLocalDescription(this, sessionDescription);
	}

	/**
	 * Set remote SDP for WebRTC calls
	 * @param call : {@link WebRTCCall}
	 * @param sessionDescription : {@link SessionDescription}
	 */
	public void setRemoteSDP(WebRTCCall call, SessionDescription sessionDescription) {
		webRTCCall = call;
		SDPAdaptor adaptor = new SDPAdaptor();
		// The remote SDP's video level is passed through the adaptor's crypto check before it is
		// applied.
		String sdpDescription = adaptor.checkCyrptoForVideoLevel(sessionDescription.description);
		sessionDescription = new SessionDescription(sessionDescription.type,sdpDescription);
		
		sdpString = sdpDescription;
		webRTCCall.peerConnection.setRemoteDescription(this, sessionDescription);
	}
	
	/**
	 * Create offer to WebRTC call
	 * @param call : {@link WebRTCCall}
	 */
	public void createOfferToWebRTCCall(WebRTCCall call){
		webRTCCall = call;
        // Constraints follow whether the call will send video and whether it uses a single m-line.
        MediaConstraints constraints = Utils.createMediaConstraints(call.willSendVideo,call.useSingleMLine);
        webRTCCall.peerConnection.createOffer(this,constraints);
	}
	
	/**
	 * Create answer to WebRTC call
	 * @param call : {@link WebRTCCall}
	 */
	public void createAnswerToWebRTCCall(WebRTCCall call){
		webRTCCall = call;
        MediaConstraints constraints = Utils.createMediaConstraints(call.willSendVideo,call.useSingleMLine);
        webRTCCall.peerConnection.createAnswer(this, constraints);
	}
	
	/**
	 * Sets remote SDP of WebRTC call with workaround
	 * @param call : {@link WebRTCCall}
	 * @param sessionDescription : {@link SessionDescription}
	 */
	public void setRemoteSDPOfWebRTCCallWithWorkaround(WebRTCCall call, SessionDescription sessionDescription){
		webRTCCall = call;
		final SessionDescription sdp = sessionDescription;
		boolean draft07 = true;
		// The provisional copy has its video track removed through Utils, with the draft07 flag
		// set to true.
		final String provisionalSDP = Utils.modifySDPToRemoveVideoTrack(sessionDescription.description, draft07);
		
		// At step 0 the provisional PRANSWER has been applied, and on success the original SDP is
		// set through this same inner observer. Its completion therefore arrives here as step 1
		// and is passed on to the outer observer. A failure at step 0 ends the chain, because no
		// further operation is started.
		SDPObserver observer = new SDPObserver() {
			@Override
			public void onCompletion(boolean success) {
				if (step == 0) {
					if (success) {
						LogManager.log(Constants.LogLevel.TRACE,TAG,"Remote media stream is dropped");
						setRemoteSDP(call, sdp);
					} else {
						LogManager.log(Constants.LogLevel.ERROR,TAG,"Error occurred while trying to drop Remote media stream");
						SDPObserver.this.onCompletion(success);
					}
				} else if (step == 1) {
					SDPObserver.this.onCompletion(success);
					logSDPs();
				}
				step++;
			}
		};
		// Starts the chain; every completion of this inner observer comes back to its onCompletion
		// above.
		observer.setRemoteSDP(call, new SessionDescription(SessionDescription.Type.PRANSWER, provisionalSDP));
	}

	/**
	 * Create answer with workaround
	 * @param call : {@link WebRTCCall}
	 * @param offerSDP : {@link SessionDescription}
	 */
	public void createAnswerWithWorkaround(WebRTCCall call, SessionDescription offerSDP){
		webRTCCall = call;
		final SessionDescription sdp = offerSDP;
		boolean draft07 = true;
		// The offer with video removed is applied first, as an OFFER, before the real offer.
		final String provisionalSDP = Utils.modifySDPToRemoveVideoTrack(offerSDP.description, draft07);
		SessionDescription remoteSDP = new SessionDescription(SessionDescription.Type.OFFER,provisionalSDP);
		
		// The steps are: 0, the provisional offer is set; 1, the real offer is set; 2, the answer
		// created by this inner observer has been rewritten and set as local. A failure at any
		// step goes straight to the outer onCompletion. A createAnswer failure also arrives at
		// step 2 through onCreateFailure.
		SDPObserver observer = new SDPObserver() {
			@Override
			public void onCompletion(boolean success) {
				
				if(step == 0){
					if(success){
						LogManager.log(Constants.LogLevel.TRACE,TAG,"Remote media stream is dropped");
						setRemoteSDP(call,sdp);
					}else{
						String msg = "Error occurred while trying to drop Remote media stream";
								LogManager.log(Constants.LogLevel.ERROR,TAG,msg);
						SDPObserver.this.onCompletion(success);
					}
				}else if(step == 1){
					if(success){
						LogManager.log(Constants.LogLevel.TRACE,TAG,"Remote SDP is set");
						createAnswerToWebRTCCall(call);
					}else{
						String msg = "Error occurred while setting remote offer";
								LogManager.log(Constants.LogLevel.ERROR,TAG,msg);
						SDPObserver.this.onCompletion(success);
					}
				}else if(step == 2){
					SDPObserver.this.onCompletion(success);
					
					logSDPs();
				}
				
				step++;
			}
		};
		observer.setRemoteSDP(call, remoteSDP);
	}
	
	/*
	 * Used to list Local and Remote SDPs for logging purpose
	 */
	private void logSDPs(){
		String logMessage = "SDPs are negotiated, Local SDP : \n";
		// A missing local SDP is logged as an empty section.
		logMessage += webRTCCall.getLocalSDP() != null ? webRTCCall.getLocalSDP() : "";
		LogManager.log(Constants.LogLevel.TRACE,TAG,logMessage);
		logMessage = "\n--------------\nRemote SDP : \n";
		logMessage += webRTCCall.getRemoteDescription() != null ? webRTCCall.getRemoteDescription().description : "";
		LogManager.log(Constants.LogLevel.TRACE,TAG,logMessage);
	}
	
	protected boolean isRemotelyHeldByRFC2543(){
		return this.isRemotelyHeld() == RemoteHoldState.REMOTELY_HOLD_OLD;
	}
}
