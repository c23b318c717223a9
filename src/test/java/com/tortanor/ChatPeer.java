/*
 * Plays a second chat user against the app server with the app's own ConnectionManager, and
 * against the SDK server over HTTP. The constructor registers the incoming-chat observer before
 * connecting, and every chat received is stored in the public list and acknowledged at once. Chat,
 * typing and profile look-ups go out through the same connection's sender. Profile answers wait on
 * a one-slot queue fed by an observer. SDK requests first fetch an access token and keep it in a
 * field for later ones.
 */
package com.tortanor;

import android.graphics.Bitmap;

import com.teltelin.ChatMessage;
import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.comm.ConnectionManager;
import com.teltelin.comm.ConnectionState;
import com.teltelin.comm.ConnectivityChecker;
import com.teltelin.comm.message.ChatAckNewMessage;
import com.teltelin.comm.message.IncomingChatNewMessage;
import com.teltelin.comm.message.LongProfileRequestMessage;
import com.teltelin.comm.message.LongProfileResponseMessage;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.MessageType;
import com.teltelin.comm.message.TypingIndicationMessage;
import com.teltelin.core.TypingInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

/**
 * The second user of a chat, played over the app server protocol by a connection of the app's own
 * classes: logs in, sends chat and typing, and keeps (and acknowledges) the chats it receives; and
 * his requests to the SDK server (groups).
 */
public final class ChatPeer {
    private final ConnectionManager connection = new ConnectionManager(new ConnectivityChecker(RuntimeEnvironment.getApplication()));
    /**
     * The message observer fills this list and tests read it, hence the synchronized wrapper.
     */
    public final List<TypingInfo> received = Collections.synchronizedList(new ArrayList<TypingInfo>());

    private final String user;
    /**
     * Access token for SDK requests: fetched on the first request and reused for all later ones.
     */
    private String token;

    public ChatPeer(String user, String password) throws Exception {
        this.user = user;
        // Registered before connect so that chats sent right after login reach this observer.
        connection.getMessageRegistry().register(MessageType.INCOMING_CHAT_NEW, new MessageObserver() {
            public void onMessage(Message2 message) throws IOException {
                TypingInfo chat = ((IncomingChatNewMessage) message).getChatInfo();
                received.add(chat);
                // The acknowledgement is sent as soon as the chat is stored.
                connection.getMessageSender().send(new ChatAckNewMessage(chat));
            }
        });
        connection.connect(user, password);
        // Waits at most 15 seconds for the connection; the constructor returns either way without
        // checking the state.
        long end = System.currentTimeMillis() + 15000;
        while (connection.getState() != ConnectionState.CONNECTED && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    public void typing(String to, boolean typing) throws IOException {
        connection.getMessageSender().send(new TypingIndicationMessage(to, TServiceId.EOFServiceId, typing));
    }

    /** '+s1': uuid, service, count, recipient, text (as CommWriter.sendIM2 writes it). */
    public void chat(final String to, String text) throws IOException {
        final byte[] name = to.getBytes(StandardCharsets.UTF_8);
        final byte[] body = text.getBytes(StandardCharsets.UTF_8);
        final byte[] uuid = ChatMessage.uuidStringToBytes(UUID.randomUUID().toString());
        connection.getMessageSender().send(new Message2() {
            public MessageType getType() {
                return MessageType.TYPING_INDICATION;
            }

            public void writeTo(OutputStream out) throws IOException {
                // Payload length: 16 uuid bytes, three header bytes (service, count, name length),
                // the name, two body-length bytes and the body. Sending "hi" to "bob" gives
                // 16+3+3+2+2 = 26.
                int size = 16 + 3 + name.length + 2 + body.length;
                // The tag is followed by the payload size in two bytes, low byte first, so 26 is
                // written as 26, 0.
                out.write(new byte[] { '+', 's', '1', (byte) size, (byte) (size >> 8) });
                out.write(uuid);
                // A single recipient, whose name length goes in one byte.
                out.write(new byte[] { TServiceId.EOFServiceId.getCode(), 1, (byte) name.length });
                out.write(name);
                // The body length goes in two bytes, low byte first, ahead of the body.
                out.write(new byte[] { (byte) body.length, (byte) (body.length >> 8) });
                out.write(body);
            }
        });
    }

    /** The picture in a user's long profile, as the server answers a look-up ('u9'); null for none. */
    public Bitmap picture(String user) throws Exception {
        // One-slot queue: offer keeps the first answer and drops any later one.
        final java.util.concurrent.ArrayBlockingQueue<LongProfileResponseMessage> answers = new java.util.concurrent.ArrayBlockingQueue<LongProfileResponseMessage>(1);
        // A new observer is registered on each call, before the request is sent, so the answer is
        // observed when it arrives.
        connection.getMessageRegistry().register(MessageType.LONG_PROFILE_RESPONSE, new MessageObserver() {
            public void onMessage(Message2 message) {
                answers.offer((LongProfileResponseMessage) message);
            }
        });
        connection.getMessageSender().send(new LongProfileRequestMessage(new UserId(user, TServiceId.EOFServiceId), 0));
        // Waits up to ten seconds for the answer.
        return answers.poll(10, java.util.concurrent.TimeUnit.SECONDS).getImage();
    }

    /**
     * A request of this user to the SDK server's REST API, with his access token (asked for with
     * the domain's API key, as the app's provisioning does); returns the answer's result.
     */
    public JsonElement sdk(String baseUrl, String method, String path, JsonObject body) throws IOException {
        // A null JSON object sends the request without a body.
        return sdk(baseUrl, method, path, body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** The same with a body of the given type (a file to the content store). */
    public JsonElement sdk(String baseUrl, String method, String path, byte[] body, String type) throws IOException {
        // The first request asks for this user's token with the domain's key and secret; the
        // answer's user_access_token is kept.
        if (token == null) {
            token = call(baseUrl + "/domains/users/accesstokens?key=teltelin-sdk-key&domain_api_secret=teltelin-sdk-secret&user_id=" + user,
                    "GET", null, null).getAsJsonObject().get("user_access_token").getAsString();
        }
        // The token is sent as the key parameter, joined with & when the path already has a query:
        // "/groups" becomes "/groups?key=T" and "/groups?a=1" becomes "/groups?a=1&key=T".
        return call(baseUrl + path + (path.contains("?") ? "&" : "?") + "key=" + token, method, body, type);
    }

    private static JsonElement call(String url, String method, byte[] body, String type) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setRequestMethod(method);
        // Output is enabled and typed only when there is a body, so a plain GET sends none.
        if (body != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", type);
            http.getOutputStream().write(body);
        }
        try (InputStream in = http.getInputStream()) {
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // A non-zero status in the JSON answer becomes an IOException carrying the method, the
            // URL and the whole answer.
            if (answer.get("status").getAsInt() != 0) {
                throw new IOException(method + " " + url + ": " + answer);
            }
            // Only the result member goes back to the caller.
            return answer.get("result");
        }
    }

    public void stop() {
        connection.stop();
    }
}
