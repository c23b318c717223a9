package stubs.server.app;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Stand-in for the app's binary app server ("mini server", replacement written for this project):
 * logs in the users it knows, keeps their presence, profile and shared address book, relays chat
 * (with the server ack and the delivery report; to the members of a chat group when told where the groups
 * live, setGroups) and typing between them, answers last seen, the
 * info request and the address book checksum, carries the call signalling between two users
 * (Calls; no media) and tells each user at login an unpaid credit and a SIP service it cannot
 * subscribe (no SIP provider stands behind it). It also serves the registration and activation
 * HTTP requests, which add users.
 *
 * Run: java -cp <classes> stubs.server.app.AppServer [port (20001)] [http port (20002)] [users file]
 * (users file lines: name:password[:nickname[:phone]]).
 */
public final class AppServer {
    /** The service code (TServiceId) of this server's users. */
    static final int SERVICE = 1;
    /** The service code of the echo service (the test call and test message). */
    static final int ECHO_SERVICE = 2;
    static final byte ONLINE = 1;
    static final byte OFFLINE = 2;

    static final class User {
        final String name;
        volatile String password;
        volatile String nickname;
        volatile String mood = "";
        /** The custom (billing) account the user is logged in to, null for none. */
        volatile String billingAccount;
        volatile byte status = OFFLINE;
        volatile long lastSeen;
        volatile String pushToken;
        /** The user's phone number (a phone registration's user name), or null. */
        volatile String phone;
        /** The user's picture: its image type, then the image; null for none. */
        volatile byte[] picture;
        /** The long profile's version, one more with each new picture. */
        volatile int profileVersion = 1;
        final List<byte[]> pending = new ArrayList<byte[]>();
        final Map<Integer, byte[]> addressBook = new TreeMap<Integer, byte[]>();

        User(String name, String password, String nickname) {
            this.name = name;
            this.password = password;
            this.nickname = nickname;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Calls calls = new Calls(this);
    private final Map<String, User> users = new ConcurrentHashMap<String, User>();
    private final Map<String, Session> mains = new ConcurrentHashMap<String, Session>();
    private final Map<String, Session> pushes = new ConcurrentHashMap<String, Session>();
    private final Map<String, StringBuffer> dtmf = new ConcurrentHashMap<String, StringBuffer>();
    private final Map<String, String[]> sentPushes = new ConcurrentHashMap<String, String[]>();
    /** Phone registrations waiting for their validation code: number -> {code, device, create date}. */
    private final Map<String, String[]> pendingRegistrations = new ConcurrentHashMap<String, String[]>();
    /** The numbers that are landlines (country code and number): their code comes by a call, not an SMS. */
    private final Set<String> landlines = ConcurrentHashMap.newKeySet();
    private final int requestedPort;
    private final int requestedHttpPort;
    private volatile Function<String, List<String>> groups;
    /** The member who wrote each relayed group message, by its uuid. */
    private final Map<String, String> groupSenders = new ConcurrentHashMap<String, String>();
    private volatile ServerSocket serverSocket;
    private Thread acceptor;
    private HttpServer http;

    public AppServer(int port, int httpPort) {
        this.requestedPort = port;
        this.requestedHttpPort = httpPort;
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 20001,
                args.length > 1 ? Integer.parseInt(args[1]) : 20002);
        if (args.length > 2) {
            server.loadUsers(new File(args[2]));
        }
        if (args.length > 3) {
            server.landlines.addAll(Files.readAllLines(new File(args[3]).toPath(), StandardCharsets.UTF_8));
        }
        server.start();
        log("listening on " + server.getPort() + ", registration HTTP on " + server.getHttpPort());
    }

    static void log(String text) {
        System.out.println("AppServer: " + text);
    }

    public void addUser(String name, String password, String nickname) {
        User user = new User(name, password, nickname == null ? name : nickname);
        user.phone = name.matches("[0-9]+") ? name : null;
        users.put(name, user);
    }

    /** The number (country code and number) is a landline's. */
    public void addLandline(String number) {
        landlines.add(number);
    }

