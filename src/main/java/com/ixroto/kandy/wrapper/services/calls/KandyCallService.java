/*
 * Forwards each call-service operation to the call service reached through KandyCore routing:
 * creating VOIP, PSTN and SIP trunk calls, associating numbers, checking call state, rotating the
 * camera and managing notification listeners. Arguments and listeners pass through unchanged and
 * return values come straight back. The class adds no checks or state of its own beyond its lazily
 * created singleton.
 */
package com.ixroto.kandy.wrapper.services.calls;

import com.ixroto.kandy.api.services.calls.IKandyCallService;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

/**
 * API of Kandy Call Service
 * 
 * KandyCallService allows creating outgoing VOIP/PSTN calls and manipulation with those on your backend.
 * KandyCallService gives ability to catch incoming calls notifications, check state of present call,
 * Rotate call streams video/photo according to current screen device orientation.
 */
public class KandyCallService implements IKandyCallService {
	
	private static final String TAG = KandyCallService.class.getSimpleName();

	private static KandyCallService sInstance = null;

	/**
	 * This Constructor is intentionally private since only one instance of this
	 * should exist
	 */
	private KandyCallService() {
		KandyLog.d(TAG, "initialize " + TAG);
	}

	/**
	 * Synchronized lazy creation means at most one instance exists, and the first call logs its
	 * creation.
	 */
	public synchronized static KandyCallService getInstance() {
		if (sInstance == null) {
			sInstance = new KandyCallService();
		}
		return sInstance;
	}



// ---------------------------------------Methods implementations------------------------------------

	@Override
	public void associateDID(String DID, KandyResponseListener listener) {
		// associateDID and disassociateDID form a pair; the outcome of either reaches the caller
		// only through the given listener.
		KandyCore.getInstance().getRouting().getCallService().associateDID(DID, listener);
	}

	

	@Override
	public IKandyOutgoingCall createPSTNCall(KandyRecord caller, String callee, KandyOutgoingPSTNCallOptions outgingPSTNCallOption) {
		// The PSTN callee is a plain String rather than a KandyRecord, and the core method invoked
		// is createOutCall; the returned call object comes from the core as is.
		return KandyCore.getInstance().getRouting().getCallService().createOutCall(caller, callee, outgingPSTNCallOption);
	}

	

	@Override
	public IKandyOutgoingCall createSIPTrunkCall(KandyRecord caller, KandyRecord callee) {
		return KandyCore.getInstance().getRouting().getCallService().createSIPTrunkCall(caller, callee);
	}



	@Override
	public IKandyOutgoingCall createVoipCall(KandyRecord caller, KandyRecord callee, KandyOutgingVoipCallOptions outgingVoipCallOption) {
		return KandyCore.getInstance().getRouting().getCallService().createVoipCall(caller, callee, outgingVoipCallOption);
	}

	

	@Override
	public void disassociateDID(String DID, KandyResponseListener listener) {
		KandyCore.getInstance().getRouting().getCallService().disassociateDID(DID, listener);
	}

	

	@Override
	public KandyCallSettings getSettings() {
		return KandyCore.getInstance().getRouting().getCallService().getSettings();
	}



	@Override
	public boolean isInCall() {
		// isInCall and isInGSMCall read from the core on every call, so the answer reflects the
		// core's state at that moment rather than a cached value.
		return KandyCore.getInstance().getRouting().getCallService().isInCall();
	}



	@Override
	public boolean isInGSMCall() {
		return KandyCore.getInstance().getRouting().getCallService().isInGSMCall();
	}



	@Override
	public void registerNotificationListener(KandyCallServiceNotificationListener listener) {
		// The interface names map onto the core's registerServiceNotificationsListener and
		// unregisterServiceNotificationsListener, so keep the two wrappers paired when renaming
		// either.
		KandyCore.getInstance().getRouting().getCallService().registerServiceNotificationsListener(listener);
	}

	

	@Override
	public void rotateCameraOrientationToPosition(KandyVideoCallImageOrientation orientation) {
		KandyCore.getInstance().getRouting().getCallService().rotateCameraOrientationToPosition(orientation);
	}

	
	@Override
	public void unregisterNotificationListener(KandyCallServiceNotificationListener listener) {
		KandyCore.getInstance().getRouting().getCallService().unregisterServiceNotificationsListener(listener);
	}



}
