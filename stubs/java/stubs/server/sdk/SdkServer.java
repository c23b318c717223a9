/* Stand-in for the SDK's servers (SDK REST server + notification websocket, and the low SDK's call gateway), which can't be had here: see SdkServer. */
package stubs.server.sdk;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.HexFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the SDK's servers, which can't be had here: the SDK REST server with its notification
 * websocket, and the call gateway the low SDK talks to (REST call control and its websocket). One process,
 * one HTTP port (SDK REST under /v.../ paths, gateway under /rest/version/1/) and one websocket port. Users,
 * groups and messages are kept in memory; content is kept in a folder. The same port also serves the app's
 * device configuration (GET /android_device_configuration.dat, see deviceConfiguration).
 * <pre>
 * java -cp ... stubs.server.sdk.SdkServer [--host 127.0.0.1] [--rest-port 8080] [--ws-port 8081]
 *     [--users users.json] [--content DIR] [--min-client-version 1.0]
 *     [--device-config FILE.xml] [--device-config-secret SECRET]
 * </pre>
 * The same settings can come from system properties sdk.host, sdk.restPort, sdk.wsPort, sdk.users,
 * sdk.content, sdk.minClientVersion, sdk.deviceConfig, sdk.deviceConfigSecret. The users file format is in
 * Accounts; without one, main reads stubs/java/stubs/server/sdk/users.json when run from the project folder.
 */
public final class SdkServer {

    /** The sample users file, used by main when none is given and the working folder is the project's. */
    static final String DEFAULT_USERS = "stubs/java/stubs/server/sdk/users.json";
    /** The device configuration served by default, and the app's default deviceConfiguration_secret flag. */
    static final String DEFAULT_DEVICE_CONFIG = "src/main/res/raw/default_device_configuration.xml";
    static final String DEFAULT_DEVICE_CONFIG_SECRET = "teltelin-device-configuration";

    /** The device configuration XML file served, and the secret its key is made from. */
    public File deviceConfig = new File(DEFAULT_DEVICE_CONFIG);
    public String deviceConfigSecret = DEFAULT_DEVICE_CONFIG_SECRET;

