/*
 * Implements the call service contract of its base class as one lazily created shared instance.
 * Only DID association and disassociation, forward acknowledgement, the base URL and the GSM-call
 * check do real work. The call-creation, settings, in-call and camera methods throw
 * UnsupportedOperationException. The working requests follow one pattern: read the USER access
 * token, check the input, build an HttpQuery holding the token plus one parameter, and send it
 * asynchronously to the host URL from KandyGlobalSettings at a path made by
 * KandyServicesPathBuilder. Results come back only through the handler that wraps the caller's
 * listener.
 */
package com.ixroto.kandy.providers.kandy.services;

import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.HttpQuery;
import com.ixroto.kandy.communication.HttpRequestHelper;
import com.ixroto.kandy.core.config.KandyGlobalSettings;
import com.ixroto.kandy.core.services.base.KandyAccessTokenHelper;
import com.ixroto.kandy.core.services.base.KandyResponseHandler;
import com.ixroto.kandy.core.services.base.KandyServicesPathBuilder;
import com.ixroto.kandy.core.services.call.KandyBaseCallCoreService;
import com.ixroto.kandy.core.services.call.cb.CallForwardAckResponseHandler;
import com.ixroto.kandy.core.services.call.cb.CallForwardAckResponseListener;
import com.ixroto.kandy.port.telephony.KandyTelephonyManager;

import org.apache.http.util.TextUtils;

/*
 * The Class KandyCallCoreServices.
 */
public class KandyCallCoreServices extends KandyBaseCallCoreService {
    /** The sInstance. */
    private static KandyCallCoreServices sInstance = null;
    private static final String TAG = KandyCallCoreServices.class.getSimpleName();

    /**
     * Instantiates a new KandyCallCoreServices.
     * 
     */
    private KandyCallCoreServices() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Builds the association path by chaining the API version, users, DID users list, users again
     * and the unMute segment; the exact text comes from the builder.
     */
    private String getDIDAssociatePath() {
        KandyServicesPathBuilder builder = new KandyServicesPathBuilder();
        builder.withKandyRestAPIVersion().withUsers().withDidUsersList().withUsers().withUnMute();
        return builder.build();
    }

    /**
     * Uses the same chain as getDIDAssociatePath except for the final segment, which is mute, so
     * the two DID requests differ only in that last element.
     */
    private String getDIDDisAssociatePath() {
        KandyServicesPathBuilder builder = new KandyServicesPathBuilder();
        builder.withKandyRestAPIVersion().withUsers().withDidUsersList().withUsers().withMute();
        return builder.build();
    }

    /**
     * Gets the single instance of KandyCallCoreServices.
     * 
     * @return single instance of KandyCallCoreServices
     */
    public static synchronized KandyCallCoreServices getInstance() {
        // Creation happens under the class lock that synchronized takes, so concurrent first
        // callers all get the same object.
        if (sInstance == null) {
            sInstance = new KandyCallCoreServices();
        }
        return sInstance;
    }

    @Override
    public void associateDID(String DID, KandyResponseListener responseListener) {
        KandyLog.d(TAG, "associateDID: " + DID);

        String accessToken = KandyAccessTokenHelper
                .getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);
        // A missing token fails with code 60001 before the DID is checked. responseListener is
        // called without a null check, so callers must pass one.
        if (accessToken == null) {
            KandyLog.e(TAG, "associateDID:  invalid accessToken");
            responseListener.onRequestFailed(60001, "associateDID:  invalid accessToken");
            return;
        }

        // TextUtils.isEmpty rejects both null and an empty string. This also reports 60001, so a
        // token failure and a DID failure can be told apart only by the message text.
        if (TextUtils.isEmpty(DID)) {
            KandyLog.e(TAG, "associateDID:  missing DID");
            responseListener.onRequestFailed(60001, "associateDID:  missing DID");
            return;
        }

        // The query carries the token and the did parameter, and the request body is null.
        HttpQuery query = KandyAccessTokenHelper.createQuery(accessToken);
        query.add("did", DID);

