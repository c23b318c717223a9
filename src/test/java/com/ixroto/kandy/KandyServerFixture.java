package com.ixroto.kandy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.services.groups.KandyGroupServiceNotificationListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.mobile.MobileTestSupport;
import com.ixroto.mobile.core.NotificationEngine.NotificationAndroidService;
import com.ixroto.mobile.impl.services.registration.GeneralRenewalAndroidService;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.sdk.SdkServer;

/**
 * Test fixture for the SDK jobs: one SDK server (stubs/java/stubs/server/sdk, with the test-only users file in which alice has paid credit)
 * for the test run, the SDK initialized and pointed at it (power saver off, so the notification websocket
 * opens), alice logged in through KandyAccess, and bob acting through plain REST calls with the token the
 * app builds for him. The SDK needs no app class.
 */
@Config(application = android.app.Application.class)
public abstract class KandyServerFixture {

    static final String DOMAIN = "teltelin.local";
    static SdkServer server;

    @Before
    public void startServerAndLogin() throws Exception {
        if (server == null) server = SdkServer.start(0, 0, new File("src/test/resources/stubs/sdk-users-paid.json"));
        // Android hands the SDK's bound services their binders; Robolectric does so only when told.
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> s : List.of(NotificationAndroidService.class, GeneralRenewalAndroidService.class)) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, s), new ComponentName(app, s), Robolectric.setupService(s).onBind(null));
        }
        Kandy.initialize(RuntimeEnvironment.getApplication(), "teltelin-sdk-key", "teltelin-sdk-secret");
        Kandy.getGlobalSettings().setKandyHostURL(server.baseUrl());
        Kandy.getGlobalSettings().setPowerSaverEnable(false);
        login("alice");
    }

    /** Logs the user in through KandyAccess (password: name-pass). */
    static void login(String name) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        String[] failure = new String[1];
        Kandy.getAccess().login(new KandyRecord(name + "@" + DOMAIN), name + "-pass", new KandyLoginResponseListener() {
            @Override
            public void onLoginSucceeded() {
                done.countDown();
            }

            @Override
            public void onRequestFailed(int code, String err) {
                failure[0] = code + " " + err;
                done.countDown();
            }
        });
        await(done);
        assertTrue("login failed: " + failure[0], failure[0] == null);
    }

    /**
     * Each test registers anew (Android's receivers and the looper's tasks start empty in each test), and
     * leaves the user unregistered at the gateway before the next one starts.
     */
    @After
    public void logout() {
        String user = Kandy.getSession().getKandyUser().getUserId();
        Kandy.getAccess().logout(null);
        MobileTestSupport.awaitCondition("logout", () -> server.registeredUntil(user) == 0);
    }

    /** Waits for the SDK's callbacks, running the main looper meanwhile. */
    static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!latch.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** A KandyResponseListener that records the outcome. */
    static class Done extends KandyResponseListener {
        final CountDownLatch latch = new CountDownLatch(1);
        String failure;

        @Override
        public void onRequestSucceded() {
            latch.countDown();
        }

        @Override
        public void onRequestFailed(int code, String err) {
            failure = code + " " + err;
            latch.countDown();
        }

        void await() throws InterruptedException {
            KandyServerFixture.await(latch);
            assertTrue("request failed: " + failure, failure == null);
        }
    }

    /** Bob's request URL (path after the version, query without the key). */
    static URL bobUrl(String pathAndQuery) throws Exception {
        return userUrl("bob", pathAndQuery);
    }

    /** The user's request URL, with the token the app builds for that user. */
    static URL userUrl(String name, String pathAndQuery) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((name + "@" + DOMAIN + ":" + name + "-pass").getBytes(StandardCharsets.UTF_8));
        StringBuilder token = new StringBuilder();
        for (byte b : hash) token.append(String.format("%02x", b));
        String sep = pathAndQuery.contains("?") ? "&" : "?";
        return new URL(server.baseUrl() + "/v1.3" + pathAndQuery + sep + "key=" + token + "&device_id=" + name + "-device");
    }

    /** Bob's call to the gateway with basic authentication; the reply object. */
    static JsonObject gateway(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/rest/version/1/user/bob@" + DOMAIN + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "basic " + Base64.getEncoder().encodeToString(("bob@" + DOMAIN + ":bob-pass").getBytes(StandardCharsets.UTF_8)));
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A chat listener that takes the chats received alone. */
    abstract static class ChatsReceived implements KandyChatServiceNotificationListener {
        @Override
        public void onChatDelivered(KandyDeliveryAck ack) {
        }

        @Override
        public void onChatMediaAutoDownloadSucceded(IKandyMessage item, Uri uri) {
        }

        @Override
        public void onChatMediaAutoDownloadFailed(IKandyMessage item, int errcode, String errorText) {
        }

        @Override
        public void onChatMediaAutoDownloadProgress(IKandyMessage item, IKandyTransferProgress progress) {
        }
    }

    /** A group listener that takes the events it overrides alone. */
    static class GroupEvents implements KandyGroupServiceNotificationListener {
        @Override
        public void onParticipantJoined(IKandyGroupParticipantJoined info) {
        }

        @Override
        public void onParticipantLeft(IKandyGroupParticipantLeft info) {
        }

        @Override
        public void onGroupUpdated(IKandyGroupUpdated info) {
        }

        @Override
        public void onGroupDestroyed(IKandyGroupDestroyed info) {
        }

        @Override
        public void onParticipantKicked(IKandyGroupParticipantKicked info) {
        }
    }

    /** Bob's newest pending message. */
    static JsonObject bobsLastMessage() throws Exception {
        JsonArray pending = bob("GET", "/devices/messages", null).getAsJsonArray("messages");
        return pending.get(pending.size() - 1).getAsJsonObject();
    }

    /** Bob's REST call to the server; the result object. */
    static JsonObject bob(String method, String pathAndQuery, String body) throws Exception {
        return rest("bob", method, pathAndQuery, body);
    }

    /** The user's REST call to the server; the result object. */
    static JsonObject rest(String name, String method, String pathAndQuery, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) userUrl(name, pathAndQuery).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertTrue(reply.toString(), reply.get("status").getAsInt() == 0);
            return reply.has("result") ? reply.getAsJsonObject("result") : new JsonObject();
        }
    }
}
