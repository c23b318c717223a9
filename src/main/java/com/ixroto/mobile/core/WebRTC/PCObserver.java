/*
 * Receives peer connection callbacks from the WebRTC library, hands each to the shared dispatcher,
 * and there either logs the event or forwards added and removed media streams to the attached
 * call. It also tracks the ICE gathering state and runs a one-shot completion listener once
 * gathering reaches COMPLETE. SDPObserver reads the state through getICeGatheringState and
 * registers the listener through waitUntilICEGatheringComplete after a description is set.
 * setWebRTCCall must be called first; without a call, stream events and gathering completion only
 * log an error.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCThreadDispatcher;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection.IceConnectionState;
import org.webrtc.PeerConnection.IceGatheringState;
import org.webrtc.PeerConnection.Observer;
import org.webrtc.PeerConnection.SignalingState;

/**
 * Peer Connection Observer
 */
public class PCObserver implements Observer{
	/**
	 * One-shot listener: it is cleared right after it runs, so a later COMPLETE report does not
	 * fire it a second time.
	 */
	private CompletionListener iceGatheringComletion = null;
	private String TAG = "WebRTC.PCObserver :: ";
	private WebRTCCall webRTCCall;
	/**
	 * Starts as NEW and is written directly on the callback thread in onIceGatheringChange, before
	 * the logging task is dispatched, so reads see the latest reported state at once.
	 */
	private IceGatheringState iceGatheringState = IceGatheringState.NEW;
	private WebRTCThreadDispatcher threadDispatcher = WebRTCThreadDispatcher.getInstance();
	
	/**
	 * SDPObserver.onSetSuccess uses this to choose between waiting for gathering and completing at
	 * once.
	 */
	protected IceGatheringState getICeGatheringState(){
		return this.iceGatheringState;
	};

	@Override
	public void onAddStream(final MediaStream stream) {
		// The stream is forwarded from the dispatched task, not from the library callback itself.
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				if (webRTCCall != null) {
					LogManager.log(Constants.LogLevel.INFO,TAG,"New stream added with v:"+ stream.videoTracks.size() + 
							" a:" + stream.audioTracks.size());
					webRTCCall.onAddStream(stream);
				} else {
					LogManager.log(Constants.LogLevel.ERROR,TAG,"onAddStream WebRTCCall Object is null");
				}
			}
		});
	}

	@Override
	public void onDataChannel(final DataChannel dc) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				String msg = "Program doesn't use data channels, but got: "+dc.label()+" anyway!";
				LogManager.log(Constants.LogLevel.WARNING,TAG,msg);
			}
		});        
	}

	@Override
	public void onIceCandidate(final IceCandidate candidate) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.INFO,TAG,"New ICE Candidate: "+String.valueOf(candidate));			
			}
		});
	}

	@Override
	public void onIceConnectionChange(final IceConnectionState newState) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.WARNING,TAG,"Ice Connection State Changed to "+String.valueOf(newState));			
			}
		});
	}

	@Override
	public void onIceGatheringChange(final IceGatheringState newState) {
		// Stored before dispatching so that a listener registered in the meantime is checked
		// against the current state.
		iceGatheringState = newState;
		
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.INFO,TAG,"Ice Gathering State Changed to "+String.valueOf(newState));			
				// If gathering completes while no call is attached, the listener is not run and
				// stays registered.
				if(newState == IceGatheringState.COMPLETE){
					if(webRTCCall != null){
						LogManager.log(Constants.LogLevel.INFO,TAG,"Ice Gathering completed");
						// A listener registered after COMPLETE has already been delivered is never
						// run here; onSetSuccess avoids this by checking the state first and
						// completing directly.
						if(iceGatheringComletion != null){
							iceGatheringComletion.onComplete();
							iceGatheringComletion = null;
						}
					}else{
						LogManager.log(Constants.LogLevel.ERROR,TAG,"onIceGatheringChange WebRTCCall Object is null");
					}				
				}
			}
		});		
	}

	@Override
	public void onRemoveStream(final MediaStream stream) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				if (webRTCCall != null) {
					webRTCCall.onRemoveStream(stream);
				} else {
					LogManager.log(Constants.LogLevel.ERROR,TAG,"onRemoveStream WebRTCCall Object is null");
				}
			}
		});
	}

	@Override
	public void onRenegotiationNeeded() {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.WARNING,TAG,"Renogatiation is needed");
			}
		});		
	}

	@Override
	public void onSignalingChange(final SignalingState newState) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.WARNING,TAG,"Signaling State Changed to "+String.valueOf(newState));
			}
		});
	}

	public void setWebRTCCall(WebRTCCall call){
		webRTCCall = call;
	}
	
	/**
	 * Replaces any pending listener, so only the most recently registered one fires.
	 */
	protected void waitUntilICEGatheringComplete(CompletionListener completion){
		iceGatheringComletion = completion;
	}
}
