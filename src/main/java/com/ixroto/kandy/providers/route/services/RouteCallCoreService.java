/*
 * Presents one call service that forwards each operation to the call service of either the KANDY
 * or the SPIDER provider. The provider is fetched from KandyCore on every call, never kept in a
 * field. Call creation, the active call, camera rotation and most call events go to SPIDER. DID
 * association, forward acknowledgement, the base URL, GSM-call status, missed calls and voicemail
 * go to KANDY. The two paths meet in handleReceivedNotification, which acknowledges an incoming
 * push through KANDY and then hands the answer to SPIDER; only the call settings object lives
 * here.
 */
package com.ixroto.kandy.providers.route.services;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.services.call.api.IKandyCallCoreService;
import com.ixroto.kandy.core.services.call.cb.CallForwardAckResponseListener;
import com.ixroto.kandy.providers.KandyProviderName;
import com.ixroto.kandy.providers.spider.services.call.SpidrCallCoreService;

/**
 * A {@link IKandyCallCoreService} implementation that delegates its calls to the call services of the KANDY and
 * SPIDER providers.
 */
public class RouteCallCoreService implements KandyCallServiceNotificationListener, IKandyCallCoreService {

    private static final String TAG = RouteRegistrationCoreService.class.getSimpleName();

    /**
     * Single shared instance, created lazily by getInstance and never cleared.
     */
    private static RouteCallCoreService sInstance = null;
    /**
     * Created once in the constructor and returned as-is by getSettings, so every caller shares
     * this one mutable object rather than either provider's settings.
     */
    private KandyCallSettings mSettings;

    private RouteCallCoreService() {
        KandyLog.d(TAG, "initialize " + TAG);
        mSettings = new KandyCallSettings();
    }

    /**
     * Synchronized lazy creation so concurrent first calls still yield a single instance.
     */
    public static synchronized RouteCallCoreService getInstance(){
        if(sInstance == null)
            sInstance = new RouteCallCoreService();
        return sInstance;
    }

    @Override
    public void associateDID(String aDID, KandyResponseListener aListener) {
        // DID association is handled by KANDY, and the caller's listener is passed through
        // unchanged, so its callbacks come straight from that provider.
        KandyCore.getInstance().getProvider(KandyProviderName.KANDY).getCallService().associateDID(aDID, aListener);
    }

    @Override
    public IKandyOutgoingCall createGSMCall(KandyRecord aRecord) {
        // Every outgoing-call factory here (GSM, PSTN, SIP, SIP trunk, test and VoIP) goes to
        // SPIDER, and the call object returned is the one SPIDER built.
        return KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getCallService().createGSMCall(aRecord);
    }

    @Override
    public IKandyOutgoingCall createOutCall(KandyRecord aRecord, String aLocalInternalPhoneNumber, KandyOutgoingPSTNCallOptions aOptions) {
        return KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getCallService().createOutCall(aRecord, aLocalInternalPhoneNumber, aOptions);
    }

    @Override
    public IKandyOutgoingCall createSIPCall(KandyRecord callee) {
        return KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getCallService().createSIPCall(callee);
    }

    @Override
    public IKandyOutgoingCall createSIPTrunkCall(KandyRecord aCaller, KandyRecord aCallee) {
        return KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getCallService().createSIPTrunkCall(aCaller, aCallee);
    }

    @Override
    public IKandyOutgoingCall createTestCall() {
        return KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getCallService().createTestCall();
    }

    @Override
    public IKandyOutgoingCall createVoipCall(KandyRecord caller, KandyRecord callee, KandyOutgingVoipCallOptions outgoingCallOptions) {
        return KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getCallService().createVoipCall(caller, callee, outgoingCallOptions);
    }

    @Override
    public void disassociateDID(String DID, KandyResponseListener aListener) {
        // Disassociation goes to the same KANDY service as associateDID, so both halves of a DID
        // change use one provider.
        KandyCore.getInstance().getProvider(KandyProviderName.KANDY).getCallService().disassociateDID(DID, aListener);
    }

    @Override
    public void forwardAck(String callerId, CallForwardAckResponseListener responseListener) {
        // Forward acknowledgement goes to KANDY; handleReceivedNotification relies on this reply
        // to learn whether an SDP came with the incoming call.
        KandyCore.getInstance().getProvider(KandyProviderName.KANDY).getCallService().forwardAck(callerId, responseListener);
    }

    @Override
    public IKandyCall getActiveCall() {
        // The active call is asked of SPIDER, the provider that created outgoing calls through
        // this class.
        return KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getCallService().getActiveCall();
    }

    @Override
    public String getBaseURL() {
        // The base URL is KANDY's, not SPIDER's.
        return KandyCore.getInstance().getProvider(KandyProviderName.KANDY).getCallService().getBaseURL();
    }

    @Override
    public KandyCallSettings getSettings() {
        return mSettings;
    }

