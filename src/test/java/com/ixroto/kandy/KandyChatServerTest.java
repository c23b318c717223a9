/*
 * Checks chat, SMS, pending events and file transfer between alice, who uses the SDK, and bob, who
 * makes plain REST calls. Whatever alice sends is confirmed on bob's side by reading his newest
 * pending message. Whatever bob sends reaches alice either as a push to a registered chat listener
 * or through the events service's poll and acknowledge calls. Each SDK request is awaited through
 * the fixture's Done or a latch while the main looper runs.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyMessageBuilder;
import com.ixroto.kandy.api.services.chats.KandySMSMessage;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.core.services.events.cb.KandyPendingEventsListner;
import com.ixroto.kandy.wrapper.services.events.KandyEventsService;

import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KandyChatServerTest extends KandyServerFixture {

    private static String bobSendsToAlice(String text) throws Exception {
        String uuid = UUID.randomUUID().toString();
        // The text is joined into the JSON without escaping, so it must not contain quotes or
        // backslashes. The returned UUID lets a caller find this message among alice's events.
        bob("POST", "/devices/messages", "{\"message\":{\"UUID\":\"" + uuid + "\",\"messageType\":\"chat\",\"destination\":\"alice@" + DOMAIN
                + "\",\"contentType\":\"text\",\"message\":{\"mimeType\":\"text/plain\",\"text\":\"" + text + "\"}}}");
        return uuid;
    }

    @Test
    public void chatIsPendingForAndPushedToTheOtherUser() throws Exception {
        Done sent = new Done();
        Kandy.getServices().getChatService().sendChat(new KandyChatMessage(new KandyRecord("bob@" + DOMAIN), "hello bob"), sent);
        sent.await();
        // Reads the last entry of bob's pending list, so this assumes alice's chat is the newest
        // message there.
        JsonObject m = bobsLastMessage();
        assertEquals("hello bob", m.getAsJsonObject("message").get("text").getAsString());
        assertEquals("alice@" + DOMAIN, m.getAsJsonObject("sender").get("full_user_id").getAsString());

        CountDownLatch pushed = new CountDownLatch(1);
        IKandyMessage[] got = new IKandyMessage[1];
        // Registered after alice's send, so only bob's later chat reaches it. got is written
        // before countDown, which makes it visible once await returns.
        Kandy.getServices().getChatService().registerNotificationListener(new ChatsReceived() {
            @Override
            public void onChatReceived(IKandyMessage message, KandyRecordType type) {
                got[0] = message;
                pushed.countDown();
            }
        });
        bobSendsToAlice("hi alice");
        await(pushed);
        assertEquals("hi alice", got[0].getMediaItem().getMessage());
        assertEquals("bob@" + DOMAIN, got[0].getSender().getUri());
    }

    @Test
    public void smsToANumberReachesTheUserWithThatNumber() throws Exception {
        Done sent = new Done();
        // Addressed to a phone number instead of a user record, and the test expects it to arrive
        // in bob's pending messages.
        Kandy.getServices().getChatService().sendSMS(new KandySMSMessage("+1 555 010 0002", "Alice", "sms for bob"), sent);
        sent.await();
        assertEquals("sms for bob", bobsLastMessage().getAsJsonObject("message").get("text").getAsString());
    }

    /**
     * Collects one batch of alice's pending events. A failed poll releases the latch with the list
     * empty, so callers see no events rather than an error.
     */
    private static ArrayList<IKandyEvent> poll() throws Exception {
        ArrayList<IKandyEvent> events = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        KandyEventsService.getInstance().pollEvents(new KandyPendingEventsListner() {
            @Override
            public void onResponseSucceded(ArrayList<IKandyEvent> list) {
                events.addAll(list);
                done.countDown();
            }

            @Override
            public void onRequestFailed(int code, String err) {
                done.countDown();
            }
        });
        await(done);
        return events;
    }

    @Test
    public void pendingEventsStayUntilAcknowledgedAndTheSenderGetsTheReceipt() throws Exception {
        UUID id = UUID.fromString(bobSendsToAlice("pending for alice"));
        ArrayList<UUID> ids = new ArrayList<>();
        // Every polled id is gathered, not only bob's message, and all of them are acknowledged
        // below.
        for (IKandyEvent e : poll()) ids.add(e.getUUID());
        assertTrue(ids.contains(id));
        Done acked = new Done();
        KandyEventsService.getInstance().ackEvents(ids, acked);
        acked.await();
        // A second poll after the acknowledgement must no longer contain the message.
        for (IKandyEvent e : poll()) assertTrue(!e.getUUID().equals(id));
        // The acknowledgement produces a chatRemoteAck receipt for bob, expected as his newest
        // pending message.
        assertEquals("chatRemoteAck", bobsLastMessage().get("messageType").getAsString());
    }

    @Test
    public void sentFileIsUploadedAndCanBeDownloadedByTheRecipient() throws Exception {
        File file = File.createTempFile("note", ".txt");
        Files.write(file.toPath(), "file content for bob".getBytes(StandardCharsets.UTF_8));
        Done sent = new Done();
        Kandy.getServices().getChatService().sendChat(
                new KandyChatMessage(new KandyRecord("bob@" + DOMAIN), KandyMessageBuilder.createFile("notes", Uri.fromFile(file))), sent);
        sent.await();
        JsonObject m = bobsLastMessage();
        // The message bob receives carries a content_uuid, which is used to download the uploaded
        // bytes from bob's content endpoint.
        String contentId = m.getAsJsonObject("message").get("content_uuid").getAsString();
        try (InputStream in = bobUrl("/devices/content?content_type=file&content_uuid=" + contentId).openStream()) {
            assertEquals("file content for bob", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