        // postAsync returns at once, and KandyResponseHandler later reports success or failure to
        // responseListener.
        HttpRequestHelper.postAsync(getBaseURL(), getDIDAssociatePath(), query, null,
                new KandyResponseHandler(responseListener));
    }

    @Override
    public IKandyOutgoingCall createGSMCall(KandyRecord callee) {
        KandyLog.d(TAG, "createGSMCall: callee: " + callee);
        // Logs the callee and then throws. This provider creates no GSM calls, and the same holds
        // for the other create methods below.
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyOutgoingCall createOutCall(KandyRecord caller, String callee,
            KandyOutgoingPSTNCallOptions outgingPSTNCallOption) {
        KandyLog.d(TAG, "createOutCall: callee: " + callee);
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyOutgoingCall createSIPCall(KandyRecord callee) {
        KandyLog.d(TAG, "createSIPCall: callee: " + callee);
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyOutgoingCall createSIPTrunkCall(KandyRecord caller, KandyRecord callee) {
        KandyLog.d(TAG, "createSIPTrunkCall: caller: " + caller + " callee: " + callee);
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyOutgoingCall createTestCall() {
        KandyLog.d(TAG, "createTestCall");
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyOutgoingCall createVoipCall(KandyRecord caller, KandyRecord callee,
            KandyOutgingVoipCallOptions isStartVideo) {
        KandyLog.d(TAG, "createVoipCall: callee: " + callee + " isStartVideo: " + isStartVideo);
        throw new UnsupportedOperationException();
    }

    @Override
    public void disassociateDID(String DID, KandyResponseListener responseListener) {
        KandyLog.d(TAG, "disassociateDID: " + DID);
        String accessToken = KandyAccessTokenHelper
                .getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);
        // Applies the same checks and error code as associateDID, in the same order.
        if (accessToken == null) {
            KandyLog.e(TAG, "disassociateDID:  invalid accessToken");
            responseListener.onRequestFailed(60001, "disassociateDID:  invalid accessToken");
            return;
        }

        if (TextUtils.isEmpty(DID)) {
            KandyLog.e(TAG, "disassociateDID:  missing DID");
            responseListener.onRequestFailed(60001, "disassociateDID:  missing DID");
            return;
        }

        HttpQuery query = KandyAccessTokenHelper.createQuery(accessToken);
        query.add("did", DID);

        // Differs from associateDID only in the path that getDIDDisAssociatePath builds.
        HttpRequestHelper.postAsync(getBaseURL(), getDIDDisAssociatePath(), query, null,
                new KandyResponseHandler(responseListener));
    }

    @Override
    public void forwardAck(String call_id, CallForwardAckResponseListener responceListener) {
        KandyLog.d(TAG, "forwardACK call_id: " + call_id);
        String accessToken = KandyAccessTokenHelper
                .getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);
        // Unlike the DID methods, a missing token only logs and returns, so responceListener is
        // never called.
        if (accessToken == null) {
            KandyLog.e(TAG, "forwardACK:  invalid accessToken");
            return;
        }
        HttpQuery query = KandyAccessTokenHelper.createQuery(accessToken);
        // call_id is optional; when it is null, the request is sent without that parameter.
        if (call_id != null) {
            query.add("call_id", call_id);
        }
        // This is a GET to the forward path from getPath, and CallForwardAckResponseHandler turns
        // the reply into calls on responceListener.
        HttpRequestHelper.getAsync(getBaseURL(), getPath(), query, null,
                new CallForwardAckResponseHandler(responceListener));
    }

    @Override
    public String getBaseURL() {
        return KandyGlobalSettings.getInstance().getKandyHostURL();
    }

    /**
     * Builds the path from the API version, users, calls and forward segments; forwardAck uses it
     * for its request.
     */
    public String getPath() {
        final KandyServicesPathBuilder builder = new KandyServicesPathBuilder();
        builder.withKandyRestAPIVersion().withUsers().withCalls().withForward();
        return builder.build();
    }

    @Override
    public KandyCallSettings getSettings() {
        KandyLog.d(TAG, "getSettings");
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isInCall() {
        // Unlike isInGSMCall, this check is not supported and always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isInGSMCall() {
        // Delegates to the shared KandyTelephonyManager instance, which reports whether a cellular
        // call is in progress.
        return KandyTelephonyManager.getInstance().isInGSMCall();
    }

    @Override
    public void rotateCameraOrientationToPosition(KandyVideoCallImageOrientation imageOrientation) {
        KandyLog.d(TAG, "rotateCameraOrientationToPosition: orientation: " + imageOrientation);
        throw new UnsupportedOperationException();
    }
}
