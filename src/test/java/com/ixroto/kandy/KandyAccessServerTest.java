/*
 * Exercises the SDK's access layer against the fixture's test server: login, timed registration
 * renewal, logout, a second user's login in the same process, and a refused login. Each test
 * expects alice to be logged in when it starts. The tests move time on the Robolectric main looper
 * and poll the server's registration state. Asynchronous results arrive through latches and
 * blocking queues, which carry them from SDK callbacks back to the test thread.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.mobile.MobileTestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KandyAccessServerTest extends KandyServerFixture {

    @Test
    public void loginConnectsAndRegistersWithTheServersConfiguration() {
        assertEquals("alice@" + DOMAIN, Kandy.getSession().getKandyUser().getUserId());
        assertEquals(KandyConnectionState.CONNECTED, Kandy.getAccess().getConnectionState());
        // registeredUntil is an expiry in epoch milliseconds, so a live registration is one that
        // ends later than now.
        assertTrue(server.registeredUntil("alice@" + DOMAIN) > System.currentTimeMillis());
    }

    @Test
    public void registrationIsRenewedBeforeItRunsOut() throws Exception {
        for (int i = 0; i < 2; i++) { // the second renewal comes from the timer alone
            long until = server.registeredUntil("alice@" + DOMAIN);
            // The short sleep lets the wall clock move on, so a renewal shows up as a strictly
            // later expiry.
            Thread.sleep(10);
            // Runs every main-looper task due within 31 simulated minutes, which includes any
            // renewal timer set to fire within that window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
            MobileTestSupport.awaitCondition("renewal", () -> server.registeredUntil("alice@" + DOMAIN) > until);
        }
    }

    /** Logs the user out and waits for the result. */
    private static void logoutNow() throws Exception {
        // A failed logout leaves the count at 1, so the wait ends only on success.
        CountDownLatch done = new CountDownLatch(1);
        Kandy.getAccess().logout(new KandyLogoutResponseListener() {
            @Override
            public void onLogoutSucceeded() {
                done.countDown();
            }

            @Override
            public void onRequestFailed(int code, String err) {
            }
        });
        await(done);
    }

    @Test
    public void logoutUnregistersFromTheGatewayAndReportsDisconnected() throws Exception {
        BlockingQueue<KandyConnectionState> states = new LinkedBlockingQueue<>();
        // The listener is registered before logging out, so the DISCONNECTED change cannot fire
        // before anyone is listening.
        Kandy.getAccess().registerNotificationListener(new ConnectionStates(states));
        logoutNow();
        // A registeredUntil of 0 means the server holds no registration for alice.
        MobileTestSupport.awaitCondition("unregistration", () -> server.registeredUntil("alice@" + DOMAIN) == 0
                && Kandy.getAccess().getConnectionState() == KandyConnectionState.DISCONNECTED);
        MobileTestSupport.awaitCondition("DISCONNECTED reported", () -> states.contains(KandyConnectionState.DISCONNECTED));
    }

    @Test
    public void aSecondLoginInTheSameProcessGetsItsChatAndGroupEventsPushed() throws Exception {
        logoutNow();
        login("bob");
        // Both listeners append to one queue, so the final check also tests the order of arrival.
        BlockingQueue<String> pushed = new LinkedBlockingQueue<>();
        Kandy.getServices().getChatService().registerNotificationListener(new ChatsReceived() {
            @Override
            public void onChatReceived(IKandyMessage message, KandyRecordType type) {
                pushed.add("chat " + message.getMediaItem().getMessage());
            }
        });
        Kandy.getServices().getGroupService().registerNotificationListener(new GroupEvents() {
            @Override
            public void onParticipantJoined(IKandyGroupParticipantJoined info) {
                pushed.add("joined " + info.getInvitees().get(0).getUri());
            }
        });
        // The chat is sent through the server's REST API as alice, while the SDK is now logged in
        // as bob.
        rest("alice", "POST", "/devices/messages", "{\"message\":{\"UUID\":\"" + UUID.randomUUID() + "\",\"messageType\":\"chat\",\"destination\":\"bob@" + DOMAIN
                + "\",\"contentType\":\"text\",\"message\":{\"mimeType\":\"text/plain\",\"text\":\"hi bob\"}}}");
        // The new group's id is read from the create response and used to add bob. That addition
        // is what should push the joined event.
        String group = rest("alice", "POST", "/users/chatgroups", "{\"group_name\":\"Team\"}").get("group_id").getAsString();
        rest("alice", "POST", "/users/chatgroups/chatgroup/members", "{\"group_id\":\"" + group + "\",\"members\":[\"bob@" + DOMAIN + "\"]}");
        MobileTestSupport.awaitCondition("pushed to bob", () -> pushed.size() >= 2);
        // The chat is sent before the group exists, so the expected order is the chat first, then
        // the join.
        assertEquals(Arrays.asList("chat hi bob", "joined bob@" + DOMAIN), new ArrayList<>(pushed));
    }

    /** Records the connection states the SDK reports. */
    private static class ConnectionStates implements KandyConnectServiceNotificationListener {
        final BlockingQueue<KandyConnectionState> states;

        ConnectionStates(BlockingQueue<KandyConnectionState> states) {
            this.states = states;
        }

        @Override
        public void onConnectionStateChanged(KandyConnectionState state) {
            states.add(state);
        }

        @Override
        public void onInvalidUser(String error) {
        }

        @Override
        public void onSessionExpired(String error) {
        }

        @Override
        public void onSDKNotSupported(String error) {
        }

        @Override
        public void onSocketConnected() {
        }

        @Override
        public void onSocketConnecting() {
        }

        @Override
        public void onSocketDisconnected() {
        }

        @Override
        public void onSocketFailedWithError(String error) {
        }
    }

    @Test
    public void loginWithABadTokenIsRefused() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous listener store the code. If login succeeds, the
        // code stays 0, so the assertion of 403 fails.
        int[] code = new int[1];
        Kandy.getAccess().login("not-a-token", new KandyLoginResponseListener() {
            @Override
            public void onLoginSucceeded() {
                done.countDown();
            }

            @Override
            public void onRequestFailed(int c, String err) {
                code[0] = c;
                done.countDown();
            }
        });
        await(done);
        assertEquals(403, code[0]);
    }
}