    /**
     * 1. send FORWARD_ACK
     * 2. on ack success trigger SpidrCallCoreService.receivePushNotification
     */
    public void handleReceivedNotification(final KandyIncomingCallMessage aIncomingCall,
                                           KandyResponseListener responseListener) {
        KandyLog.d(TAG, "handleReceivedNotification: incomingCall: " + aIncomingCall);

        // Fails fast unless the access layer reports CONNECTED. The listener, if any, gets the
        // fixed code 1004, and no forward acknowledgement is sent.
        if(!Kandy.getAccess().getConnectionState().equals(KandyConnectionState.CONNECTED)){
            KandyLog.e(TAG, "handlePushNotification Application is not connnected, push event cannot be handled");
            if(responseListener != null)
                responseListener.onRequestFailed(1004, "Application is not connnected, push event cannot be handled");
            return;
        }

        // The acknowledgement goes out through this class's forwardAck, and so through KANDY,
        // keyed by the incoming call's id; aIncomingCall must be non-null here.
        forwardAck(aIncomingCall.getCallId(), new CallForwardAckResponseListener() {
            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.e(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
                // KANDY's failure code and message are passed on unchanged, and SPIDER is never
                // told about the push.
                if(responseListener != null)
                    responseListener.onRequestFailed(responseCode, err);
            }

            @Override
            public void onRequestSuccess(boolean isSdpExist, String receivedSdp) {
                // On success SPIDER is handed the SDP flag and text first, and only then is the
                // caller told. The cast on the next line requires SPIDER's call service to be a
                // SpidrCallCoreService; otherwise a ClassCastException escapes before the listener
                // hears anything.
                KandyLog.d(TAG, "onRequestSuccess: SDP: " + receivedSdp);
                ((SpidrCallCoreService) KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getCallService()).receivePushNotification(isSdpExist, receivedSdp);
                if(responseListener != null)
                    responseListener.onRequestSucceded();
            }
        });
    }

    @Override
    public boolean isInCall() {
        // Reflects only SPIDER's calls, while isInGSMCall below asks KANDY even though GSM calls
        // are created through SPIDER.
        return KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getCallService().isInCall();
    }

    @Override
    public boolean isInGSMCall() {
        return KandyCore.getInstance().getProvider(KandyProviderName.KANDY).getCallService().isInGSMCall();
    }

    @Override
    public void onCallStateChanged(KandyCallState callState, IKandyCall kandyCall) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).
                getCallService()).onCallStateChanged(callState, kandyCall);
    }

    @Override
    public void onGSMCallConnected(IKandyCall call) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).
                getCallService()).onGSMCallConnected(call);
    }

    @Override
    public void onGSMCallDisconnected(IKandyCall call) {
        ((KandyCallServiceNotificationListener)KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).
                getCallService()).onGSMCallDisconnected(call);
    }

    @Override
    public void onGSMCallIncoming(IKandyCall call) {
        ((KandyCallServiceNotificationListener)KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).
                getCallService()).onGSMCallIncoming(call);
    }

    @Override
    public void onIncomingCall(IKandyIncomingCall kandyIncomingCall) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).
                getCallService()).onIncomingCall(kandyIncomingCall);
    }

    @Override
    public void onMissedCall(KandyMissedCallMessage missedCallParams) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getProvider(KandyProviderName.KANDY).
                getCallService()).onMissedCall(missedCallParams);
    }

    @Override
    public void onVideoStateChanged(IKandyCall call,
                                    boolean isReceivingVideo, boolean isSendingVideo) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getCallService()).
                onVideoStateChanged(call, isReceivingVideo, isSendingVideo);
    }

    @Override
    public void onWaitingVoiceMailCall(KandyWaitingVoiceMailMessage waitingVoiceMailCallParams) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance().getProvider(KandyProviderName.KANDY).getCallService()).
                onWaitingVoiceMailCall(waitingVoiceMailCallParams);
    }

    @Override
    public void registerServiceNotificationsListener(KandyCallServiceNotificationListener aServiceListener) {
        KandyCore.getInstance().getProvider(KandyProviderName.KANDY).getCallService().registerServiceNotificationsListener(aServiceListener);
        KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getCallService().registerServiceNotificationsListener(aServiceListener);
    }

    @Override
    public void rotateCameraOrientationToPosition(KandyVideoCallImageOrientation newOrientation) {
        // Camera rotation is applied through SPIDER, the same provider that creates and tracks
        // calls here.
        KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getCallService().rotateCameraOrientationToPosition(newOrientation);
    }

    @Override
    public void unregisterServiceNotificationsListener(KandyCallServiceNotificationListener aServiceListener) {
        KandyCore.getInstance().getProvider(KandyProviderName.KANDY).getCallService().unregisterServiceNotificationsListener(aServiceListener);
        KandyCore.getInstance().getProvider(KandyProviderName.SPIDER).getCallService().unregisterServiceNotificationsListener(aServiceListener);
    }
}
