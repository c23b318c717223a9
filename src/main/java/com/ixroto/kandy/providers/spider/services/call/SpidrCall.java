/*
 * Adapts one call on the underlying mobile call engine to the Kandy call model. Each constructor
 * wraps an incoming, outgoing or generic CallInterface, and the public request methods (accept,
 * hold, mute, establish, hangup and others) forward to that engine object. Each request that takes
 * a KandyCallResponseListener parks it in a field kept for that operation. Engine results arrive
 * through the CallApplicationListener methods, which notify the parked listener once and clear its
 * field. Call state, participants and the missed-call flag live in inherited KandyCall fields, and
 * createActivityRecord copies them into a record.
 */
package com.ixroto.kandy.providers.spider.services.call;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.calls.KandyView;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.call.api.KandyIncomingCallAnswerType;
import com.ixroto.kandy.core.services.call.model.KandyCall;
import com.ixroto.kandy.core.services.call.model.KandyCallActivityRecord;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.services.call.CallState;

import java.util.ArrayList;

public class SpidrCall extends KandyCall implements IKandyIncomingCall , IKandyOutgoingCall , CallApplicationListener {

	private final static String TAG = SpidrCall.class.getSimpleName();
	/**
	 * Every constructor sets mSpidrCall, and most requests use it directly. mSpidrIncomingCall is
	 * set only by the incoming-call constructor and mSpidrOutgoingCall only by the constructor
	 * that takes options, so accept, ignore and reject depend on the former and establish on the
	 * latter.
	 */
	private CallInterface mSpidrCall;
	private IncomingCallInterface mSpidrIncomingCall;
	private OutgoingCallInterface mSpidrOutgoingCall;
	/**
	 * There is one pending-request slot per operation. A new request of the same kind overwrites
	 * the slot, so only the latest listener hears the result, and a callback that finds the slot
	 * empty notifies nobody.
	 */
	private KandyCallResponseListener mHoldListener, mUnHoldListener, mMuteListener, mUnMuteListener, 
	mStartVideoSharingListener, mStopVideoSharingListener, mHangupListener, mRejectListener, mIgnoreListener, 
	mAcceptListener, mEstablishListener, mTransferCallListener;
	
	/**
	 * Wraps a generic engine call. Neither the incoming nor the outgoing interface field is set
	 * here, so establish on a call built this way reports failure with code 400.
	 */
	public SpidrCall(KandyRecord callee, CallInterface outgoingCall) {
		super();
		mSpidrCall = outgoingCall;
		init(callee);
	}
	
	public SpidrCall(KandyRecord callee , IncomingCallInterface incomingCallInt) {
		super();
		// init must run before the lines below, because it sets callState to INITIAL. They then
		// override that with RINGING and mark the call missed until accept clears the flag.
		init(callee);
		mSpidrCall = incomingCallInt;
		mSpidrIncomingCall = incomingCallInt;
		callId = mSpidrIncomingCall.getCallId();
		isIncomingCall = true;
		incomingCallAnswerType = KandyIncomingCallAnswerType.PENDING_USER_ANSWER;
		callState = KandyCallState.RINGING;
		isMissedCall = true;
	}
	
	/**
	 * Both media flags are decided by equality with the options, so a null option leaves both
	 * false and establish then calls establishCall(false). Example: START_CALL_WITH_VIDEO gives
	 * isCallStartedWithVideo true and isAudioOnlyCall false.
	 */
	public SpidrCall(KandyRecord callee, OutgoingCallInterface outgoingCallInt, KandyOutgingVoipCallOptions outgoingVoipCallOptions) {
		init(callee);
		mSpidrCall = outgoingCallInt;
		mSpidrOutgoingCall = outgoingCallInt;
		isCallStartedWithVideo = KandyOutgingVoipCallOptions.START_CALL_WITH_VIDEO.equals(outgoingVoipCallOptions);
		isAudioOnlyCall = KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL.equals(outgoingVoipCallOptions);
	}
	
