/* Stand-in for the SDK's servers (SDK REST server + notification websocket, and the low SDK's call gateway), which can't be had here: see SdkServer. */
package stubs.server.sdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Part of the stand-in for the SDK's REST server and call gateway (see SdkServer): the one websocket port
 * both clients use. "/?user_access_token=..&device_id=.." is the SDK's notification socket (ping gets pong,
 * events are pushed as {"message_type":"notification","message":{..}}); a gateway notification channel
 * path (from the subscription reply) gets {"notificationMessage":{..}} frames. Pushes go out in order, a
 * moment after the HTTP reply that caused them.
 */
final class Hub extends WebSocketServer {

    private static final long PUSH_DELAY_MS = 150;

    /** A device's SDK socket. */
    private static final class Device {
        final Accounts.Account account;
        final String deviceId;

        Device(Accounts.Account account, String deviceId) {
            this.account = account;
            this.deviceId = deviceId;
        }
    }

    private final Accounts accounts;
    private Gateway gateway;
    private final Map<Accounts.Account, Set<WebSocket>> devices = new ConcurrentHashMap<>();
    private final Map<String, WebSocket> channels = new ConcurrentHashMap<>();
    /** Gateway notifications for a channel whose socket is not open yet. */
    private final Map<String, List<String>> held = new HashMap<>();
    private final ScheduledExecutorService pusher = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "sdk-server-push");
        t.setDaemon(true);
        return t;
    });
    final CountDownLatch started = new CountDownLatch(1);

    Hub(InetSocketAddress address, Accounts accounts) {
        super(address);
        this.accounts = accounts;
        setReuseAddr(true);
    }

    void setGateway(Gateway gateway) {
        this.gateway = gateway;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        URI uri = URI.create(handshake.getResourceDescriptor());
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (path.startsWith("/rest/")) {
            String channel = path;
            if (gateway == null || !gateway.hasChannel(channel)) {
                conn.close(1008, "unknown notification channel");
                return;
            }
            conn.setAttachment(channel);
            List<String> waiting;
            synchronized (held) {
                channels.put(channel, conn);
                waiting = held.remove(channel);
            }
            if (waiting != null) for (String frame : waiting) conn.send(frame);
            return;
        }
        Map<String, String> q = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Accounts.Grant g;
        try {
            g = accounts.grant(q.get("user_access_token"));
        } catch (Http.Fail f) {
            g = null;
        }
        if (g == null || g.kind != Accounts.Kind.USER) {
            conn.close(1008, "invalid user_access_token");
            return;
        }
        String deviceId = q.get("device_id") != null ? q.get("device_id") : g.deviceId;
        if (deviceId != null) g.account.device(deviceId);
        conn.setAttachment(new Device(g.account, deviceId));
        g.account.lastSeen = System.currentTimeMillis();
        devices.computeIfAbsent(g.account, a -> ConcurrentHashMap.newKeySet()).add(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Object who = conn.getAttachment();
        if (!(who instanceof Device)) return;
        ((Device) who).account.lastSeen = System.currentTimeMillis();
        JsonObject in;
        try {
            JsonElement e = JsonParser.parseString(message);
            if (!e.isJsonObject()) return;
            in = e.getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        if ("ping".equals(Accounts.str(in, "message_type"))) {
            JsonObject pong = new JsonObject();
            pong.addProperty("message_type", "pong");
            if (in.has("payload")) pong.add("payload", in.get("payload"));
            conn.send(pong.toString());
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        // the gateway client's keep-alive frames: nothing to answer
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Object who = conn.getAttachment();
        if (who instanceof Device) {
            Set<WebSocket> set = devices.get(((Device) who).account);
            if (set != null) set.remove(conn);
        } else if (who instanceof String) {
            channels.remove(who, conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) System.err.println("[sdk-server] websocket: " + ex);
    }

    boolean online(Accounts.Account a) {
        Set<WebSocket> set = devices.get(a);
        return set != null && !set.isEmpty();
    }

    /** Sends an SDK event to every connected device of the user. */
    void pushEvent(Accounts.Account to, JsonObject event) {
        JsonObject frame = new JsonObject();
        frame.addProperty("message_type", "notification");
        frame.add("message", event);
        String text = frame.toString();
        pusher.schedule(() -> {
            Set<WebSocket> set = devices.get(to);
            if (set != null) for (WebSocket ws : new ArrayList<>(set)) if (ws.isOpen()) ws.send(text);
        }, PUSH_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /** Sends a gateway notification to a channel, or keeps it until the channel's socket opens. */
    void pushChannel(String channel, JsonObject notification) {
        JsonObject frame = new JsonObject();
        frame.add("notificationMessage", notification);
        String text = frame.toString();
        pusher.schedule(() -> {
            synchronized (held) {
                WebSocket ws = channels.get(channel);
                if (ws != null && ws.isOpen()) ws.send(text);
                else held.computeIfAbsent(channel, c -> new ArrayList<>()).add(text);
            }
        }, PUSH_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    void dropChannel(String channel) {
        synchronized (held) {
            held.remove(channel);
            WebSocket ws = channels.remove(channel);
            if (ws != null) ws.close(1000, "unsubscribed");
        }
    }

    void shutdown() throws InterruptedException {
        pusher.shutdownNow();
        stop(1000);
    }
}
