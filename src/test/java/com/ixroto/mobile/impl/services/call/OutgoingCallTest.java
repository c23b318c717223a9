/*
 * Drives outgoing and join calls through CallService against the local HttpFixture gateway. Each
 * test sets the gateway's answer, starts the call, waits for the listener callback the Recorder
 * captures, then checks the REST request and the call state. Progress from the far end (ringing,
 * the answer) is simulated with notifications delivered through the notification engine, the
 * answer SDP being made by a second WebRTCCall. The failure tests answer with 403 and check that
 * the call ends and leaves the active call list.
 */
package com.ixroto.mobile.impl.services.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixroto.mobile.MobileTestSupport;
import com.ixroto.mobile.MobileTestSupport.HttpFixture;
import com.ixroto.mobile.MobileTestSupport.Recorder;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestRequestFactory;
import com.ixroto.mobile.core.WebRTC.WebRTCCall;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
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
public class OutgoingCallTest {

    private HttpFixture gateway;
    private Recorder recorder = new Recorder();
    private CallApplicationListener listener = MobileTestSupport.listener(CallApplicationListener.class, recorder);
    /**
     * The instance obtained after the reset in setUp, used by every step of a test.
     */
    private CallService callService;

    @Before
    public void setUp() throws Exception {
        // Alice is the calling user; a test may change Config.userName afterwards.
        gateway = MobileTestSupport.gateway("alice@example.com");
        Config.password = "secret";
        Config.kandyVersion = "none";
        Config.loginType = Constants.LoginType.NORMAL;
        CallService.reset();
        callService = CallService.getInstance();
        callService.setCallApplication(listener);
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    private static String notification(String eventType, String callId, String sdp) throws Exception {
        // Unlike the incoming test's notifications these carry only the event type and
        // sessionParams; a null sdp drops the key.
        JSONObject sessionParams = new JSONObject().put("sessionData", callId).put("sdp", sdp);
        return new JSONObject().put("notificationMessage",
                new JSONObject().put("eventType", eventType).put("sessionParams", sessionParams)).toString();
    }

    private void awaitState(final OutgoingCallInterface call, final CallState.Type type) {
        MobileTestSupport.awaitCondition("state " + type, new MobileTestSupport.Condition() {
            @Override
            public boolean holds() {
                return call.getCallState().getType() == type;
            }
        });
    }

    /** The remote peer's answer to an offer, made by a second WebRTC call. */
    private static String answerTo(String offer) {
        final AtomicReference<String> answer = new AtomicReference<String>();
        WebRTCCall callee = WebRTCCallManager.getInstance().createWebRTCCall();
        // Audio only, matching the audio-only offers the SDK makes in these tests.
        callee.initialize(false, true, null, null);
        callee.incomingOffer(offer, new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp) {
                answer.set(sdp);
            }

            @Override
            public void onFail(MobileError error) {
                // Stored as text so the wait ends; it then reaches the SDK as the answer and the
                // state checks fail.
                answer.set("failed: " + error.getErrorMessage());
            }
        });
        MobileTestSupport.awaitCondition("answer", new MobileTestSupport.Condition() {
            @Override
            public boolean holds() {
                return answer.get() != null;
            }
        });
        return answer.get();
    }

    @Test
    public void establishedCallRingsAndGoesInCallOnTheAnswer() throws Exception {
        // Set before the call starts; sessionData in this answer becomes the call's id.
        gateway.respond(200, "{\"callControlResponse\":{\"statusCode\":0,\"sessionData\":\"session-1\"}}");
        OutgoingCallInterface call = callService.createOutgoingCall("bob@example.com", listener);
        call.establishAudioCall();

        recorder.await("establishCallSucceeded");
        HttpFixture.Request request = gateway.awaitRequest(1);
        assertEquals("POST", request.method);
        // A POST to the user's callControl collection, since no session exists yet; once the
        // session exists, IncomingCallTest shows PUTs to its session path.
        assertEquals("/rest/version/1/user/alice@example.com/callControl", request.path);
        JSONObject callStart = new JSONObject(request.body).getJSONObject("callControlRequest");
        assertEquals("callStart", callStart.getString("type"));
        // from carries the user name before the SIP URI, to carries only the URI.
        assertEquals("alice@example.com<sip:alice@example.com>", callStart.getString("from"));
        assertEquals("<sip:bob@example.com>", callStart.getString("to"));
        assertTrue(callStart.getString("sdp").contains("m=audio"));
        assertEquals("session-1", call.getCallId());
        // Still dialing after the success callback: the gateway accepted the call but no ringing
        // notification has come yet.
        assertEquals(CallState.Type.DIALING, call.getCallState().getType());

        MobileTestSupport.deliver(notification("ringing", "session-1", null));
        awaitState(call, CallState.Type.RINGING);

        // The answer arrives as respondCallUpdate for session-1, made from the SDP the SDK sent in
        // callStart.
        MobileTestSupport.deliver(notification("respondCallUpdate", "session-1", answerTo(callStart.getString("sdp"))));
        awaitState(call, CallState.Type.IN_CALL);
        assertTrue(call.getMediaState().localAudio);
    }

    /** A user with a long name and password places a call; the gateway gets it and the call dials. */
    @Test
    public void longCredentialsStillReachTheGateway() throws Exception {
        // Overrides the user name gateway() set; the path below shows the new name is the one used
        // in the request.
        Config.userName = "alice.wonderland@example.com";
        Config.password = "correct-horse-battery-staple-42";
        gateway.respond(200, "{\"callControlResponse\":{\"statusCode\":0,\"sessionData\":\"session-2\"}}");
        OutgoingCallInterface call = callService.createOutgoingCall("bob@example.com", listener);
        call.establishAudioCall();

        recorder.await("establishCallSucceeded");
        assertEquals("/rest/version/1/user/alice.wonderland@example.com/callControl", gateway.awaitRequest(1).path);
        assertEquals("session-2", call.getCallId());
        assertEquals(CallState.Type.DIALING, call.getCallState().getType());
    }

    /** A request parked in the factory for reuse with another body and URL doesn't take the call start's place. */
    @Test
    public void aParkedRequestDoesNotReplaceTheCallStart() throws Exception {
        // Parked with an empty body and a URL on port 1, not the fixture's; the test passes only
        // if the call start still reaches the fixture's callControl path.
        RestRequestFactory.setRestPostRequest(new RestPostRequest(new JSONObject(), "http://localhost:1/stale"));
        gateway.respond(200, "{\"callControlResponse\":{\"statusCode\":0,\"sessionData\":\"session-3\"}}");
        callService.createOutgoingCall("bob@example.com", listener).establishAudioCall();

        recorder.await("establishCallSucceeded");
        assertEquals("/rest/version/1/user/alice@example.com/callControl", gateway.awaitRequest(1).path);
    }

    @Test
    public void gatewayRefusalFailsTheCallAndDisposesIt() throws Exception {
        // Every request gets 403 with statusCode 27 in the body.
        gateway.respond(403, "{\"callControlResponse\":{\"statusCode\":27}}");
        OutgoingCallInterface call = callService.createOutgoingCall("bob@example.com", listener);
        call.establishCall(false);

        // The error is the second argument of establishCallFailed; the test expects code 2 from
        // this refusal.
        MobileError error = (MobileError) recorder.await("establishCallFailed").args[1];
        assertEquals(2, error.getErrorCode());
        awaitState(call, CallState.Type.ENDED);
        assertTrue(callService.getActiveCalls().isEmpty());
    }

    @Test
    public void refusedJoinEndsTheJoinCall() throws Exception {
        gateway.respond(403, "{\"callControlResponse\":{\"statusCode\":27}}");
        OutgoingCallInterface first = callService.createOutgoingCall("bob@example.com", listener);
        OutgoingCallInterface second = callService.createOutgoingCall("carol@example.com", listener);
        // Neither call was established; whatever request the join makes meets the same 403.
        final JoinCall join = callService.createJoinCall(first, second, null, null);

        recorder.await("joinFailed");
        MobileTestSupport.awaitCondition("join call ended", new MobileTestSupport.Condition() {
            @Override
            public boolean holds() {
                return join.getCallState().getType() == CallState.Type.ENDED;
            }
        });
        // The join call is ended and dropped from the active calls, as a failed single call is.
        assertTrue(!callService.getActiveCalls().contains(join));
    }
}