	/**
	 * totalKandyRecords holds the local user first and the callee second, while participants holds
	 * only the callee. If KandyRecord rejects the configured username, the error is only logged
	 * and self stays null. selfParticipant then wraps null, and the first entry of
	 * totalKandyRecords is null.
	 */
	private void init(KandyRecord callee) {		
		KandyLog.d(TAG, "init: callee: " + callee);
		KandyRecord self = null;
		try {
			self = new KandyRecord(Configuration.getInstance().getUsername(), KandyRecordType.CONTACT);
		} catch (KandyIllegalArgumentException e) {
			KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		}
		selfParticipant = new SpidrCallParticipant(self);
		this.callee = callee;
		participants = new ArrayList<>(1);
		SpidrCallParticipant participant = new SpidrCallParticipant(callee);
		participants.add(participant);		
		totalKandyRecords = new ArrayList<>(2);
		totalKandyRecords.add(self);
		totalKandyRecords.add(callee);
		callState = KandyCallState.INITIAL;
	}
	

	/**
	 * The missed flag is cleared before the engine confirms anything. The view fields stored by
	 * the setters are pushed into the engine before acceptCall, so views set earlier are in place
	 * when the call is answered. acceptCallSucceed or acceptCallFailed later consumes
	 * mAcceptListener.
	 */
	@Override
	public void accept(boolean withVideo, KandyCallResponseListener listener) {
		KandyLog.d(TAG, "accept: isVideoEnabled: " + withVideo + " listener: " + listener );
		setMissedCall(false);
		mAcceptListener = listener;
		mSpidrCall.setLocalVideoView(localVideoView);
		mSpidrCall.setRemoteVideoView(remoteVideoView);
		mSpidrIncomingCall.acceptCall(withVideo);
	}

	/**
	 * The engine notifications from here through notifyCallProgressChange are received but trigger
	 * no state change or listener callback in this class; the two errorReceived overloads only
	 * log.
	 */
	@Override
	public void callStatusChanged(CallInterface call) {
		
	}

	@Override
	public boolean canReceiveVideo() {
		return mSpidrCall.canReceiveVideo();
	}

	/**
	 * Takes a snapshot of the inherited call fields at the moment of the call and stores it in
	 * callActivityRecord. Calling it before the call ends records whatever start, end and duration
	 * values are set at that time.
	 */
	@Override
	public void createActivityRecord() {
		KandyLog.d(TAG, "createActivityRecord: ");
		KandyCallActivityRecord activityRecord = new KandyCallActivityRecord();
		activityRecord.setTotalKandyRecords(totalKandyRecords);
		activityRecord.setCalleeRecord(callee);
		activityRecord.setStartTime(startTime);
		activityRecord.setDuration(duration);
		activityRecord.setDurationString(durationString);
		activityRecord.setEndTime(endTime);
		activityRecord.setMissed(isMissedCall);
		activityRecord.setForwarded(isForwarded);
        activityRecord.setTransferred(isCallTransfer);
        activityRecord.setIncomingCall(isIncomingCall);
        activityRecord.setVia(via);		
		activityRecord.setType(callType);
		activityRecord.setStartedWithVideo(isCallStartedWithVideo);
		activityRecord.setAudioOnlyCall(isAudioOnlyCall);
		// The record counts as video if either isVideoCall is set or the call started with video.
		// For example, an audio-started call with isVideoCall true still records true.
		activityRecord.setVideoCall(isVideoCall || isCallStartedWithVideo);
		KandyLog.d(TAG, "createActivityRecord: created: " + activityRecord );
		callActivityRecord = activityRecord;
	}

	/**
	 * A hangup failure reaches the listener with a null call object, whereas most other failure
	 * callbacks here pass this.
	 */
	@Override
	public void endCallFailed(CallInterface call, MobileError error) {
		if (mHangupListener != null) {
			mHangupListener.onRequestFailed(null, error.getErrorCode() , error.getErrorMessage());
			mHangupListener = null;
		}
		
	}

	@Override
	public void endCallSucceeded(CallInterface call) {
		if (mHangupListener != null) {
			mHangupListener.onRequestSucceeded(this);
			mHangupListener = null;
		}
		
	}

	@Override
	public void errorReceived(CallInterface call, MobileError error) {
		KandyLog.d(TAG, "errorReceived: callInterface: " + call + " error: " + error );
		
	}

