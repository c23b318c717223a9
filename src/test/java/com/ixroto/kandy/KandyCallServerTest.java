package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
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

    /** Bob's call to the gateway with basic authentication; the reply object. */
    private static JsonObject gateway(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/rest/version/1/user/bob@" + DOMAIN + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "basic " + Base64.getEncoder().encodeToString(("bob@" + DOMAIN + ":bob-pass").getBytes(StandardCharsets.UTF_8)));
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The next notification on bob's channel (within 10 s). */
    private static JsonObject next(BlockingQueue<String> frames) throws Exception {
        String frame = frames.poll(10, TimeUnit.SECONDS);
        assertNotNull("no notification", frame);
        return JsonParser.parseString(frame).getAsJsonObject().getAsJsonObject("notificationMessage");
    }

    @Test
    public void callToASubscribedUserRingsIsAnsweredAndEnds() throws Exception {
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
        call.establish(new Ignored());
        JsonObject offer = next(frames);
        assertEquals("call", offer.get("eventType").getAsString());
        assertEquals("alice@" + DOMAIN, offer.getAsJsonObject("callNotificationParams").get("callerDisplayNumber").getAsString());
        String session = offer.getAsJsonObject("sessionParams").get("sessionData").getAsString();
        String sdp = offer.getAsJsonObject("sessionParams").get("sdp").getAsString();

        gateway("PUT", "/callControl/callSessions/" + session, "{\"callControlRequest\":{\"type\":\"callAnswer\",\"sdp\":" + new com.google.gson.JsonPrimitive(sdp) + "}}");
        await(talking);

        call.hangup(new Ignored());
        JsonObject end = next(frames);
        while (!"callEnd".equals(end.get("eventType").getAsString())) end = next(frames);
        assertEquals(session, end.getAsJsonObject("sessionParams").get("sessionData").getAsString());
        bob.closeBlocking();
    }

    static class Ignored implements KandyCallResponseListener {
        @Override
        public void onRequestSucceeded(IKandyCall call) {
        }

        @Override
        public void onRequestFailed(IKandyCall call, int code, String err) {
        }
    }
}
