/*
 * Runs an incoming call through CallService from ringing to the end. Notifications are built as
 * gateway JSON and delivered through the notification engine. A second WebRTCCall plays the
 * calling side and answers the SDK's offers, and the local HttpFixture stands in for the REST
 * gateway, receiving the call-control PUTs. Listener callbacks land in the Recorder, and each step
 * waits on a callback, a request count or a call state before checking the next.
 */
package com.ixroto.mobile.impl.services.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixroto.mobile.MobileTestSupport;
import com.ixroto.mobile.MobileTestSupport.HttpFixture;
import com.ixroto.mobile.MobileTestSupport.Recorder;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCCall;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.core.WebRTC.sdp.SDPParser;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class IncomingCallTest {

    private HttpFixture gateway;
    private Recorder recorder = new Recorder();
    private CallApplicationListener listener = MobileTestSupport.listener(CallApplicationListener.class, recorder);
    /**
     * Set by remoteOffer; later steps apply the SDK's answer and its hold offer to this peer.
     */
    private WebRTCCall remotePeer;

    @Before
    public void setUp() throws Exception {
        // gateway() runs first because it sets the REST address and user name; the password,
        // version and login type below complete the configuration.
        gateway = MobileTestSupport.gateway("bob@example.com");
        Config.password = "secret";
        Config.kandyVersion = "none";
        Config.loginType = Constants.LoginType.NORMAL;
        // Reset before the listener is set, so the listener is attached to the instance
        // getInstance() returns after the reset.
        CallService.reset();
        CallService.getInstance().setCallApplication(listener);
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    private static String notification(String eventType, String callId, String sdp) throws Exception {
        // With a null sdp, JSONObject.put removes the key, so the callEnd notification carries no
        // sdp field; sessionData is the call id the SDK uses for the call.
        JSONObject message = new JSONObject().put("eventType", eventType)
                .put("sessionParams", new JSONObject().put("sessionData", callId).put("sdp", sdp))
                .put("callNotificationParams", new JSONObject().put("callerName", "Alice")
                        .put("callerDisplayNumber", "alice@example.com").put("calleeDisplayNumber", "bob@example.com"));
        return new JSONObject().put("notificationMessage", message).toString();
    }

    /** The offer (audio only) of the calling peer. */
    private String remoteOffer() {
        final AtomicReference<String> offer = new AtomicReference<String>();
        remotePeer = WebRTCCallManager.getInstance().createWebRTCCall();
        remotePeer.initialize(false, true, null, null);
        // Audio only and not a hold offer, the same flags as the audio case in WebRTCCallTest.
        remotePeer.createOutgoingOffer(true, false, false, new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp) {
                offer.set(sdp);
            }

            @Override
            public void onFail(MobileError error) {
                // A failure is stored as text so the wait ends instead of timing out; that text
                // then goes out as the offer and the later checks fail.
                offer.set("failed: " + error.getErrorMessage());
            }
        });
        MobileTestSupport.awaitCondition("offer", new MobileTestSupport.Condition() {
            @Override
            public boolean holds() {
                return offer.get() != null;
            }
        });
        return offer.get();
    }

    private void awaitState(final CallInterface call, final CallState.Type type) {
        MobileTestSupport.awaitCondition("state " + type, new MobileTestSupport.Condition() {
            @Override
            public boolean holds() {
                return call.getCallState().getType() == type;
            }
        });
    }

    @Test
    public void incomingCallRingsIsAnsweredHeldAndEnded() throws Exception {
        MobileTestSupport.deliver(notification("call", "session-7", remoteOffer()));
        // The first argument of incomingCall is the new call; its caller name and address come
        // from callNotificationParams.
        IncomingCallInterface call = (IncomingCallInterface) recorder.await("incomingCall").args[0];
        awaitState(call, CallState.Type.RINGING);
        assertEquals("Alice", call.getCallerName());
        assertEquals("alice@example.com", call.getCallerAddress());

        // A repeated notification of the same call is ignored.
        MobileTestSupport.deliver(notification("call", "session-7", remoteOffer()));

        // Set before accepting, since the PUT sent by acceptCall gets whatever response is set
        // when it arrives.
        gateway.respond(200, "{\"callControlResponse\":{\"statusCode\":0}}");
        call.acceptCall(false);
        recorder.await("acceptCallSucceed");
        awaitState(call, CallState.Type.IN_CALL);
        // The first request: the fixture is new for each test and nothing reached it while the
        // call rang.
        HttpFixture.Request answer = gateway.awaitRequest(1);
        assertEquals("PUT", answer.method);
        // The session id from sessionData becomes the last path segment.
        assertEquals("/rest/version/1/user/bob@example.com/callControl/callSessions/session-7", answer.path);
        JSONObject callAnswer = new JSONObject(answer.body).getJSONObject("callControlRequest");
        assertEquals("callAnswer", callAnswer.getString("type"));
        assertEquals("sendrecv", SDPParser.getAudioMediaLevel(callAnswer.getString("sdp")).direction);
        // The SDK's answer completes the remote peer's negotiation; its result is not checked.
        remotePeer.incomingAnswer(callAnswer.getString("sdp"), false, new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp) {
            }

            @Override
            public void onFail(MobileError error) {
            }
        });

        // Hold: a sendonly offer goes out as startCallUpdate; the respondCallUpdate completes it.
        call.holdCall();
        // The second request, after the PUT that answered the call.
        HttpFixture.Request update = gateway.awaitRequest(2);
        JSONObject startCallUpdate = new JSONObject(update.body).getJSONObject("callControlRequest");
        assertEquals("startCallUpdate", startCallUpdate.getString("type"));
        String holdOffer = startCallUpdate.getString("sdp");
        assertEquals("sendonly", SDPParser.getAudioMediaLevel(holdOffer).direction);
        final AtomicReference<String> holdAnswer = new AtomicReference<String>();
        remotePeer.incomingOffer(holdOffer, new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp) {
                holdAnswer.set(sdp);
            }

            @Override
            public void onFail(MobileError error) {
                holdAnswer.set("failed: " + error.getErrorMessage());
            }
        });
        MobileTestSupport.awaitCondition("hold answer", new MobileTestSupport.Condition() {
            @Override
            public boolean holds() {
                return holdAnswer.get() != null;
            }
        });
        // The remote peer's answer to the hold offer comes back as a respondCallUpdate
        // notification, which completes the hold.
        MobileTestSupport.deliver(notification("respondCallUpdate", "session-7", holdAnswer.get()));
        recorder.await("holdCallSucceed");
        awaitState(call, CallState.Type.ON_HOLD);

        // callEnd carries no sdp; it ends the call and drops it from the active calls.
        MobileTestSupport.deliver(notification("callEnd", "session-7", null));
        awaitState(call, CallState.Type.ENDED);
        assertTrue(CallService.getInstance().getActiveCalls().isEmpty());
        // lastIndexOf + 1 - indexOf is 1 only when the first and last incomingCall are the same
        // entry; entries at 0 and 5 would give 6. The await above guarantees one is present, so
        // this shows the repeated notification raised no second call.
        assertEquals("one incoming call", 1, recorder.names().lastIndexOf("incomingCall") + 1 - recorder.names().indexOf("incomingCall"));
    }
}