	@Override
	public void errorReceived(MobileError error) {
		KandyLog.d(TAG, "errorReceived: error: " + error );		
	}

	@Override
	public void joinFailed(CallInterface call, MobileError error) {
		
	}

	@Override
	public void joinSucceeded(CallInterface call) {
		
	}

	@Override
	public void mediaStatusChanged(MediaState mediaState, String campResult) {
		
	}

	@Override
	public void notifyCallProgressChange(CallInterface call) {
		
	}

	/**
	 * Like reject, this marks the call missed before the engine acts. The outcome arrives through
	 * ignoreSucceed or ignoreFailed, each of which clears mIgnoreListener after notifying it.
	 */
	@Override
	public void ignore(KandyCallResponseListener listener) {
		KandyLog.d(TAG, "ignore: listener: " + listener);
		setMissedCall(true);
		mIgnoreListener = listener;
		mSpidrIncomingCall.ignoreCall();
	}

	@Override
	public void ignoreFailed(IncomingCallInterface call, MobileError error) {
		if (mIgnoreListener != null) {
			mIgnoreListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			mIgnoreListener = null;
		}
	}

	@Override
	public void ignoreSucceed(IncomingCallInterface call) {
		if (mIgnoreListener != null) {
			mIgnoreListener.onRequestSucceeded(this);
			mIgnoreListener = null;
		}
	}

	/**
	 * mute, unhold, unmute and transfer use the same pairing. The listener is parked, the engine
	 * is asked, and the matching Succeed or Failed callback notifies that listener and clears the
	 * field.
	 */
	@Override
	public void hold(KandyCallResponseListener listner) {
		KandyLog.d(TAG, "hold: listner: " + listner );
		mHoldListener = listner;
		mSpidrCall.holdCall();
	}

	@Override
	public void holdCallFailed(CallInterface call, MobileError error) {
		if (mHoldListener != null) {
			mHoldListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			mHoldListener = null;
		}
	}

	@Override
	public void holdCallSucceed(CallInterface call) {
		if (mHoldListener != null) {
			mHoldListener.onRequestSucceeded(this);
			mHoldListener = null;
		}
	}


	@Override
	public void mute(KandyCallResponseListener listner) {
		KandyLog.d(TAG, "mute: listner: " + listner );
		mMuteListener = listner;
		mSpidrCall.mute();
	}

	@Override
	public void muteCallFailed(CallInterface call, MobileError error) {
		if (mMuteListener != null) {
			mMuteListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			mMuteListener = null;
		}		
	}

	@Override
	public void muteCallSucceed(CallInterface call) {
		if (mMuteListener != null) {
			mMuteListener.onRequestSucceeded(this);
			mMuteListener = null;
		}		
	}

	@Override
	public void reject(KandyCallResponseListener listener) {
		KandyLog.d(TAG, "reject: listener: " + listener );
		setMissedCall(true);
		mRejectListener = listener;
		mSpidrIncomingCall.rejectCall();
	}

	@Override
	public void rejectCallFailed(IncomingCallInterface call, MobileError error) {
		if (mRejectListener != null) {
			mRejectListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			mRejectListener = null;
		}
	}

	@Override
	public void rejectCallSuccedded(IncomingCallInterface call) {
		if (mRejectListener != null) {
			mRejectListener.onRequestSucceeded(this);
			mRejectListener = null;
		}
	}

	@Override
	public void sendDTMF(char tone) {
		mSpidrCall.sendDTMF(tone);		
	}


	/**
	 * The view is stored in the superclass so that accept and establish can push it later. It is
	 * forwarded to the engine right away only when mSpidrCall is already set.
	 */
	@Override
	public void setLocalVideoView(KandyView localVideoView) {
		super.setLocalVideoView(localVideoView);
		if (mSpidrCall != null) {
			mSpidrCall.setLocalVideoView(localVideoView);
		}
	}

	@Override
	public void setRemoteVideoView(KandyView remoteVideoView) {
		super.setRemoteVideoView(remoteVideoView);
		if (mSpidrCall != null) {
			mSpidrCall.setRemoteVideoView(remoteVideoView);
		}
	}
	
