/*
 * Tests login, registration, presence, chat, typing and reconnection against an AppServer run
 * inside the test. The application's own ConnectionManager logs in as alice, and where a second
 * party is needed, a separately built ConnectionManager logs in as bob. Setup adds both accounts,
 * starts the server and the application, and points the stored server list and registration URL at
 * the server; application state changes are collected in a list. Results arrive on other threads,
 * so every check polls a condition through await, which fails after 15 seconds, and observe
 * gathers messages of one type from a connection's registry.
 */
package com.teltelin.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltelin.AppState;
import com.teltelin.AppStateListener;
import com.teltelin.DeviceIdStore;
import com.teltelin.OnlineStatus;
import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.comm.handler.CommHandler;
import com.teltelin.comm.message.ChatAckStatus;
import com.teltelin.comm.message.ChatAckNewMessage;
import com.teltelin.comm.message.ChatDeliveryReportMessage;
import com.teltelin.comm.message.IncomingChatNewMessage;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.MessageType;
import com.teltelin.comm.message.ProfileStatusMessage;
import com.teltelin.comm.message.TypingIndicationMessage;
import com.teltelin.comm.transport.Response;
import com.teltelin.comm.transport.Transport;
import com.teltelin.core.TypingInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.app.AppServer;

/**
 * The app server jobs through TeltelinApplication and its ConnectionManager, against the
 * replacement server: user A is the application, user B a second connection of the same classes;
 * and the registration request, whose new user then logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServerConnectionTest {
    private AppServer server;
    private TeltelinApplication app;
    private ConnectionManager bob;
    /**
     * Filled by the state listener and read by the polling test thread, hence the synchronized
     * list.
     */
    private final List<AppState> states = Collections.synchronizedList(new ArrayList<AppState>());

    @Before
    public void startServerAndApplication() throws IOException {
        // a port below the ephemeral range: a reconnecting client can never be handed it as its own
        server = new AppServer(20101, 0);
        server.addUser("alice", "secret", "Alice");
        server.addUser("bob", "bob-secret", "Bob");
        server.start();
        app = TeltelinApplication.getInstance();
        app.startApplication();
        // the device has neither a telephony id nor a Wi-Fi address here
        DeviceIdStore.setDeviceId("test-device");
        // Both entries point at the local server's ports: the socket port for login and the HTTP
        // port for registration.
        app.getPreferences().edit().putString("serverAddrList", "127.0.0.1:" + server.getPort())
                .putString("url_registration", "http://127.0.0.1:" + server.getHttpPort() + "/").commit();
        app.addStateListener(new AppStateListener() {
            public void onApplicationStateChanged(AppState newState) {
                states.add(newState);
            }
        });
    }

    @After
    public void stop() {
        app.getConnectionManager().stop();
        // Null in tests that never log in bob.
        if (bob != null) {
            bob.stop();
        }
        server.shutdown();
    }

    @Test
    public void loginReachesSessionCreated() throws Exception {
        app.reconnect("alice", "secret");
        awaitState(AppState.SESSION_CREATED);
    }

    @Test
    public void registrationAddsAUserWhoLogsIn() throws Exception {
        // The new account's name comes from the profile; the response gives the user name and
        // password used to log in, and 201 is the HTTP code for a created resource.
        app.getProfileCache().getProfile().setUserName("dave");
        Response registered = Transport.send(new Request(Request.REGISTRATION));
        assertEquals(201, registered.getResultCode());
        app.reconnect(registered.userName, registered.password);
        awaitState(AppState.SESSION_CREATED);
    }

    @Test
    public void wrongPasswordFailsTheLogin() throws Exception {
        app.reconnect("alice", "guess");
        awaitState(AppState.LOGIN_FAILED_WRONG_CREDENTIALS);
        // Besides the failure state, a session must never have been reached.
        assertTrue(!states.contains(AppState.SESSION_CREATED));
    }

    @Test
    public void presenceSetByAIsSeenByB() throws Exception {
        // Bob's observer is in place before alice logs in, so no status message sent after her
        // login is missed.
        final List<ProfileStatusMessage> seen = observe(loginBob(), MessageType.CONTACT_STATUS);
        loginAlice();
        CommHandler.getInstance().dispatch(OnlineStatus.EAway);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Iterates over a copy, because the observer thread may add to the list during the
                // check.
                for (ProfileStatusMessage status : new ArrayList<ProfileStatusMessage>(seen)) {
                    if (status.getUserId().getId().equals("alice") && status.getStatus() == OnlineStatus.EAway) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void chatFromAArrivesAtBAndIsDelivered() throws Exception {
        final ConnectionManager b = loginBob();
        final List<Message2> received = new ArrayList<Message2>();
        // Bob acknowledges each incoming chat by sending a ChatAckNewMessage back, which the
        // delivery report awaited on alice's side depends on.
        b.getMessageRegistry().register(MessageType.INCOMING_CHAT_NEW, new MessageObserver() {
            public void onMessage(Message2 message) throws IOException {
                received.add(message);
                b.getMessageSender().send(new ChatAckNewMessage(((IncomingChatNewMessage) message).getChatInfo()));
            }
        });
        loginAlice();
        final List<ChatDeliveryReportMessage> reports = observe(app.getConnectionManager(), MessageType.CHAT_MESSAGE_DELIVERY_REPORT);
        TypingInfo chat = new TypingInfo();
        chat.userId = new UserId("bob", TServiceId.EOFServiceId);
        chat.uuid = "0a0b0c0d-0000-1111-2222-333344445555";
        chat.text = "hello bob";
        CommHandler.getInstance().enqueueMessage(chat);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return reports.size() > 0;
            }
        });
        TypingInfo arrived = ((IncomingChatNewMessage) received.get(0)).getChatInfo();
        assertEquals("hello bob", arrived.text);
        assertEquals("alice", arrived.userId.getId());
        assertEquals(chat.uuid, reports.get(0).getMessageId());
        assertEquals(ChatAckStatus.OK, reports.get(0).getStatus());
    }

    @Test
    public void typingReachesB() throws Exception {
        final List<TypingIndicationMessage> typing = observe(loginBob(), MessageType.TYPING_INDICATION);
        loginAlice();
        // Sent straight through alice's sender rather than through CommHandler; bob must see alice
        // as the one typing, with state 1.
        app.getConnectionManager().getMessageSender().send(new TypingIndicationMessage("bob", TServiceId.EOFServiceId, true));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return typing.size() > 0;
            }
        });
        assertEquals("alice", typing.get(0).getTypingInfo().userId.getId());
        assertEquals(1, typing.get(0).getTypingInfo().typingState);
    }

    @Test
    public void droppedConnectionReconnects() throws Exception {
        loginAlice();
        // Cleared so the states awaited below come from the restart and not from the first login.
        states.clear();
        // Restarting on the same fixed port drops alice's connection and leaves the server
        // listening where the client reconnects.
        server.stop();
        server.start();
        awaitState(AppState.RECONNECTING);
        awaitState(AppState.SESSION_CREATED);
        assertTrue(app.getConnectionManager().getState() == ConnectionState.CONNECTED);
    }

    private void loginAlice() throws Exception {
        app.reconnect("alice", "secret");
        awaitState(AppState.SESSION_CREATED);
    }

    private ConnectionManager loginBob() throws Exception {
        // Built directly rather than through the application, so bob has a connection of his own;
        // it is kept in the field so stop can close it.
        bob = new ConnectionManager(new ConnectivityChecker(RuntimeEnvironment.getApplication()));
        bob.connect("bob", "bob-secret");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return bob.getState() == ConnectionState.CONNECTED;
            }
        });
        return bob;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Message2> List<T> observe(ConnectionManager connection, MessageType type) {
        final List<T> messages = Collections.synchronizedList(new ArrayList<T>());
        connection.getMessageRegistry().register(type, new MessageObserver() {
            public void onMessage(Message2 message) {
                messages.add((T) message);
            }
        });
        return messages;
    }

    private void awaitState(final AppState state) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return states.contains(state);
            }
        });
    }

    /**
     * Checks every 20 ms and fails the assertion once 15 seconds pass without the condition
     * holding.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
