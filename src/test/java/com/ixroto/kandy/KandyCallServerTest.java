/*
 * Drives voice calls between alice, who is logged in through the SDK, and bob, who acts through
 * the gateway's REST calls and listens on a websocket notification channel. Bob's channel is
 * opened once and reused, and each test empties it first. The tests then read frames by event type
 * with next, which drops frames of other types. The outgoing-call tests start with aliceCallsBob,
 * then answer, update or end the call from bob's side with gateway PUTs, waiting on a Result
 * listener after each SDK request. The incoming test posts a call from bob and rejects it through
 * the queue that the Calls listener fills.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the Android environment the SDK runs in, and the fixture's before and after
 * methods log alice in and out around each test.
 */
@RunWith(RobolectricTestRunner.class)
public class KandyCallServerTest extends KandyServerFixture {

    /** The next notification of that type on bob's channel (within 10 s each). */
    private static JsonObject next(BlockingQueue<String> frames, String type) throws Exception {
        // Loops until a frame of the wanted type arrives, and frames of any other type are taken
        // off the queue for good. Each poll waits up to 10 seconds, so the timeout only fails the
        // test when no frame at all arrives in that time.
        while (true) {
            String frame = frames.poll(10, TimeUnit.SECONDS);
            assertNotNull("no " + type, frame);
            // Every frame is expected to wrap its payload in a notificationMessage object with an
            // eventType string, and a frame without them throws here instead of being skipped.
            JsonObject n = JsonParser.parseString(frame).getAsJsonObject().getAsJsonObject("notificationMessage");
            if (type.equals(n.get("eventType").getAsString())) return n;
        }
    }

    /** Bob answers alice's call update with her offer's media description. */
    private static void bobAcceptsUpdate(BlockingQueue<String> frames, String session, Result result) throws Exception {
        // Waits for the startCallUpdate that alice's hold or unhold produced, then sends its sdp
        // back unchanged as bob's respondCallUpdate.
        String sdp = next(frames, "startCallUpdate").getAsJsonObject("sessionParams").get("sdp").getAsString();
        // The toString of a JsonPrimitive is a quoted, escaped JSON string, so the sdp's CRLF line
        // breaks stay valid inside the hand-built body.
        gateway("PUT", "/callControl/callSessions/" + session, "{\"callControlRequest\":{\"type\":\"respondCallUpdate\",\"sdp\":" + new com.google.gson.JsonPrimitive(sdp) + "}}");
        // Only after the SDK reports success does the caller read the call state.
        result.await();
    }

    /**
     * Null until the first call to bobsChannel; after that it holds the queue that the open socket
     * keeps filling.
     */
    private static BlockingQueue<String> bobsFrames;