	/**
	 * After videoStart, the engine's current mute flag is read and sent again as mute or unMute,
	 * so the audio mute state is reapplied alongside the video change. stopVideoSharing does the
	 * same after videoStop, and these extra calls register no listener of their own.
	 */
	@Override
	public void startVideoSharing(KandyCallResponseListener listner) {
		KandyLog.d(TAG, "startVideoSharing: listner: " + listner);
		mStartVideoSharingListener = listner;
		mSpidrCall.videoStart();
		if (isMute()) {
			mSpidrCall.mute();
		}
		else {
			mSpidrCall.unMute();
		}
	}

	@Override
	public void stopVideoSharing(KandyCallResponseListener listner) {
		KandyLog.d(TAG, "stopVideoSharing: listner: " + listner );
		mStopVideoSharingListener = listner;
		mSpidrCall.videoStop();
		if (isMute()) {
			mSpidrCall.mute();
		}
		else {
			mSpidrCall.unMute();
		}
	}

	

	@Override
	public void unHoldCallFailed(CallInterface call, MobileError error) {
		if (mUnHoldListener != null) {
			mUnHoldListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			mUnHoldListener = null;
		}
	}

	@Override
	public void unHoldCallSucceed(CallInterface call) {
		if (mUnHoldListener != null) {
			mUnHoldListener.onRequestSucceeded(this);
			mUnHoldListener = null;
		}
	}

	@Override
	public void unMuteCallFailed(CallInterface call, MobileError error) {
		if (mUnMuteListener != null) {
			mUnMuteListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			mUnMuteListener = null;
		}
	}

	@Override
	public void unMuteCallSucceed(CallInterface call) {		
		if (mUnMuteListener != null) {
			mUnMuteListener.onRequestSucceeded(this);
			mUnMuteListener = null;
		}
	}	

	
	/**
	 * The four video start and stop callbacks report to the call that SpidrCallCoreService returns
	 * as active, which is not necessarily this object.
	 */
	@Override
	public void videoStartFailed(CallInterface call, MobileError error) {
		if (mStartVideoSharingListener != null) {
			IKandyCall activeCall = SpidrCallCoreService.getInstance().getActiveCall();
			mStartVideoSharingListener.onRequestFailed(activeCall, error.getErrorCode(), error.getErrorMessage());
			mStartVideoSharingListener = null;
		}
	}

	@Override
	public void videoStartSucceed(CallInterface call) {
		if (mStartVideoSharingListener != null) {
			IKandyCall activeCall = SpidrCallCoreService.getInstance().getActiveCall();
			mStartVideoSharingListener.onRequestSucceeded(activeCall);
			mStartVideoSharingListener = null;
		}
		
	}

	@Override
	public void videoStopFailed(CallInterface call, MobileError error) {
		if (mStopVideoSharingListener != null) {
			IKandyCall activeCall = SpidrCallCoreService.getInstance().getActiveCall();
			mStopVideoSharingListener.onRequestFailed(activeCall, error.getErrorCode(), error.getErrorMessage());
			mStopVideoSharingListener = null;
		}
		
	}

	@Override
	public void videoStopSucceed(CallInterface call) {
		if (mStopVideoSharingListener != null) {
			IKandyCall activeCall = SpidrCallCoreService.getInstance().getActiveCall();
			mStopVideoSharingListener.onRequestSucceeded(activeCall);
			mStopVideoSharingListener = null;
		}
	}

	@Override
	public void incomingCall(IncomingCallInterface arg0) {
		
	}

	@Override
	public boolean isMute() {
		return mSpidrCall.isMute();
	}

	/**
	 * ON_DOUBLE_HOLD counts for both this method and isOtherParticipantOnHold, so with that state
	 * both return true, while ON_HOLD alone makes only this one true.
	 */
	@Override
	public boolean isOnHold() {
		return CallState.Type.ON_HOLD.equals(mSpidrCall.getCallState().getType()) || 
				CallState.Type.ON_DOUBLE_HOLD.equals(mSpidrCall.getCallState().getType());
	}