    public void setPhone(String name, String phone) {
        users.get(name).phone = phone;
    }

    /** How long a call rings before the server ends it as unanswered. */
    public void setRingTimeout(long millis) {
        calls.ringTimeout = millis;
    }

    public void loadUsers(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split(":");
            if (fields.length >= 2 && !line.startsWith("#")) {
                addUser(fields[0], fields[1], fields.length > 2 ? fields[2] : null);
                if (fields.length > 3) {
                    setPhone(fields[0], fields[3]);
                }
            }
        }
    }

    /** Starts listening; users and their data stay across stop and start. */
    public synchronized void start() throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(serverSocket == null ? requestedPort : serverSocket.getLocalPort()));
        serverSocket = socket;
        acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept(socket);
            }
        }, "AppServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        if (http == null && requestedHttpPort >= 0) {
            http = HttpServer.create(new InetSocketAddress(requestedHttpPort), 0);
            http.createContext("/", exchange -> serveHttp(exchange));
            http.start();
        }
    }

    /** Stops listening and drops every connection. */
    public synchronized void stop() {
        try {
            serverSocket.close();
            // the socket is released only once the thread blocked in accept has left it
            acceptor.join(2000);
        } catch (IOException | InterruptedException e) {
            log("stop " + e);
        }
        for (Session session : new ArrayList<Session>(mains.values())) {
            session.close();
        }
        for (Session session : new ArrayList<Session>(pushes.values())) {
            session.close();
        }
    }

    /** Stops the registration HTTP as well. */
    public synchronized void shutdown() {
        stop();
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public int getHttpPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    private void accept(ServerSocket socket) {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread thread = new Thread(new Session(this, client), "AppServer-session");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    log("accept " + e);
                }
            }
        }
    }

    String password(String name) {
        User user = users.get(name);
        return user == null ? null : user.password;
    }

    void setPushToken(String name, String token) {
        users.get(name).pushToken = token;
    }

    public boolean hasPushToken(String name) {
        User user = users.get(name);
        return user != null && user.pushToken != null && !user.pushToken.isEmpty();
    }

    /**
     * A push to the user's device: no push service stands behind this server, so it keeps the
     * push's payload (action_type, caller_id, extra), which pushTo tells.
     */
    void push(String name, int actionType, String callerId, String extra) {
        log("push to " + name + ": action_type=" + actionType + " caller_id=" + callerId + " extra=" + extra);
        sentPushes.put(name, new String[] { Integer.toString(actionType), callerId, extra });
    }

    /** The payload of the last push to the user (action_type, caller_id, extra), or null. */
    public String[] pushTo(String name) {
        return sentPushes.get(name);
    }

    void alive(Session session, String extra) {
        calls.alive(session.user(), extra);
    }

    /** A logged-in connection: a second main login of a user ends the first (double login, code 2). */
    void online(Session session) {
        User user = users.get(session.user());
        if (session.isPush()) {
            Session old = pushes.put(user.name, session);
            if (old != null && old != session) {
                old.close();
            }
        } else {
            Session old = mains.put(user.name, session);
            if (old != null && old != session) {
                old.send(Wire.family('#', 'm', 1, new byte[] { 2, 1 }));
                old.close();
            }
            user.status = ONLINE;
            broadcastStatus(user);
            session.send(creditInfo());
            session.send(SIP_SERVICE);
            session.send(CALL_OUT_SERVICE);
            session.send(selfProfile(user));
        }
        List<byte[]> waiting;
        synchronized (user.pending) {
            waiting = new ArrayList<byte[]>(user.pending);
            user.pending.clear();
        }
        for (byte[] frame : waiting) {
            deliver(user.name, frame);
        }
    }

    /** '#v': the user's SIP service (4), not subscribed (0), named "SIP"; Session refuses its subscription. */
    private static final byte[] SIP_SERVICE = Wire.family('#', 'v', 1, new byte[] { 4, 0, 3, 'S', 'I', 'P' });

    /** '#v': the user's call-out service (5), subscribed (2) with no credit, where the self-care site sells credit. */
    private static final byte[] CALL_OUT_SERVICE = Wire.family('#', 'v', 1, new byte[] { 5, 2, 8, 'C', 'a', 'l', 'l', ' ', 'o', 'u', 't' });

    /**
     * '#x' v1: the user's credit (currency code, symbol, balance, subscribed, date, flag). Billing is
     * not rebuilt, so every user is unpaid: USD, '$', balance 0, no subscription.
     */
    private static byte[] creditInfo() {
        byte[] payload = new byte[15];
        payload[0] = 1;
        payload[1] = '$';
        return Wire.family('#', 'x', 1, payload);
    }

    void offline(Session session) {
        User user = users.get(session.user());
        if (user == null) {
            return; // deactivated
        }
        if (session.isPush()) {
            pushes.remove(user.name, session);
        } else if (mains.remove(user.name, session)) {
            calls.lostConnection(user.name);
            user.status = OFFLINE;
            user.lastSeen = System.currentTimeMillis();
            broadcastStatus(user);
        }
    }

    /**
     * 'u' 12: the user's own profile, sent at login: version, nickname, mood, search by phone, email
     * and name (1 1 0), agreement (agreed), client type (online), phone, email (none), status (active).
     */
    private static byte[] selfProfile(User user) {
        byte[] nick = user.nickname.getBytes(StandardCharsets.UTF_8);
        byte[] mood = user.mood.getBytes(StandardCharsets.UTF_8);
        byte[] phone = user.phone == null ? new byte[0] : user.phone.getBytes(StandardCharsets.UTF_8);
        byte[] payload = Wire.concat(new byte[] { 1, 0, (byte) nick.length }, nick, new byte[] { (byte) mood.length }, mood,
                new byte[] { 1, 1, 0, 1, 1, (byte) phone.length }, phone, new byte[] { 0, 1 });
        byte[] frame = new byte[4 + payload.length];
        frame[0] = 'u';
        frame[1] = 12;
        Wire.putLe16(frame, 2, payload.length);
        System.arraycopy(payload, 0, frame, 4, payload.length);
        return frame;
    }

    /** A profile field the user changed ('u6'): 0 the nickname, 1 the mood. */
    void setProfileField(String name, int field, String value) {
        User user = users.get(name);
        if (field == 0) {
            user.nickname = value;
        } else if (field == 1) {
            user.mood = value;
        }
    }

    /**
     * '#B' login or logout of a custom billing account, answered by '#R': status (0 OK, 1 wrong
     * credentials, 2 held by another user), logged in, user, password. The accounts are this
     * server's users, each held by one user at a time.
     */
    synchronized byte[] billingAccount(String name, boolean login, String account, String password) {
        User user = users.get(name);
        User owner = users.get(account);
        int status = 0;
        if (login && (owner == null || !owner.password.equals(password))) {
            status = 1;
        } else if (login) {
            for (User other : users.values()) {
                if (other != user && account.equals(other.billingAccount)) {
                    status = 2;
                }
            }
        }
        if (status == 0) {
            user.billingAccount = login ? account : null;
        }
        byte[] accountBytes = account.getBytes(StandardCharsets.UTF_8);
        byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);
        return Wire.family('#', 'R', 1, Wire.concat(new byte[] { (byte) status, (byte) (status == 0 && login ? 1 : 0), (byte) accountBytes.length },
                accountBytes, new byte[] { (byte) passwordBytes.length }, passwordBytes));
    }

    /** The custom account a user is logged in to, null for none. */
    public String getBillingAccount(String name) {
        return users.get(name).billingAccount;
    }

    /** A new picture of the user ('u6' picture item): image type, then the image. */
    public void setPicture(String name, byte[] picture) {
        User user = users.get(name);
        user.picture = picture;
        user.profileVersion++;
    }

    /** The picture the server keeps for a user (image type, then the image), null for none. */
    public byte[] getPicture(String name) {
        return users.get(name).picture;
    }

    /** The nickname the server keeps for a user. */
    public String getNickname(String name) {
        return users.get(name).nickname;
    }

    void setStatus(String name, byte status) {
        User user = users.get(name);
        user.status = status;
        if (status == OFFLINE) {
            user.lastSeen = System.currentTimeMillis();
        }
        broadcastStatus(user);
    }

    private byte[] statusFrame(User user) {
        byte[] payload = Wire.concat(Wire.userId(SERVICE, user.name), new byte[] { user.status });
        byte[] frame = new byte[4 + payload.length];
        frame[0] = 'u';
        frame[1] = 15;
        Wire.putLe16(frame, 2, payload.length);
        System.arraycopy(payload, 0, frame, 4, payload.length);
        return frame;
    }

    private void broadcastStatus(User user) {
        byte[] frame = statusFrame(user);
        for (Session other : mains.values()) {
            if (!other.user().equals(user.name)) {
                other.send(frame);
            }
        }
    }

    /** 'u9': the long profile ('u' 7: version, user, nickname, picture), the last seen ('#' 'l' v2) and the status ('u' 15) of a user. */
    void profileRequest(Session session, int service, String name) {
        User user = users.get(name);
        if (user == null) {
            return;
        }
        byte[] nick = user.nickname.getBytes(StandardCharsets.UTF_8);
        byte[] picture = user.picture == null ? new byte[0] : user.picture;
        byte[] profile = Wire.concat(new byte[] { (byte) user.profileVersion, (byte) (user.profileVersion >> 8) }, Wire.userId(service, name),
                new byte[] { (byte) nick.length }, nick, picture);
        byte[] frame = new byte[6 + profile.length];
        frame[0] = 'u';
        frame[1] = 7;
        Wire.putLe32(frame, 2, profile.length);
        System.arraycopy(profile, 0, frame, 6, profile.length);
        session.send(frame);

        byte[] id = name.getBytes(StandardCharsets.UTF_8);
        byte[] lastSeen = new byte[8];
        long seen = (user.status == OFFLINE ? user.lastSeen : System.currentTimeMillis()) / 1000;
        for (int k = 0; k < 8; k++) {
            lastSeen[k] = (byte) (seen >> (8 * k));
        }
        session.send(Wire.family('#', 'l', 2, Wire.concat(new byte[] { (byte) id.length }, id, lastSeen,
                new byte[] { (byte) (mains.containsKey(name) && user.status != OFFLINE ? 1 : 0) })));
        session.send(statusFrame(user));
    }

    /**
     * '#H': the details of a user for a client that does not have it in its address book ('#' 'H':
     * user id, nickname, phone (the user name of a phone registration), address (none kept)).
     */
    void contactHint(Session session, int service, String name) {
        User user = users.get(name);
        if (user == null) {
            return;
        }
        byte[] nick = user.nickname.getBytes(StandardCharsets.UTF_8);
        byte[] phone = name.matches("[0-9]+") ? name.getBytes(StandardCharsets.UTF_8) : new byte[0];
        session.send(Wire.family('#', 'H', 1, Wire.concat(Wire.userId(service, name), new byte[] { (byte) nick.length }, nick,
                new byte[] { (byte) phone.length }, phone, new byte[] { 0 })));
    }

    void typing(String from, int service, String to, byte state) {
        Session target = mains.get(to);
        if (target != null) {
            byte[] id = from.getBytes(StandardCharsets.UTF_8);
            int length = 1 + id.length + 2;
            byte[] frame = new byte[3 + length];
            frame[0] = 'i';
            frame[1] = 'a';
            frame[2] = (byte) length;
            frame[3] = (byte) service;
            System.arraycopy(id, 0, frame, 4, id.length);
            frame[frame.length - 2] = ':';
            frame[frame.length - 1] = state;
            target.send(frame);
        }
    }

    /**
     * '+s1': uuid (16), service, count, name length, recipient, text length (LE16), text. The
     * sender gets the server ack ('+' 'k': uuid, ChatAckStatus); the recipient the chat ('+' 'n':
     * uuid, send time BE64, service, sender length, sender, text length, text), now or at login.
     */
    void chat(Session from, byte[] m) {
        int p = 5;
        byte[] uuid = new byte[16];
        System.arraycopy(m, p, uuid, 0, 16);
        int service = m[p + 16];
        int nameLength = m[p + 18] & 0xFF;
        String to = new String(m, p + 19, nameLength, StandardCharsets.UTF_8);
        int textAt = p + 19 + nameLength;
        byte[] text = new byte[Wire.le16(m, textAt)];
        System.arraycopy(m, textAt + 2, text, 0, text.length);
        if (service == ECHO_SERVICE) {
            // the test message: acknowledged, and sent back from the echo service as a new message
            from.send(Wire.family('+', 'k', 1, Wire.concat(uuid, new byte[] { 0 })));
            byte[] echoed = new byte[16];
            random.nextBytes(echoed);
            byte[] echoTime = new byte[8];
            Wire.putBe(echoTime, 0, System.currentTimeMillis(), 8);
            byte[] echoLength = new byte[2];
            Wire.putLe16(echoLength, 0, text.length);
            deliver(from.user(), Wire.family('+', 'n', 1, Wire.concat(echoed, echoTime, Wire.userId(service, to), echoLength, text)));
            return;
        }
        boolean known = users.containsKey(to);
        Function<String, List<String>> directory = groups;
        List<String> members = known || directory == null ? null : directory.apply(to);
        boolean member = members != null && members.contains(from.user());
        from.send(Wire.family('+', 'k', 1, Wire.concat(uuid, new byte[] { (byte) (known || member ? 0 : 1) })));
        byte[] time = new byte[8];
        Wire.putBe(time, 0, System.currentTimeMillis(), 8);
        byte[] textLength = new byte[2];
        Wire.putLe16(textLength, 0, text.length);
        if (known) {
            deliver(to, Wire.family('+', 'n', 1, Wire.concat(uuid, time, Wire.userId(service, from.user()), textLength, text)));
        } else if (member) {
            // a group message reaches every other member as a message of the group, with the member
            // who wrote it after the text; their acks report the delivery to him
            groupSenders.put(new String(uuid, StandardCharsets.ISO_8859_1), from.user());
            for (String name : members) {
                if (!name.equals(from.user()) && users.containsKey(name)) {
                    deliver(name, Wire.family('+', 'n', 1, Wire.concat(uuid, time, Wire.userId(service, to), textLength, text,
                            Wire.userId(service, from.user()))));
                }
            }
        }
    }

    /** Where the chat groups live (the SDK server): a group id to its members' user names, null when unknown. */
    public void setGroups(Function<String, List<String>> groups) {
        this.groups = groups;
    }

    /** '+a1' from a recipient: uuid, time, service, sender; the sender gets the delivery report ('+' 'd' v2). */
    void chatAck(String recipient, byte[] m) {
        int p = 5;
        byte[] uuid = new byte[16];
        System.arraycopy(m, p, uuid, 0, 16);
        int service = m[p + 24];
        String sender = new String(m, p + 26, m[p + 25] & 0xFF, StandardCharsets.UTF_8);
        if (!users.containsKey(sender)) {
            // the ack of a group message names the group: the report goes to the member who wrote it
            sender = groupSenders.getOrDefault(new String(uuid, StandardCharsets.ISO_8859_1), sender);
        }
        if (users.containsKey(sender)) {
            deliver(sender, Wire.family('+', 'd', 2, Wire.concat(uuid, Wire.userId(service, recipient), new byte[] { 0 })));
        }
    }

    void callFrame(Session from, byte[] m) {
        calls.frame(from, m);
    }

    /** The user of a dialed destination: a user's name, or the user whose phone the number is. */
    String userOf(String destination) {
        String digits = destination.replaceAll("[^0-9]", "");
        for (User user : users.values()) {
            if (!users.containsKey(destination) && user.phone != null && !digits.isEmpty() && user.phone.replaceAll("[^0-9]", "").equals(digits)) {
                return user.name;
            }
        }
        return destination;
    }

    /** A DTMF key of a call played to the user's side; dtmfReceived tells them all. */
    void dtmf(String name, byte key) {
        dtmf.computeIfAbsent(name, n -> new StringBuffer()).append((char) key);
    }

    public String dtmfReceived(String name) {
        StringBuffer keys = dtmf.get(name);
        return keys == null ? "" : keys.toString();
    }

    boolean isUser(String name) {
        return users.containsKey(name);
    }

    public boolean isOnline(String name) {
        return mains.containsKey(name);
    }

    /** To the user's main connection, if the user is logged in. */
    void sendTo(String name, byte[] frame) {
        Session target = mains.get(name);
        if (target != null) {
            target.send(frame);
        }
    }

    /** To the user's push connection, else the main one, else kept until the user logs in. */
    private void deliver(String name, byte[] frame) {
        Session target = pushes.get(name);
        if (target == null) {
            target = mains.get(name);
        }
        if (target != null) {
            target.send(frame);
        } else {
            User user = users.get(name);
            synchronized (user.pending) {
                user.pending.add(frame);
            }
        }
    }

    /**
     * '#o': a part of the user's address book (1 first, 2 middle, 3 last, 4 first and last). After
     * the last part the user gets the normal hint ('#' 'o': count, then per hint the user id and the
     * number as the address book has it) for each number that is another user's phone.
     */
    void addressBook(Session session, int part, byte[] data) {
        User user = users.get(session.user());
        List<String> numbers = new ArrayList<String>();
        synchronized (user.addressBook) {
            if (part == 1 || part == 4) {
                user.addressBook.clear();
            }
            user.addressBook.put(user.addressBook.size(), data);
            if (part != 3 && part != 4) {
                return;
            }
            for (byte[] piece : user.addressBook.values()) {
                numbers.addAll(Wire.addressBookNumbers(piece));
            }
        }
        ByteArrayOutputStream hints = new ByteArrayOutputStream();
        int count = 0;
        for (String number : numbers) {
            String digits = number.replaceAll("[^0-9]", "");
            for (User other : users.values()) {
                if (other != user && other.phone != null && other.phone.replaceAll("[^0-9]", "").equals(digits) && count < 255) {
                    byte[] id = Wire.userId(SERVICE, other.name);
                    byte[] phone = number.replaceAll("(?!^\\+)[^0-9]", "").getBytes(StandardCharsets.UTF_8);
                    hints.write(id, 0, id.length);
                    hints.write(phone.length);
                    hints.write(phone, 0, phone.length);
                    count++;
                }
            }
        }
        log("address book of " + user.name + ": " + numbers.size() + " numbers, " + count + " users");
        session.send(Wire.family('#', 'o', 1, Wire.concat(new byte[] { (byte) count }, hints.toByteArray())));
    }

    /** '#c': answers with the checksum (CRC32) of the address book parts the user shared. */
    void addressBookChecksum(Session session, int clientChecksum) {
        User user = users.get(session.user());
        CRC32 crc = new CRC32();
        synchronized (user.addressBook) {
            for (byte[] data : user.addressBook.values()) {
                crc.update(data);
            }
        }
        byte[] payload = new byte[5];
        Wire.putBe(payload, 1, crc.getValue(), 4);
        log("address book checksum of " + user.name + ": client " + clientChecksum + ", server " + (int) crc.getValue());
        session.send(Wire.family('#', 'c', 2, payload));
    }

    /** '$g': the services of this server: the app server and the registration HTTP. */
    /**
     * '$g' v1: the user's TeltelinIn subscriptions (count, then name, address, port, enabled, type
     * each). No billing stands behind this server, so every user is unpaid and has none.
     */
    byte[] infoResponse() {
        return Wire.family('$', 'g', 1, new byte[] { 0 });
    }

    /**
     * The registration HTTP (POST, JSON): "register" adds the user of userName (nickname) or gives
     * a known user a new password; "validate" tells whether a phone number is registered and whether it is a
     * landline's or a mobile's (the landline and mobile flow is on here); "phone"
     * starts a phone registration and sends its validation code (this stand-in prints it, in place
     * of the SMS or call); "activate" checks the code and adds the user with a new password;
     * "deactivate" removes a user. Packages and rates (billing) answer empty lists.
     */
    private void serveHttp(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String[] answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer = error(405, 1, "POST only");
        } else if (path.endsWith("/register")) {
            answer = register(field(body, "userName"), field(body, "nickname"));
        } else if (path.endsWith("/validate")) {
            String number = number(body);
            answer = new String[] { "200", "{\"errorCode\":0,\"lineType\":\"" + (landlines.contains(number) ? "landline" : "mobile")
                    + "\",\"landlineFlowEnabled\":true,\"msisdnExists\":"
                    + users.containsKey(number) + ",\"sameUser\":false}" };
        } else if (path.endsWith("/phone")) {
            answer = registerPhone(number(body), field(body, "deviceId"), field(body, "method"));
        } else if (path.endsWith("/activate")) {
            answer = activate(field(body, "userId"), field(body, "code"));
        } else if (path.endsWith("/deactivate")) {
            answer = deactivate(field(body, "userName"), field(body, "password"));
        } else if (path.endsWith("/packages") || path.endsWith("/rates")) {
            // billing is not rebuilt: no packages are sold and no rates are known
            answer = new String[] { "200", path.endsWith("/rates") ? "{\"rates\":[]}" : "{\"packages\":[]}" };
        } else {
            answer = error(404, 1, "unknown path " + path);
        }
        byte[] bytes = answer[1].getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(Integer.parseInt(answer[0]), bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String[] register(String name, String nickname) {
        if (name == null || name.isEmpty()) {
            return error(400, 1, "userName is required");
        }
        String password = token(6);
        User user = users.get(name);
        if (user == null) {
            addUser(name, password, nickname);
        } else {
            user.password = password;
        }
        log("registered " + name);
        return new String[] { user == null ? "201" : "200", "{\"userName\":\"" + name + "\",\"password\":\"" + password
                + "\",\"userId\":\"" + name + "\",\"token\":\"" + token(16) + "\"}" };
    }

    private String[] registerPhone(String number, String deviceId, String method) {
        if (number.isEmpty()) {
            return error(400, 1, "number is required");
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        String createDate = String.valueOf(System.currentTimeMillis());
        pendingRegistrations.put(number, new String[] { code, deviceId, createDate });
        // in place of the SMS (or the call) the text it would carry
        log(("call".equalsIgnoreCase(method) ? "call" : "SMS") + " to " + number + ": Your activation code is: " + code);
        return new String[] { "201", "{\"userId\":\"" + number + "\",\"deviceId\":\"" + deviceId + "\",\"createDate\":"
                + createDate + "}" };
    }

    private String[] activate(String number, String code) {
        String[] pending = number == null ? null : pendingRegistrations.get(number);
        if (pending == null || !pending[0].equals(code)) {
            return error(400, 1001, "wrong validation code");
        }
        pendingRegistrations.remove(number);
        String[] registered = register(number, number);
        String password = field(registered[1], "password");
        return new String[] { "200", "{\"userId\":\"" + number + "\",\"password\":\"" + password + "\",\"activationData\":\""
                + pending[2] + "\",\"activationDetails\":\"" + pending[1] + "\"}" };
    }

    private String[] deactivate(String name, String password) {
        User user = name == null ? null : users.get(name);
        if (user == null || !user.password.equals(password)) {
            return error(401, 1, "unknown user or wrong password");
        }
        users.remove(name);
        for (Session session : new Session[] { mains.remove(name), pushes.remove(name) }) {
            if (session != null) {
                session.close();
            }
        }
        log("deactivated " + name);
        return new String[] { "200", "{}" };
    }

    private static String[] error(int status, int code, String description) {
        return new String[] { String.valueOf(status), "{\"errorCode\":" + code + ",\"errorDescription\":\"" + description + "\"}" };
    }

    /** The phone number of a request: country code and number, digits only. */
    private static String number(String body) {
        String cc = field(body, "countryCode");
        String number = field(body, "number");
        return ((cc == null ? "" : cc) + (number == null ? "" : number)).replaceAll("[^0-9]", "");
    }

    private String token(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        StringBuilder out = new StringBuilder();
        for (byte b : raw) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
