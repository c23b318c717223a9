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

@RunWith(RobolectricTestRunner.class)
public class KandyCallServerTest extends KandyServerFixture {

    /** The next notification of that type on bob's channel (within 10 s each). */
    private static JsonObject next(BlockingQueue<String> frames, String type) throws Exception {
        while (true) {
            String frame = frames.poll(10, TimeUnit.SECONDS);
            assertNotNull("no " + type, frame);
            JsonObject n = JsonParser.parseString(frame).getAsJsonObject().getAsJsonObject("notificationMessage");
            if (type.equals(n.get("eventType").getAsString())) return n;
        }
    }

    /** Bob answers alice's call update with her offer's media description. */
    private static void bobAcceptsUpdate(BlockingQueue<String> frames, String session, Result result) throws Exception {
        String sdp = next(frames, "startCallUpdate").getAsJsonObject("sessionParams").get("sdp").getAsString();
        gateway("PUT", "/callControl/callSessions/" + session, "{\"callControlRequest\":{\"type\":\"respondCallUpdate\",\"sdp\":" + new com.google.gson.JsonPrimitive(sdp) + "}}");
        result.await();
    }

    @Test
    public void callToASubscribedUserRingsIsAnsweredHeldUnheldAndEnds() throws Exception {
        String channel = gateway("POST", "/subscription", "{\"subscriptionRequest\":{\"expires\":3600}}")
                .getAsJsonObject("subscriptionResponse").get("notificationChannel").getAsString();
        BlockingQueue<String> frames = new LinkedBlockingQueue<>();
        WebSocketClient bob = new WebSocketClient(URI.create("ws://127.0.0.1:" + server.wsPort() + channel)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                frames.add(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        bob.connectBlocking();

        CountDownLatch talking = new CountDownLatch(1);
        Kandy.getServices().getCallService().registerNotificationListener(new KandyCallServiceNotificationListener() {
            @Override
            public void onCallStateChanged(KandyCallState state, IKandyCall call) {
                if (state == KandyCallState.TALKING) talking.countDown();
            }

            @Override
            public void onIncomingCall(IKandyIncomingCall call) {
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
        });
        IKandyOutgoingCall call = Kandy.getServices().getCallService().createVoipCall(
                new KandyRecord("alice@" + DOMAIN), new KandyRecord("bob@" + DOMAIN), KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL);
        call.establish(new Result());
        JsonObject offer = next(frames, "call");
        assertEquals("alice@" + DOMAIN, offer.getAsJsonObject("callNotificationParams").get("callerDisplayNumber").getAsString());
        String session = offer.getAsJsonObject("sessionParams").get("sessionData").getAsString();
        String sdp = offer.getAsJsonObject("sessionParams").get("sdp").getAsString();

        gateway("PUT", "/callControl/callSessions/" + session, "{\"callControlRequest\":{\"type\":\"callAnswer\",\"sdp\":" + new com.google.gson.JsonPrimitive(sdp) + "}}");
        await(talking);

        Result held = new Result();
        call.hold(held);
        bobAcceptsUpdate(frames, session, held);
        assertEquals(KandyCallState.ON_HOLD, call.getCallState());
        Result unheld = new Result();
        call.unhold(unheld);
        bobAcceptsUpdate(frames, session, unheld);
        assertEquals(KandyCallState.TALKING, call.getCallState());

        call.hangup(new Result());
        assertEquals(session, next(frames, "callEnd").getAsJsonObject("sessionParams").get("sessionData").getAsString());
        bob.closeBlocking();
    }

    /** Records the outcome of a call request. */
    static class Result implements KandyCallResponseListener {
        final CountDownLatch latch = new CountDownLatch(1);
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

        void await() throws InterruptedException {
            KandyServerFixture.await(latch);
            assertNull("request failed: " + failure, failure);
        }
    }
}