	@Override
	public boolean isOtherParticipantOnHold() {
		 return CallState.Type.REMOTELY_HELD.equals(mSpidrCall.getCallState().getType()) || 
				 CallState.Type.ON_DOUBLE_HOLD.equals(mSpidrCall.getCallState().getType());
	}

	
	/**
	 * Returns false and logs a warning when the engine call or its media state is missing;
	 * isSendingVideo applies the same fallback to the local video flag.
	 */
	@Override
	public boolean isReceivingVideo() {
		boolean isReceivingVideo = false;
		if( mSpidrCall != null && mSpidrCall.getMediaState() != null) {
			isReceivingVideo = mSpidrCall.getMediaState().remoteVideo;
		}
		else {
			KandyLog.w(TAG, "isReceivingVideo:  mSpidrCall == null OR mSpidrCall.getMediaState() == null");
		}
		
		return isReceivingVideo;
	}

	@Override
	public boolean isSendingVideo() {
		boolean isSendingVideo = false;
		if( mSpidrCall != null && mSpidrCall.getMediaState() != null) {
			isSendingVideo = mSpidrCall.getMediaState().localVideo;
		}
		else {
			KandyLog.w(TAG, "isSendingVideo:  mSpidrCall == null OR mSpidrCall.getMediaState() == null");
		}
		
		return isSendingVideo;
	}

	/**
	 * Checks run in a fixed order. First the outgoing interface is checked; then, only for calls
	 * started with video, the local view and then the remote view. The first failed check reports
	 * code 400 with a null call and returns before the listener is stored, so no later callback
	 * reaches it.
	 */
	@Override
	public void establish(KandyCallResponseListener listener) {
		if (mSpidrOutgoingCall == null) {
			KandyLog.e(TAG, "establish:  invalid OutgoingCallInterface");
			if (listener != null) {
				listener.onRequestFailed(null, 400,  " invalid OutgoingCallInterface");
			}
			return;
		}
		
		if( isCallStartedWithVideo == true ) {
			if (localVideoView == null) {
				KandyLog.e(TAG, "establish:  invalid localVideoView");
				if (listener != null) {
					listener.onRequestFailed(null, 400,  " invalid localVideoView");
				}
				return;
			}
			
			if (remoteVideoView == null) {
				KandyLog.e(TAG, "establish:  invalid remoteVideoView");
				if (listener != null) {
					listener.onRequestFailed(null, 400,  " invalid remoteVideoView");
				}
				return;
			}			
		}
		
		
		
		// For calls not started with video the views are optional, and each one is passed to the
		// engine only when it is set.
		mEstablishListener = listener;
		if (localVideoView != null ) {
			mSpidrOutgoingCall.setLocalVideoView(localVideoView);
		}
		if (remoteVideoView != null) {
			mSpidrOutgoingCall.setRemoteVideoView(remoteVideoView);
		}

		// The audio-only flag takes precedence: when it is true the video flag is never passed.
		// Otherwise establishCall receives isCallStartedWithVideo.
		if (isAudioOnlyCall == true) {
			mSpidrOutgoingCall.establishAudioCall();
		}
		else {
			mSpidrOutgoingCall.establishCall(isCallStartedWithVideo);
		}
	}

	/**
	 * Maps captureDevicePosition 0 to FACING_BACK and 1 to FACING_FRONT. A missing media state, or
	 * any other value such as 2, also yields FACING_BACK.
	 */
	@Override
	public KandyCameraInfo getCameraForVideo() {
		MediaState mediaState = mSpidrCall.getMediaState();
		if (mediaState == null) {
			KandyLog.w(TAG, "getCameraForVideo:  mSpidrCall.getMediaState() == null");
			return KandyCameraInfo.FACING_BACK;
		}
		int spidrCameraId = mediaState.captureDevicePosition;

		if (spidrCameraId == 0) {
			return KandyCameraInfo.FACING_BACK;
		}
		else if (spidrCameraId == 1) {
			return KandyCameraInfo.FACING_FRONT;
		}
		return KandyCameraInfo.FACING_BACK;
	}

