/*
 * Feeds raw event JSON into the SDK's two entry points and checks that the listeners registered in
 * setUp receive the parsed events. The websocket path takes two calls:
 * KandyWebSocketConnectionHandler.handleMessage parses a frame into events, and the connection
 * manager's onMessagesReceived dispatches them. The push path takes one call,
 * handlePushNotification, which reads the intent's "message" extra, dispatches the event, and
 * reports success or failure to the caller's listener. The captured lists are read right after
 * each call, so dispatch is expected to finish before the call returns.
 */
package com.ixroto.kandy.core.common;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.services.groups.KandyGroupServiceNotificationListener;
import com.ixroto.kandy.communication.websocket.KandyWebSocketConnectionHandler;
import com.ixroto.kandy.communication.websocket.KandyWebSocketConnectionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Incoming event JSON (a websocket frame, a push intent) becomes the right event and reaches the
 * listeners of its service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KandyEventsDispatchTest {

    /**
     * Fixed UUIDs let the parsed ack be compared by string.
     */
    private static final String ACK_UUID = "0d5b6a7e-2b1f-4c55-9a3e-6f1f0c9a7b21";
    private static final String GROUP_UUID = "5f0e1c2d-3b4a-4d6e-8f70-112233445566";

    /**
     * JUnit 4 builds a new test instance for each test method, so these capture lists start empty
     * in each test.
     */
    private final List<KandyDeliveryAck> mAcks = new ArrayList<KandyDeliveryAck>();
    private final List<IKandyGroupDestroyed> mDestroyed = new ArrayList<IKandyGroupDestroyed>();

    @Before
    public void setUp() {
        // Each test initializes the SDK and registers fresh chat and group listeners before
        // sending events.
        Kandy.initialize(RuntimeEnvironment.getApplication(), "key", "secret");
        Kandy.getServices().getChatService().registerNotificationListener(new KandyChatServiceNotificationListener() {
            @Override public void onChatReceived(IKandyMessage message, KandyRecordType type) { }
            @Override public void onChatDelivered(KandyDeliveryAck ack) { mAcks.add(ack); }
            @Override public void onChatMediaAutoDownloadSucceded(IKandyMessage item, Uri uri) { }
            @Override public void onChatMediaAutoDownloadFailed(IKandyMessage item, int errcode, String errorText) { }
            @Override public void onChatMediaAutoDownloadProgress(IKandyMessage item, IKandyTransferProgress progress) { }
        });
        Kandy.getServices().getGroupService().registerNotificationListener(new KandyGroupServiceNotificationListener() {
            @Override public void onGroupUpdated(IKandyGroupUpdated info) { }
            @Override public void onGroupDestroyed(IKandyGroupDestroyed info) { mDestroyed.add(info); }
            @Override public void onParticipantJoined(IKandyGroupParticipantJoined info) { }
            @Override public void onParticipantKicked(IKandyGroupParticipantKicked info) { }
            @Override public void onParticipantLeft(IKandyGroupParticipantLeft info) { }
        });
    }

    @Test
    public void websocketNotificationReachesTheChatListeners() {
        // The outer message_type notification wraps an inner message whose messageType
        // chatRemoteAck leads to onChatDelivered.
        String frame = "{\"message_type\":\"notification\",\"message\":{\"UUID\":\"" + ACK_UUID
                + "\",\"messageType\":\"chatRemoteAck\",\"timestamp\":1500}}";

        ArrayList<IKandyEvent> events = KandyWebSocketConnectionHandler.handleMessage(frame);
        KandyWebSocketConnectionManager.getInstance().onMessagesReceived(events);

        assertEquals(1, mAcks.size());
        assertEquals(ACK_UUID, mAcks.get(0).getUUID().toString());
        // The inner message's timestamp, 1500, reaches the ack unchanged.
        assertEquals(1500, mAcks.get(0).getTimestamp());
        // A frame without message_type yields null rather than an empty list.
        assertNull(KandyWebSocketConnectionHandler.handleMessage("{\"message\":{}}"));
    }

    @Test
    public void pushIntentReachesTheGroupListenersAndTheCaller() {
        // A chatGroupDelete message with a group id and an eraser address, carried in the extra
        // that handlePushNotification reads.
        Intent intent = new Intent().putExtra("message", "{\"UUID\":\"" + GROUP_UUID
                + "\",\"messageType\":\"chatGroupDelete\",\"timestamp\":7,\"group_id\":\"g1\",\"eraser\":\"bob@example.org\"}");
        final int[] results = new int[2];

        Kandy.getServices().getPushService().handlePushNotification(RuntimeEnvironment.getApplication(), intent, new KandyResponseListener() {
            @Override public void onRequestSucceded() { results[0]++; }
            @Override public void onRequestFailed(int code, String err) { results[1] = code; }
        });

        assertEquals(1, mDestroyed.size());
        assertNotNull(mDestroyed.get(0).getEraser());
        // The eraser string becomes a record whose URI equals the address sent.
        assertEquals("bob@example.org", mDestroyed.get(0).getEraser().getUri());
        // The caller's listener reports success exactly once.
        assertEquals(1, results[0]);

        // A message lacking the UUID and messageType fields is rejected with code 1005 and no
        // second success.
        Kandy.getServices().getPushService().handlePushNotification(RuntimeEnvironment.getApplication(),
                new Intent().putExtra("message", "{\"text\":\"not from Kandy\"}"), new KandyResponseListener() {
            @Override public void onRequestSucceded() { results[0]++; }
            @Override public void onRequestFailed(int code, String err) { results[1] = code; }
        });
        assertEquals(1, results[0]);
        assertEquals(1005, results[1]);
    }
}
