/* Stand-in for the SDK's servers (SDK REST server + notification websocket, and the low SDK's call gateway), which can't be had here: see SdkServer. */
package stubs.server.sdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in for the SDK's REST server (see SdkServer): the REST paths the SDK calls, answered in
 * the envelope {status, message, result} with the token in the query key "key" (HTTP 403 unknown token,
 * 419 expired token, 426 client version below the server's minimum): signup and provisioning, connect and
 * configuration, pending events and their acknowledgement, chat and SMS, content upload/download (on
 * disk), groups (Groups), personal address book and directory search, last seen, billing credit, location
 * and country codes, device profiles, push, network reports, DIDs and call forward.
 */
final class KandyRest {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** MCC to {ISO country, dialling code}. */
    private static final Map<String, String[]> MCC = new HashMap<>();

    static {
        String[] rows = {"202 GR 30", "204 NL 31", "206 BE 32", "208 FR 33", "214 ES 34", "222 IT 39", "226 RO 40",
            "228 CH 41", "232 AT 43", "234 GB 44", "235 GB 44", "238 DK 45", "240 SE 46", "242 NO 47", "244 FI 358",
            "250 RU 7", "255 UA 380", "260 PL 48", "262 DE 49", "268 PT 351", "272 IE 353", "286 TR 90", "302 CA 1",
            "310 US 1", "311 US 1", "312 US 1", "313 US 1", "316 US 1", "334 MX 52", "404 IN 91", "405 IN 91",
            "420 SA 966", "424 AE 971", "425 IL 972", "440 JP 81", "441 JP 81", "450 KR 82", "460 CN 86",
            "505 AU 61", "530 NZ 64", "602 EG 20", "655 ZA 27", "722 AR 54", "724 BR 55"};
        for (String row : rows) {
            String[] f = row.split(" ");
            MCC.put(f[0], new String[] {f[1], f[2]});
        }
    }

    private final SdkServer server;
    private final Accounts accounts;
    private final Hub hub;
    private final File contentDir;
    Groups groups;
    Gateway gateway;
    /** Validation codes sent and not yet used: code to {phone, country}. */
    private final Map<String, String[]> codes = new HashMap<>();

    KandyRest(SdkServer server, Accounts accounts, Hub hub, File contentDir) {
        this.server = server;
        this.accounts = accounts;
        this.hub = hub;
        this.contentDir = contentDir;
    }

    // ---------------------------------------------------------------- helpers

    private static void put(JsonObject o, String key, String value) {
        if (value != null) o.addProperty(key, value);
    }

    private static Accounts.Account user(Accounts.Grant g) {
        if (g.kind != Accounts.Kind.USER) throw Http.Fail.http(403, "a user access token is needed");
        return g.account;
    }

    private static Accounts.Domain domainGrant(Accounts.Grant g) {
        if (g.kind == Accounts.Kind.USER) throw Http.Fail.http(403, "a domain access token is needed");
        return g.domain;
    }

    private static Accounts.Device device(Http h, Accounts.Grant g) {
        String id = h.q("device_id") != null ? h.q("device_id") : g.deviceId;
        if (id == null) throw Http.Fail.status(15, "missing parameter device_id");
        return user(g).device(id);
    }

    private static JsonObject message(JsonObject body) {
        JsonElement m = body.get("message");
        if (m == null || !m.isJsonObject()) throw Http.Fail.status(15, "missing message");
        return m.getAsJsonObject();
    }

    private static JsonArray array(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw Http.Fail.status(16, "not a JSON array: " + json);
        }
    }

    /** Dotted versions compared part by part as numbers ("1.6.08" < "1.7"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && x[i].matches("\\d+") ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && y[i].matches("\\d+") ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    /** Adds a UUID and timestamp when missing, keeps the event pending for the user and pushes it. */
    void deliver(Accounts.Account to, JsonObject event) {
        if (!event.has("UUID")) event.addProperty("UUID", UUID.randomUUID().toString());
        if (!event.has("timestamp")) event.addProperty("timestamp", System.currentTimeMillis());
        synchronized (to) {
            to.pending.put(event.get("UUID").getAsString(), event);
        }
        hub.pushEvent(to, event);
    }

    /** For tests and the console: the validation code last sent to a phone number. */
    synchronized String codeFor(String phone) {
        String last = null;
        for (Map.Entry<String, String[]> e : codes.entrySet()) {
            if (Accounts.digits(e.getValue()[0]).equals(Accounts.digits(phone))) last = e.getKey();
        }
        return last;
    }

    // ---------------------------------------------------------------- dispatch

    void handle(Http h) throws IOException {
        String version = h.q("client_sw_version");
        if (version != null && server.minClientVersion != null && compareVersions(version, server.minClientVersion) < 0) {
            throw Http.Fail.http(426, "client version " + version + " is not supported");
        }
        Accounts.Grant g = accounts.grant(h.q("key"));
        if (g == null) throw Http.Fail.http(403, "invalid access token");
        if (g.account != null) g.account.lastSeen = System.currentTimeMillis();
        String r = h.route();
        if (r.startsWith("/users/chatgroups")) {
            groups.handle(h, user(g));
            return;
        }
        switch (h.method + " " + r) {
            case "GET /domains/accesstokens": domainToken(h, g); break;
            case "GET /domains/users/accesstokens": userToken(h, g); break;
            case "GET /domains/configurations/communications/spidr": h.ok(configuration(g.domain)); break;
            case "POST /users/connect":
            case "POST /domains/users/connect": connect(h, g); break;
            case "POST /domains/verifications/smss":
            case "POST /authentication/sendCode/chat":
            case "POST /authentication/sendCode/email": sendCode(h, g); break;
            case "GET /domains/verifications/codes": checkCode(h, g); break;
            case "POST /api_wrappers/registrations": register(h, g); break;
            case "POST /domains/users/user_id": provision(h, g); break;
            case "GET /domains/provision/users/user": provisioned(h, g); break;
            case "DELETE /users/devices": signOff(h, g); break;
            case "GET /users/devices": devices(h, g); break;
            case "PUT /users/devices/device": updateDevice(h, g); break;
            case "GET /devices/messages": pending(h, g); break;
            case "DELETE /devices/messages": ack(h, g); break;
            case "POST /devices/messages": chat(h, g); break;
            case "POST /devices/smss": sms(h, g); break;
            case "POST /devices/content": upload(h, g); break;
            case "GET /devices/content":
            case "GET /devices/content/thumbnail": download(h, g); break;
            case "GET /users/addressbooks/personal": personal(h, g); break;
            case "POST /users/addressbooks/personal": addPersonal(h, g); break;
            case "DELETE /users/addressbooks/personal": removePersonal(h, g); break;
            case "GET /domains/directories/native":
            case "GET /users/directories/native":
            case "GET /domains/directories/native/search":
            case "GET /domains/directories/native/searches/name":
            case "GET /domains/directories/native/searches/phone_number":
            case "GET /domains/directories/native/searches/user_id": directory(h, g, r); break;
            case "GET /devices/addressbooks/hints": hints(h, g); break;
            case "POST /devices/addressbooks": device(h, g).addressBook = h.json().has("contacts") ? h.json().getAsJsonArray("contacts") : new JsonArray(); h.ok(null); break;
            case "GET /users/presence/last_seen": lastSeen(h, g); break;
            case "GET /users/billing/packages/status/active": billing(h, g); break;
            case "POST /devices/location": device(h, g).location = h.json(); h.ok(null); break;
            case "GET /domains/countrycodes": countryCode(h, g); break;
            case "POST /devices/pushnotifications": device(h, g).push = h.json(); h.ok(null); break;
            case "DELETE /devices/pushnotifications": disablePush(h, g); break;
            case "POST /devices/network": device(h, g).networkReport = h.json(); h.ok(null); break;
            case "POST /users/diduserslists/users/unmute": did(h, g, true); break;
            case "POST /users/diduserslists/users/mute": did(h, g, false); break;
            case "GET /users/calls/forward": forward(h, g); break;
            default: throw Http.Fail.status(18, "unknown request " + h.method + " " + r);
        }
    }

    // ---------------------------------------------------------------- signup, provisioning, connect

    private static void secret(Http h, Accounts.Grant g) {
        if (g.kind != Accounts.Kind.API_KEY || g.domain.apiSecret == null || !g.domain.apiSecret.equals(h.q("domain_api_secret"))) {
            throw Http.Fail.http(403, "invalid domain api key or secret");
        }
    }

    private void domainToken(Http h, Accounts.Grant g) throws IOException {
        secret(h, g);
        JsonObject res = new JsonObject();
        res.addProperty("domain_access_token", g.domain.accessToken);
        h.ok(res);
    }

    private void userToken(Http h, Accounts.Grant g) throws IOException {
        secret(h, g);
        Accounts.Account a = accounts.find(h.need("user_id"), g.domain);
        if (a == null || a.domain != g.domain) throw Http.Fail.status(53, "user does not exist");
        JsonObject res = new JsonObject();
        res.addProperty("user_access_token", accounts.issueUserToken(a, null));
        h.ok(res);
    }

    JsonObject configuration(Accounts.Domain d) {
        JsonObject c = new JsonObject();
        c.addProperty("REST_server_address", server.host);
        c.addProperty("REST_server_port", server.restPort());
        c.addProperty("REST_API_version", "none");
        c.addProperty("REST_protocol", "http");
        c.addProperty("webSocket_server_address", server.host);
        c.addProperty("webSocket_server_port", server.wsPort());
        c.addProperty("webSocket_secure", false);
        c.add("ICE_servers", new JsonArray());
        c.addProperty("subscription_expire_time_seconds", Gateway.EXPIRES_S);
        c.addProperty("use_DTLS", true);
        c.addProperty("audit_enable", false);
        c.addProperty("audit_packet_frequency", 30);
        JsonArray codecs = new JsonArray();
        for (String codec : new String[] {"OPUS", "PCMU", "PCMA", "G722"}) codecs.add(codec);
        c.add("preferred_audio_codec_list", codecs);
        c.addProperty("disconnect_on_idle", false);
        c.addProperty("disconnect_timeout_seconds", 0);
        JsonObject res = new JsonObject();
        res.addProperty("domain_name", d.name);
        res.addProperty("domain_access_token", d.accessToken);
        res.add("spidr_configuration", c);
        return res;
    }

    private JsonObject userJson(Accounts.Account a, String token, String deviceId) {
        JsonObject res = new JsonObject();
        put(res, "user_access_token", token);
        put(res, "device_id", deviceId);
        res.addProperty("user_id", a.userId);
        res.addProperty("full_user_id", a.fullId());
        res.addProperty("user_password", a.password);
        res.addProperty("domain_name", a.domain.name);
        return res;
    }

    /**
     * POST /users/connect?key=user token, or /domains/users/connect?key=api key with {user_id,
     * user_password}; both with {device_native_id, client_sw_version, client_sw_type}. The device is the
     * one given as device_id, else the user's device with that native id, else a new one.
     */
    private void connect(Http h, Accounts.Grant g) throws IOException {
        JsonObject b = h.json();
        String version = Accounts.str(b, "client_sw_version");
        if (version != null && server.minClientVersion != null && compareVersions(version, server.minClientVersion) < 0) {
            throw Http.Fail.http(426, "client version " + version + " is not supported");
        }
        Accounts.Account a;
        String token;
        if (g.kind == Accounts.Kind.USER) {
            a = g.account;
            token = h.q("key");
        } else {
            a = accounts.find(Accounts.str(b, "user_id"), g.domain);
            if (a == null || a.domain != g.domain || !a.password.equals(Accounts.str(b, "user_password"))) {
                throw Http.Fail.status(55, "invalid user id or password");
            }
            token = null;
        }
        String nativeId = Accounts.str(b, "device_native_id");
        String deviceId = h.q("device_id") != null ? h.q("device_id") : g.deviceId;
        synchronized (a) {
            for (Accounts.Device d : a.devices.values()) if (deviceId == null && nativeId != null && nativeId.equals(d.nativeId)) deviceId = d.id;
        }
        if (deviceId == null) deviceId = "dev-" + UUID.randomUUID();
        Accounts.Device dev = a.device(deviceId);
        if (nativeId != null) dev.nativeId = nativeId;
        if (token == null) token = accounts.issueUserToken(a, deviceId);
        JsonObject res = configuration(a.domain);
        res.addProperty("server_timestamp", System.currentTimeMillis());
        for (Map.Entry<String, JsonElement> e : userJson(a, token, deviceId).entrySet()) res.add(e.getKey(), e.getValue());
        JsonObject push = new JsonObject();
        push.addProperty("is_enabled", true);
        push.addProperty("data_server_url", server.host);
        push.addProperty("data_server_port", server.wsPort());
        push.addProperty("is_secure", false);
        push.addProperty("keep_alive_interval_min", 30);
        push.addProperty("keep_alive_interval_max", 120);
        push.addProperty("reconnection_interval_min", 1);
        push.addProperty("reconnection_interval_max", 60);
        res.add("push_configuration", push);
        h.ok(res);
    }

    private void sendCode(Http h, Accounts.Grant g) throws IOException {
        domainGrant(g);
        JsonObject b = h.json();
        String phone = Accounts.str(b, "user_phone_number");
        String country = Accounts.str(b, "user_country_code");
        if (phone == null || Accounts.digits(phone).isEmpty()) throw Http.Fail.status(16, "invalid phone number");
        String code;
        synchronized (this) {
            do {
                code = String.format("%04d", RANDOM.nextInt(10000));
            } while (codes.containsKey(code));
            codes.put(code, new String[] {phone, country});
        }
        // The code is only printed to standard output and kept in memory for checkCode, register
        // and codeFor; this stub sends no SMS, chat message or email, unlike the real verification
        // service behind these routes, which delivers the code to the user.
        System.out.println("[sdk-server] validation code for " + phone + " (" + country + "): " + code);
        h.ok(null);
    }

    private synchronized void checkCode(Http h, Accounts.Grant g) throws IOException {
        domainGrant(g);
        if (!codes.containsKey(h.need("validation_code"))) throw Http.Fail.status(14, "wrong validation code");
        h.ok(null);
    }

    private void register(Http h, Accounts.Grant g) throws IOException {
        Accounts.Domain d = domainGrant(g);
        JsonObject b = h.json();
        String phone = Accounts.str(b, "user_phone_number");
        String[] sent;
        synchronized (this) {
            sent = codes.get(String.valueOf(Accounts.str(b, "validation_code")));
            if (sent == null || !Accounts.digits(sent[0]).equals(Accounts.digits(phone))) throw Http.Fail.status(14, "wrong validation code");
            codes.remove(Accounts.str(b, "validation_code"));
        }
        Accounts.Account a = accounts.byPhone(phone);
        if (a == null) {
            a = accounts.create(Accounts.digits(phone), d, null);
            a.phone = phone;
            a.countryCode = Accounts.str(b, "user_country_code");
        }
        String deviceId = "dev-" + UUID.randomUUID();
        Accounts.Device dev = a.device(deviceId);
        dev.nativeId = Accounts.str(b, "device_native_id");
        dev.displayName = Accounts.str(b, "device_name");
        h.ok(userJson(a, accounts.issueUserToken(a, deviceId), deviceId));
    }

    private JsonObject provisionJson(Accounts.Account a) {
        JsonObject res = userJson(a, accounts.issueUserToken(a, null), null);
        JsonObject data = new JsonObject();
        put(data, "user_phone_number", a.phone);
        put(data, "user_virtual_phone_number", a.virtualPhone);
        put(data, "user_country_code", a.countryCode);
        res.add("user_data", data);
        return res;
    }

    private void provision(Http h, Accounts.Grant g) throws IOException {
        Accounts.Domain d = domainGrant(g);
        JsonObject b = h.json();
        String id = Accounts.str(b, "user_id");
        if (id == null || id.isEmpty()) throw Http.Fail.status(15, "missing user_id");
        if (id.endsWith("@" + d.name)) id = id.substring(0, id.length() - d.name.length() - 1);
        Accounts.Account a = accounts.create(id, d, Accounts.str(b, "user_password"));
        a.firstName = Accounts.str(b, "user_first_name");
        a.lastName = Accounts.str(b, "user_last_name");
        a.email = Accounts.str(b, "user_email");
        a.countryCode = Accounts.str(b, "user_country_code");
        a.phone = Accounts.str(b, "user_phone_number");
        h.ok(provisionJson(a));
    }

    private void provisioned(Http h, Accounts.Grant g) throws IOException {
        Accounts.Domain d = domainGrant(g);
        Accounts.Account a = accounts.find(h.need("user_id"), d);
        if (a == null || a.domain != d) throw Http.Fail.status(53, "user does not exist");
        h.ok(provisionJson(a));
    }

    private void signOff(Http h, Accounts.Grant g) throws IOException {
        Accounts.Account a = user(g);
        String id = h.need("device_id");
        synchronized (a) {
            if (a.devices.remove(id) == null) throw Http.Fail.status(53, "no such device");
        }
        accounts.revokeDevice(a, id);
        h.ok(null);
    }

    private void devices(Http h, Accounts.Grant g) throws IOException {
        Accounts.Account a = user(g);
        JsonArray list = new JsonArray();
        synchronized (a) {
            for (Accounts.Device d : a.devices.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("id", d.id);
                put(o, "displayName", d.displayName);
                list.add(o);
            }
        }
        JsonObject res = new JsonObject();
        res.add("devices", list);
        h.ok(res);
    }

    private void updateDevice(Http h, Accounts.Grant g) throws IOException {
        Accounts.Device d = device(h, g);
        JsonObject b = h.json();
        d.profile = b;
        for (String k : new String[] {"device_display_name", "displayName", "display_name", "device_name"}) {
            if (Accounts.str(b, k) != null) {
                d.displayName = Accounts.str(b, k);
                break;
            }
        }
        h.ok(null);
    }

    // ---------------------------------------------------------------- events, chat, SMS

    private void pending(Http h, Accounts.Grant g) throws IOException {
        Accounts.Account a = user(g);
        device(h, g);
        JsonArray list = new JsonArray();
        synchronized (a) {
            for (JsonObject e : a.pending.values()) list.add(e);
        }
        JsonObject res = new JsonObject();
        res.addProperty("server_timestamp", System.currentTimeMillis());
        res.add("messages", list);
        h.ok(res);
    }

    private void ack(Http h, Accounts.Grant g) throws IOException {
        Accounts.Account a = user(g);
        List<JsonObject> acked = new ArrayList<>();
        synchronized (a) {
            for (JsonElement id : array(h.need("messages"))) {
                JsonObject e = a.pending.remove(id.getAsString());
                if (e != null) acked.add(e);
            }
        }
        h.ok(null);
        for (JsonObject e : acked) {
            if (!"chat".equals(Accounts.str(e, "messageType")) || !e.has("sender")) continue;
            Accounts.Account sender = accounts.find(Accounts.str(e.getAsJsonObject("sender"), "full_user_id"), null);
            if (sender == null) continue;
            JsonObject receipt = new JsonObject();
            receipt.addProperty("UUID", Accounts.str(e, "UUID"));
            receipt.addProperty("messageType", "chatRemoteAck");
            receipt.addProperty("timestamp", System.currentTimeMillis());
            receipt.addProperty("destination", a.fullId());
            deliver(sender, receipt);
        }
    }

    private void relay(Http h, Accounts.Account from, Accounts.Account to, JsonObject m) throws IOException {
        if (!m.has("UUID")) throw Http.Fail.status(15, "missing message UUID");
        JsonObject e = m.deepCopy();
        e.addProperty("messageType", "chat");
        e.add("sender", from.ref());
        e.addProperty("destination", to.fullId());
        e.addProperty("timestamp", System.currentTimeMillis());
        h.ok(null);
        deliver(to, e);
    }

    private void chat(Http h, Accounts.Grant g) throws IOException {
        Accounts.Account me = user(g);
        JsonObject m = message(h.json());
        String dest = Accounts.str(m, "destination");
        if (dest == null) throw Http.Fail.status(15, "missing destination");
        Accounts.Account to = accounts.find(dest, me.domain);
        if (to == null) throw Http.Fail.status(53, "unknown destination " + dest);
        relay(h, me, to, m);
    }

    /** An SMS to a number goes to the user who has that number. */
    private void sms(Http h, Accounts.Grant g) throws IOException {
        Accounts.Account me = user(g);
        JsonObject m = message(h.json());
        String dest = Accounts.str(m, "destination");
        Accounts.Account to = dest == null ? null : accounts.byPhone(dest);
        if (to == null) throw Http.Fail.status(53, "no user has the number " + dest);
        m.addProperty("contentType", "text");
        if (!m.has("UUID")) m.addProperty("UUID", UUID.randomUUID().toString());
        relay(h, me, to, m);
    }

    // ---------------------------------------------------------------- content

    private File contentFile(Http h, String suffix) {
        String id = h.need("content_uuid");
        if (!id.matches("[0-9A-Za-z-]+")) throw Http.Fail.status(16, "invalid content_uuid");
        return new File(contentDir, id + suffix);
    }

    private void upload(Http h, Accounts.Grant g) throws IOException {
        user(g);
        File data = contentFile(h, ".bin");
        String type = h.q("content_type");
        byte[] bytes = h.body;
        String ct = h.header("Content-Type");
        if (ct != null && ct.toLowerCase(Locale.US).startsWith("multipart/")) {
            Multipart part = Multipart.first(bytes, ct);
            if (part == null) throw Http.Fail.status(16, "multipart body without a part");
            bytes = part.data;
            if (type == null) type = part.contentType;
        }
        Files.write(data.toPath(), bytes);
        Files.write(contentFile(h, ".type").toPath(), (type == null ? "file" : type).getBytes(StandardCharsets.UTF_8));
        JsonObject res = new JsonObject();
        res.addProperty("content_uuid", h.q("content_uuid"));
        res.addProperty("file_length_bytes", bytes.length);
        h.ok(res);
    }

    private void download(Http h, Accounts.Grant g) throws IOException {
        user(g);
        File data = contentFile(h, ".bin");
        if (!data.isFile()) {
            h.envelope(404, 53, "no content " + h.q("content_uuid"), null);
            return;
        }
        String type = new String(Files.readAllBytes(contentFile(h, ".type").toPath()), StandardCharsets.UTF_8);
        h.send(200, type, Files.readAllBytes(data.toPath()));
    }

    /** The first part of a multipart/form-data body. */
    static final class Multipart {
        byte[] data;
        String contentType;

        static Multipart first(byte[] body, String contentType) {
            int b = contentType.indexOf("boundary=");
            if (b < 0) return null;
            String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
            byte[] open = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, open, 0);
            if (start < 0) return null;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0) return null;
            int end = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd + 4);
            if (end < 0) return null;
            Multipart p = new Multipart();
            p.data = java.util.Arrays.copyOfRange(body, headersEnd + 4, end);
            for (String line : new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1).split("\r\n")) {
                if (line.toLowerCase(Locale.US).startsWith("content-type:")) p.contentType = line.substring(13).trim();
            }
            return p;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    // ---------------------------------------------------------------- address books

    private void personal(Http h, Accounts.Grant g) throws IOException {
        Accounts.Account a = user(g);
        JsonArray list = new JsonArray();
        synchronized (a) {
            for (JsonObject c : a.contacts.values()) list.add(c);
        }
        JsonObject res = new JsonObject();
        res.add("contacts", list);
        h.ok(res);
    }

    private void addPersonal(Http h, Accounts.Grant g) throws IOException {
        Accounts.Account a = user(g);
        JsonObject b = h.json();
        JsonObject c = b.has("contact") && b.get("contact").isJsonObject() ? b.getAsJsonObject("contact") : b;
        if (Accounts.str(c, "contact_id") == null) c.addProperty("contact_id", UUID.randomUUID().toString());
        synchronized (a) {
            a.contacts.put(Accounts.str(c, "contact_id"), c);
        }
        h.ok(c);
    }

    private void removePersonal(Http h, Accounts.Grant g) throws IOException {
        Accounts.Account a = user(g);
        synchronized (a) {
            if (a.contacts.remove(h.need("contact_id")) == null) throw Http.Fail.status(53, "no such contact");
        }
        h.ok(null);
    }

    private static JsonObject directoryEntry(Accounts.Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", a.userId);
        put(o, "user_first_name", a.firstName);
        put(o, "user_last_name", a.lastName);
        o.addProperty("domain_name", a.domain.name);
        put(o, "user_phone_number", a.phone);
        o.addProperty("full_user_id", a.fullId());
        return o;
    }

    private void directory(Http h, Accounts.Grant g, String route) throws IOException {
        if (route.startsWith("/users/")) user(g);
        String filter = route.contains("/search") ? route.substring(route.lastIndexOf('/') + 1) : null;
        String text = filter == null ? null : h.need("search_string");
        boolean exact = "1".equals(h.q("case_sensitive"));
        JsonArray list = new JsonArray();
        for (Accounts.Account a : accounts.users.values()) {
            if (a.domain != g.domain || a == g.account) continue;
            if (filter != null) {
                List<String> fields = new ArrayList<>();
                if (filter.equals("search") || filter.equals("user_id")) fields.add(a.userId);
                if (filter.equals("search") || filter.equals("name")) {
                    fields.add(a.firstName);
                    fields.add(a.lastName);
                    fields.add((a.firstName == null ? "" : a.firstName) + " " + (a.lastName == null ? "" : a.lastName));
                }
                if (filter.equals("search") || filter.equals("phone_number")) fields.add(a.phone);
                boolean hit = false;
                for (String f : fields) {
                    if (f != null && (exact ? f.contains(text) : f.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT)))) hit = true;
                }
                if (!hit) continue;
            }
            list.add(directoryEntry(a));
        }
        JsonObject res = new JsonObject();
        res.add("contacts", list);
        h.ok(res);
    }

    /** Which of the device's uploaded contacts are users here. */
    private void hints(Http h, Accounts.Grant g) throws IOException {
        Accounts.Account me = user(g);
        Accounts.Device d = device(h, g);
        JsonArray hints = new JsonArray();
        for (int i = 0; i < d.addressBook.size(); i++) {
            JsonObject c = d.addressBook.get(i).getAsJsonObject();
            if (!c.has("numbers")) continue;
            for (JsonElement n : c.getAsJsonArray("numbers")) {
                Accounts.Account a = accounts.byPhone(n.getAsString());
                if (a == null || a == me) continue;
                JsonObject hint = new JsonObject();
                hint.addProperty("firstName", c.has("firstName") ? c.get("firstName").getAsString() : "");
                hint.addProperty("lastName", c.has("lastName") ? c.get("lastName").getAsString() : "");
                hint.addProperty("contactId", c.has("contactId") ? c.get("contactId").getAsString() : Integer.toString(i));
                hint.addProperty("user_id", a.userId);
                hint.addProperty("full_user_id", a.fullId());
                hint.addProperty("domain_name", a.domain.name);
                hint.addProperty("number", n.getAsString());
                hint.addProperty("hintType", "community");
                hints.add(hint);
            }
        }
        JsonObject res = new JsonObject();
        res.add("hints", hints);
        h.ok(res);
    }

    // ---------------------------------------------------------------- presence, billing, location, DIDs, calls

    private void lastSeen(Http h, Accounts.Grant g) throws IOException {
        Accounts.Account me = user(g);
        JsonArray users = new JsonArray();
        for (JsonElement e : array(h.need("users"))) {
            Accounts.Account a = accounts.find(e.getAsString(), me.domain);
            if (a == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("full_user_id", a.fullId());
            o.addProperty("last_seen", hub.online(a) ? System.currentTimeMillis() : a.lastSeen);
            users.add(o);
        }
        JsonObject res = new JsonObject();
        res.add("users", users);
        h.ok(res);
    }

    private void billing(Http h, Accounts.Grant g) throws IOException {
        Accounts.Account a = user(g);
        JsonObject details = new JsonObject();
        details.addProperty("credit", a.credit);
        put(details, "currency", a.currency);
        details.add("packages", a.packages);
        JsonArray dids = new JsonArray();
        synchronized (a) {
            for (int i = 0; i < a.dids.size(); i++) {
                JsonObject o = new JsonObject();
                o.addProperty(Integer.toString(i), a.dids.get(i));
                dids.add(o);
            }
        }
        details.add("dids", dids);
        JsonObject res = new JsonObject();
        res.add("details", details);
        h.ok(res);
    }

    private void countryCode(Http h, Accounts.Grant g) throws IOException {
        String[] row = null;
        String mcc = h.q("MCC");
        if (mcc != null) {
            row = MCC.get(mcc.length() > 3 ? mcc.substring(0, 3) : mcc);
        } else if (g.account != null && g.account.countryCode != null) {
            for (String[] r : MCC.values()) if (r[0].equalsIgnoreCase(g.account.countryCode)) row = r;
        }
        if (row == null) throw Http.Fail.status(54, "unknown country for MCC " + mcc);
        JsonObject res = new JsonObject();
        res.addProperty("countryCode", row[1]);
        res.addProperty("countryNameShort", row[0]);
        res.addProperty("countryNameLong", new Locale("", row[0]).getDisplayCountry(Locale.ENGLISH));
        h.ok(res);
    }

    private void disablePush(Http h, Accounts.Grant g) throws IOException {
        Accounts.Device d = device(h, g);
        if (d.push == null) throw Http.Fail.status(53, "push is not enabled on this device");
        d.push = null;
        h.ok(null);
    }

    private void did(Http h, Accounts.Grant g, boolean associate) throws IOException {
        Accounts.Account a = user(g);
        String did = h.need("did");
        synchronized (a) {
            if (associate && !a.dids.contains(did)) a.dids.add(did);
            if (!associate && !a.dids.remove(did)) throw Http.Fail.status(53, "DID not associated: " + did);
        }
        h.ok(null);
    }

    private void forward(Http h, Accounts.Grant g) throws IOException {
        Accounts.Account a = user(g);
        Gateway.Session s = gateway.sessions.get(h.need("call_id"));
        if (s == null || s.callee != a) throw Http.Fail.status(53, "no such call");
        JsonObject res = new JsonObject();
        put(res, "sdp", s.callerSdp);
        res.addProperty("use_sdp", s.callerSdp != null);
        h.ok(res);
    }
}