	/**
	 * The engine position comes from kandyCameraInfo.toValue(). A MobileException is logged and
	 * not rethrown, so the caller gets no failure signal, and nothing happens at all when
	 * mSpidrCall is null.
	 */
	@Override
	public void switchCamera(KandyCameraInfo kandyCameraInfo) {
		if(mSpidrCall != null){
			try {
				mSpidrCall.switchCameraToPosition(kandyCameraInfo.toValue());
			} catch (MobileException e) {
				KandyLog.e(TAG, "switchCamera:  " + e.getLocalizedMessage(), e);
			}
		}
	}

	@Override
	public void establishCallFailed(OutgoingCallInterface outgoingCall,
			MobileError error) {
		if (mEstablishListener != null) {
			mEstablishListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			mEstablishListener = null;
		}
	}

	@Override
	public void establishCallSucceeded(OutgoingCallInterface outgoingCall) {
		if (mEstablishListener != null) {
			mEstablishListener.onRequestSucceeded(this);
			mEstablishListener = null;
		}
	}

	/**
	 * Without an engine call the listener gets code 400 at once. Otherwise the core service is
	 * told the call terminated before endCall is issued, so that step has already happened even if
	 * endCall throws. A MobileException reports 501 straight to the listener, while normal results
	 * arrive later through endCallSucceeded or endCallFailed.
	 */
	@Override
	public void hangup(KandyCallResponseListener listener) {
		KandyLog.d(TAG, "hangup: ");
		if (mSpidrCall == null) {
			KandyLog.e(TAG, "establish:  invalid CallInterface");
			if (listener != null) {
				listener.onRequestFailed(null, 400,  " invalid CallInterface");
			}
			return;
		}
		mHangupListener = listener;
		try {
			SpidrCallCoreService.getInstance().onCallTerminated(this);
			mSpidrCall.endCall();
		} catch (MobileException e) {
			KandyLog.e(TAG, "hangup:  " + e.getLocalizedMessage(), e );
			if (listener != null) {
				listener.onRequestFailed(null, 501, e.getLocalizedMessage());
			}
		}
	}

	/**
	 * The address is handed to the engine unchanged; transferCallSucceed or transferCallFailed
	 * later consumes the parked listener.
	 */
	@Override
	public void transfer(String address, KandyCallResponseListener listner) {
		KandyLog.d(TAG, "transefer: listner: " + listner);
		mTransferCallListener = listner;
		mSpidrCall.transferCall(address);
	}

	@Override
	public void transferCallFailed(CallInterface call, MobileError error) {
		if (mTransferCallListener != null) {
			mTransferCallListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			mTransferCallListener = null;
		}
	}

	@Override
	public void transferCallSucceed(CallInterface call) {
		if (mTransferCallListener != null) {
			mTransferCallListener.onRequestSucceeded(this);
			mTransferCallListener = null;
		}
	}

	/**
	 * Accept failure reports a null call object, while acceptCallSucceed passes this.
	 */
	@Override
	public void acceptCallFailed(IncomingCallInterface call, MobileError error) {
		if (mAcceptListener != null) {			
			mAcceptListener.onRequestFailed(null, error.getErrorCode(), error.getErrorMessage());
			mAcceptListener = null;
		}		
	}

	@Override
	public void acceptCallSucceed(IncomingCallInterface call) {
		if (mAcceptListener != null) {			
			mAcceptListener.onRequestSucceeded(this);
			mAcceptListener = null;
		}
	}

	/**
	 * After unHoldCall, the engine mute flag is read and sent again as mute or unMute, as video
	 * sharing does, so the audio mute state is reapplied after resuming.
	 */
	@Override
	public void unhold(KandyCallResponseListener listner) {
		KandyLog.d(TAG, "unHold: listner: " + listner);
		mUnHoldListener = listner;
		mSpidrCall.unHoldCall();
		if (mSpidrCall.isMute()) {
			mSpidrCall.mute();
		}
		else {
			mSpidrCall.unMute();
		}
	}

	@Override
	public void unmute(KandyCallResponseListener listner) {
		KandyLog.d(TAG, "unmute: listner: " + listner );
		mUnMuteListener = listner;
		mSpidrCall.unMute();
	}
}