    final String host;
    final String minClientVersion;
    private final HttpServer http;
    private final Hub hub;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "sdk-server-http");
        t.setDaemon(true);
        return t;
    });
    final Accounts accounts;
    final KandyRest rest;
    final Gateway gateway;
    final Stickers stickers = new Stickers(new File(Stickers.DEFAULT_CATALOGUE));

    private SdkServer(String host, int restPort, int wsPort, File usersFile, File contentDir, String minClientVersion) throws IOException {
        this.host = host;
        this.minClientVersion = minClientVersion;
        accounts = new Accounts(24L * 3600 * 1000);
        if (usersFile != null) accounts.load(usersFile);
        if (contentDir == null) contentDir = Files.createTempDirectory("sdk-server-content").toFile();
        contentDir.mkdirs();
        hub = new Hub(new InetSocketAddress(host, wsPort), accounts);
        rest = new KandyRest(this, accounts, hub, contentDir);
        gateway = new Gateway(accounts, hub);
        hub.setGateway(gateway);
        rest.gateway = gateway;
        rest.groups = new Groups(accounts, rest);
        http = HttpServer.create(new InetSocketAddress(host, restPort), 50);
        http.setExecutor(workers);
        http.createContext("/", ex -> {
            Http h = new Http(ex);
            try {
                if (h.route().equals("/android_device_configuration.dat")) deviceConfiguration(h);
                else if (!h.path.isEmpty() && h.path.get(0).equals("rest")) gateway.handle(h);
                else if (!h.path.isEmpty() && h.path.get(0).equals("stickers")) stickers.handle(h);
                else if (h.route().equals("/staticimage")) h.send(200, "image/png", Stickers.placeholder(h.route())); // a location's map: a plain placeholder
                else rest.handle(h);
            } catch (Http.Fail f) {
                h.envelope(f.http, f.status, f.getMessage(), null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                h.envelope(500, 1, String.valueOf(e), null);
            } finally {
                ex.close();
            }
        });
    }

    /**
     * The device configuration file gzipped, then encrypted as the app's CipherProvider decrypts it (AES/CBC,
     * key and IV the two halves of SHA-256 of the secret), with the file's hash as ETag; 304 when it matches.
     */
    private void deviceConfiguration(Http h) throws IOException {
        byte[] xml = Files.readAllBytes(deviceConfig.toPath());
        try {
            String etag = "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(xml)) + "\"";
            h.ex.getResponseHeaders().set("ETag", etag);
            h.ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                    Instant.ofEpochMilli(deviceConfig.lastModified()).atZone(ZoneOffset.UTC)));
            if (etag.equals(h.header("If-None-Match"))) {
                h.send(304, null, new byte[0]);
                return;
            }
            ByteArrayOutputStream gz = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
                out.write(xml);
            }
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(deviceConfigSecret.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
            h.send(200, "application/octet-stream", cipher.doFinal(gz.toByteArray()));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a server on the given address; port 0 picks a free port. The users file may be null. */
    public static SdkServer start(String host, int restPort, int wsPort, File usersFile, File contentDir, String minClientVersion) throws IOException, InterruptedException {
        SdkServer s = new SdkServer(host, restPort, wsPort, usersFile, contentDir, minClientVersion);
        s.hub.start();
        if (!s.hub.started.await(10, TimeUnit.SECONDS)) throw new IOException("websocket port " + wsPort + " did not open");
        s.http.start();
        return s;
    }

    public static SdkServer start(int restPort, int wsPort, File usersFile) throws IOException, InterruptedException {
        return start("127.0.0.1", restPort, wsPort, usersFile, null, null);
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
        try {
            hub.shutdown();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The SDK host URL the client's settings point at, e.g. http://127.0.0.1:8080. */
    public String baseUrl() {
        return "http://" + host + ":" + restPort();
    }

    public int restPort() {
        return http.getAddress().getPort();
    }

    public int wsPort() {
        return hub.getPort();
    }

    /** The user ids in a chat group (its SDK id, without or with "@domain"); null for an unknown group. */
    public List<String> groupMembers(String groupId) {
        return rest.groups.memberIds(groupId.split("@")[0]);
    }

    /** The validation code last sent to this number (it is also printed), as a phone would receive it. */
    public String validationCode(String phone) {
        return rest.codeFor(phone);
    }

    /** When the user's gateway registration runs out (ms since the epoch); 0 when the user is not registered. */
    public long registeredUntil(String userId) {
        Gateway.Sub s = gateway.subOf(accounts.find(userId, null));
        return s == null ? 0 : s.expires;
    }

    public static void main(String[] args) throws Exception {
        String host = System.getProperty("sdk.host", "127.0.0.1");
        int restPort = Integer.getInteger("sdk.restPort", 8080);
        int wsPort = Integer.getInteger("sdk.wsPort", 8081);
        String users = System.getProperty("sdk.users");
        String content = System.getProperty("sdk.content");
        String minVersion = System.getProperty("sdk.minClientVersion");
        String deviceConfig = System.getProperty("sdk.deviceConfig", DEFAULT_DEVICE_CONFIG);
        String deviceConfigSecret = System.getProperty("sdk.deviceConfigSecret", DEFAULT_DEVICE_CONFIG_SECRET);
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--host": host = args[i + 1]; break;
                case "--rest-port": restPort = Integer.parseInt(args[i + 1]); break;
                case "--ws-port": wsPort = Integer.parseInt(args[i + 1]); break;
                case "--users": users = args[i + 1]; break;
                case "--content": content = args[i + 1]; break;
                case "--min-client-version": minVersion = args[i + 1]; break;
                case "--device-config": deviceConfig = args[i + 1]; break;
                case "--device-config-secret": deviceConfigSecret = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (users == null && new File(DEFAULT_USERS).isFile()) users = DEFAULT_USERS;
        SdkServer s = start(host, restPort, wsPort, users == null ? null : new File(users), content == null ? null : new File(content), minVersion);
        s.deviceConfig = new File(deviceConfig);
        s.deviceConfigSecret = deviceConfigSecret;
        System.out.println("[sdk-server] SDK REST and gateway on " + s.baseUrl() + ", websocket on ws://" + host + ":" + s.wsPort());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