    /** Bob's subscription at the gateway (one for all tests, as the gateway notifies one); his notifications from now on. */
    private static BlockingQueue<String> bobsChannel() throws Exception {
        // Later calls reuse the open socket and drop frames left over from earlier tests, so next
        // sees only notifications produced from this point on.
        if (bobsFrames != null) {
            bobsFrames.clear();
            return bobsFrames;
        }
        // Subscribes bob for an hour, and the reply names the channel path, which is appended to
        // the server's websocket port.
        String channel = gateway("POST", "/subscription", "{\"subscriptionRequest\":{\"expires\":3600}}")
                .getAsJsonObject("subscriptionResponse").get("notificationChannel").getAsString();
        BlockingQueue<String> frames = new LinkedBlockingQueue<>();
        WebSocketClient bob = new WebSocketClient(URI.create("ws://127.0.0.1:" + server.wsPort() + channel)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                // onMessage runs on the socket's own thread, and the blocking queue hands each
                // frame over to the test thread.
                frames.add(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        // Waits for the handshake to finish before returning, so a notification the test triggers
        // afterwards is not lost to a socket that is still opening.
        bob.connectBlocking();
        return bobsFrames = frames;
    }

    /** Alice calls bob; the call and bob's offer notification. */
    private static JsonObject aliceCallsBob(IKandyOutgoingCall[] call, BlockingQueue<String> frames) throws Exception {
        // The one-element array passes the created call back to the caller, because the return
        // value is taken by bob's offer.
        call[0] = Kandy.getServices().getCallService().createVoipCall(
                new KandyRecord("alice@" + DOMAIN), new KandyRecord("bob@" + DOMAIN), KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL);
        Result established = new Result();
        call[0].establish(established);
        // After establish reports success, the returned call notification's sessionParams carry
        // the session id and alice's offer sdp that the tests use.
        established.await();
        return next(frames, "call");
    }

    @Test
    public void callToASubscribedUserRingsIsAnsweredHeldUnheldAndEnds() throws Exception {
        BlockingQueue<String> frames = bobsChannel();
        Calls calls = new Calls();
        // Registered before the call starts, so the TALKING change that follows bob's answer is
        // caught.
        Kandy.getServices().getCallService().registerNotificationListener(calls);
        IKandyOutgoingCall[] call = new IKandyOutgoingCall[1];
        JsonObject offer = aliceCallsBob(call, frames);
        assertEquals("alice@" + DOMAIN, offer.getAsJsonObject("callNotificationParams").get("callerDisplayNumber").getAsString());
        // sessionData is the gateway session id that every later PUT and every notification check
        // refers to.
        String session = offer.getAsJsonObject("sessionParams").get("sessionData").getAsString();
        String sdp = offer.getAsJsonObject("sessionParams").get("sdp").getAsString();

        // Bob answers by sending alice's own offer sdp back as his answer.
        gateway("PUT", "/callControl/callSessions/" + session, "{\"callControlRequest\":{\"type\":\"callAnswer\",\"sdp\":" + new com.google.gson.JsonPrimitive(sdp) + "}}");
        // Waits until the Calls listener has seen the SDK report TALKING.
        await(calls.talking);

        Result held = new Result();
        call[0].hold(held);
        // Each hold and unhold is an update that bob must respond to, and the state is read only
        // after that exchange completes.
        bobAcceptsUpdate(frames, session, held);
        assertEquals(KandyCallState.ON_HOLD, call[0].getCallState());
        Result unheld = new Result();
        call[0].unhold(unheld);
        bobAcceptsUpdate(frames, session, unheld);
        assertEquals(KandyCallState.TALKING, call[0].getCallState());

        Result ended = new Result();
        call[0].hangup(ended);
        ended.await();
        // Hanging up an answered call gives bob a callEnd for the same session, while the ringing
        // case below gives a callCancel.
        assertEquals(session, next(frames, "callEnd").getAsJsonObject("sessionParams").get("sessionData").getAsString());
    }

    @Test
    public void ringingCallHungUpIsCanceledAndReportsItsResult() throws Exception {
        BlockingQueue<String> frames = bobsChannel();
        IKandyOutgoingCall[] call = new IKandyOutgoingCall[1];
        // Bob never answers, so the call is still ringing when alice hangs up.
        String session = aliceCallsBob(call, frames).getAsJsonObject("sessionParams").get("sessionData").getAsString();
        Result ended = new Result();
        call[0].hangup(ended);
        ended.await();
        assertEquals(session, next(frames, "callCancel").getAsJsonObject("sessionParams").get("sessionData").getAsString());
        assertEquals(KandyCallState.TERMINATED, call[0].getCallState());
    }

    @Test
    public void incomingCallRejectedEndsTheCallersCallAndReportsItsResult() throws Exception {
        BlockingQueue<String> frames = bobsChannel();
        Calls calls = new Calls();
        Kandy.getServices().getCallService().registerNotificationListener(calls);
        // A minimal audio-only SDP offer whose lines are separated by CRLF, as SDP requires.
        String sdp = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=audio 9 RTP/AVP 0\r\nc=IN IP4 127.0.0.1\r\na=sendrecv\r\n";
        // Bob places the call to alice with a POST, and the SDK surfaces it through
        // onIncomingCall.
        gateway("POST", "/callControl", "{\"callControlRequest\":{\"to\":\"alice@" + DOMAIN + "\",\"sdp\":" + new com.google.gson.JsonPrimitive(sdp) + "}}");
        // Unlike the fixture's await, poll does not run the main looper. It returns null after 10
        // seconds, which the next assertion turns into a failure.
        IKandyIncomingCall call = calls.incoming.poll(10, TimeUnit.SECONDS);
        assertNotNull("no incoming call", call);
        assertEquals("bob@" + DOMAIN, call.getCallee().getUri());
        Result rejected = new Result();
        call.reject(rejected);
        rejected.await();
        // Bob sees the rejection as a callEnd whose reasonText is Rejected.
        assertEquals("Rejected", next(frames, "callEnd").getAsJsonObject("sessionParams").get("reasonText").getAsString());
    }

    /** Records the calls and states the call service reports. */
    static class Calls implements KandyCallServiceNotificationListener {
        /**
         * Counted down at the first TALKING report, and any later ones have no effect.
         */
        final CountDownLatch talking = new CountDownLatch(1);
        /**
         * Incoming calls queue in arrival order for the test thread to poll.
         */
        final BlockingQueue<IKandyIncomingCall> incoming = new LinkedBlockingQueue<>();

        @Override
        public void onCallStateChanged(KandyCallState state, IKandyCall call) {
            if (state == KandyCallState.TALKING) talking.countDown();
        }

        @Override
        public void onIncomingCall(IKandyIncomingCall call) {
            incoming.add(call);
        }

        @Override
        public void onGSMCallIncoming(IKandyCall call) {
        }

        @Override
        public void onGSMCallConnected(IKandyCall call) {
        }

        @Override
        public void onGSMCallDisconnected(IKandyCall call) {
        }

        @Override
        public void onVideoStateChanged(IKandyCall call, boolean receiving, boolean sending) {
        }

        @Override
        public void onMissedCall(KandyMissedCallMessage message) {
        }

        @Override
        public void onWaitingVoiceMailCall(KandyWaitingVoiceMailMessage message) {
        }
    }

    /** Records the outcome of a call request. */
    static class Result implements KandyCallResponseListener {
        /**
         * Released by success and by failure alike, so a failed request does not wait out the
         * whole timeout.
         */
        final CountDownLatch latch = new CountDownLatch(1);
        /**
         * Stays null on success. On failure it is set to the code and text before the latch is
         * released, so await sees the value.
         */
        String failure;

        @Override
        public void onRequestSucceeded(IKandyCall call) {
            latch.countDown();
        }

        @Override
        public void onRequestFailed(IKandyCall call, int code, String err) {
            failure = code + " " + err;
            latch.countDown();
        }

        /**
         * Fails the test if the fixture's await times out, or if onRequestFailed ran, putting the
         * code and text in the message.
         */
        void await() throws InterruptedException {
            KandyServerFixture.await(latch);
            assertNull("request failed: " + failure, failure);
        }
    }
}
