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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in for the SDK's REST server (see SdkServer): the domains, users, devices and access
 * tokens it knows, in memory. Users come from the users file and from signup/provisioning.
 * <pre>
 * users file: {"domains":[{"name":"d.example","api_key":"K","api_secret":"S"}],
 *              "users":[{"user_id":"alice","domain":"d.example","password":"pw","first_name":"Alice",
 *                        "last_name":"A","email":"a@x","phone_number":"15550001","country_code":"US",
 *                        "virtual_phone_number":"...","credit":12.5,"currency":"USD",
 *                        "packages":[{"package_id":..,"meta_package":..,"start_timestamp":..,"end_timestamp":..,
 *                                     "balance":..,"currency":..,"remaining_minutes":..,
 *                                     "properties":[{"name":"TEXT_MESSAGE","remaining_quota":10,"quota_units":"msg"}]}],
 *                        "dids":["15550009"]}]}
 * </pre>
 */
final class Accounts {

    enum Kind { API_KEY, DOMAIN, USER }

    static final class Domain {
        final String name;
        String apiKey;
        String apiSecret;
        final String accessToken = "dt-" + UUID.randomUUID();

        Domain(String name) {
            this.name = name;
        }
    }

    static final class Device {
        final String id;
        String nativeId;
        String displayName;
        JsonObject profile;
        JsonObject location;
        JsonObject push;
        JsonObject networkReport;
        JsonArray addressBook = new JsonArray();

        Device(String id) {
            this.id = id;
        }
    }

    static final class Account {
        final String userId;
        final Domain domain;
        String password;
        String firstName;
        String lastName;
        String email;
        String phone;
        String countryCode;
        String virtualPhone;
        double credit;
        String currency;
        JsonArray packages = new JsonArray();
        final List<String> dids = new ArrayList<>();
        final Map<String, Device> devices = new LinkedHashMap<>();
        /** Events not yet acknowledged, by UUID, in arrival order. */
        final Map<String, JsonObject> pending = new LinkedHashMap<>();
        final Map<String, JsonObject> contacts = new LinkedHashMap<>();
        long lastSeen;

        Account(String userId, Domain domain) {
            this.userId = userId;
            this.domain = domain;
        }

        String fullId() {
            return userId + "@" + domain.name;
        }

        synchronized Device device(String id) {
            return devices.computeIfAbsent(id, Device::new);
        }

        /** {full_user_id, user_id, domain_name}: how a user is named in events. */
        JsonObject ref() {
            JsonObject o = new JsonObject();
            o.addProperty("full_user_id", fullId());
            o.addProperty("user_id", userId);
            o.addProperty("domain_name", domain.name);
            return o;
        }
    }

    /** What an access token stands for. */
    static final class Grant {
        final Kind kind;
        final Domain domain;
        final Account account;
        final String deviceId;
        final long expires;

        Grant(Kind kind, Domain domain, Account account, String deviceId, long expires) {
            this.kind = kind;
            this.domain = domain;
            this.account = account;
            this.deviceId = deviceId;
            this.expires = expires;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    final Map<String, Domain> domains = new ConcurrentHashMap<>();
    final Map<String, Account> users = new ConcurrentHashMap<>();
    private final Map<String, Grant> tokens = new ConcurrentHashMap<>();
    private final long tokenTtlMs;

    Accounts(long tokenTtlMs) {
        this.tokenTtlMs = tokenTtlMs;
    }

    void load(File usersFile) throws IOException {
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(usersFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        if (root.has("domains")) {
            for (JsonElement e : root.getAsJsonArray("domains")) {
                JsonObject d = e.getAsJsonObject();
                Domain domain = domain(str(d, "name"));
                domain.apiKey = str(d, "api_key");
                domain.apiSecret = str(d, "api_secret");
            }
        }
        if (root.has("users")) {
            for (JsonElement e : root.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                Account a = create(str(u, "user_id"), domain(str(u, "domain")), str(u, "password"));
                a.firstName = str(u, "first_name");
                a.lastName = str(u, "last_name");
                a.email = str(u, "email");
                a.phone = str(u, "phone_number");
                a.countryCode = str(u, "country_code");
                a.virtualPhone = str(u, "virtual_phone_number");
                a.credit = u.has("credit") ? u.get("credit").getAsDouble() : 0;
                a.currency = str(u, "currency");
                if (u.has("packages")) a.packages = u.getAsJsonArray("packages");
                if (u.has("dids")) for (JsonElement did : u.getAsJsonArray("dids")) a.dids.add(did.getAsString());
            }
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    Domain domain(String name) {
        return domains.computeIfAbsent(name, Domain::new);
    }

    synchronized Account create(String userId, Domain domain, String password) {
        Account a = new Account(userId, domain);
        a.password = password != null ? password : randomSecret();
        if (users.putIfAbsent(a.fullId(), a) != null) throw Http.Fail.status(50, "user already exists: " + a.fullId());
        return a;
    }

    /** A user by "user@domain", or by "user" within the given domain. */
    Account find(String id, Domain within) {
        if (id == null) return null;
        if (id.startsWith("sip:")) id = id.substring(4);
        Account a = users.get(id);
        return a == null && within != null ? users.get(id + "@" + within.name) : a;
    }

    Account byPhone(String number) {
        String digits = digits(number);
        if (digits.isEmpty()) return null;
        for (Account a : users.values()) {
            if (digits.equals(digits(a.phone)) || digits.equals(digits(a.virtualPhone))) return a;
        }
        return null;
    }

    static String digits(String s) {
        if (s == null) return "";
        String d = s.replaceAll("[^0-9]", "");
        return d.startsWith("00") ? d.substring(2) : d;
    }

    String issueUserToken(Account a, String deviceId) {
        String token = "ut-" + UUID.randomUUID();
        tokens.put(token, new Grant(Kind.USER, a.domain, a, deviceId, System.currentTimeMillis() + tokenTtlMs));
        return token;
    }

    void revokeDevice(Account a, String deviceId) {
        tokens.values().removeIf(g -> g.account == a && deviceId.equals(g.deviceId));
    }

    /**
     * The grant of a token: one this server issued, a domain's token or API key, or the token the app builds
     * itself for a user (hex SHA-256 of "user@domain:password"). Null when unknown; HTTP 419 when expired.
     */
    Grant grant(String token) {
        if (token == null) return null;
        Grant g = tokens.get(token);
        if (g != null) {
            if (g.expires < System.currentTimeMillis()) throw Http.Fail.http(419, "access token expired");
            return g;
        }
        for (Domain d : domains.values()) {
            if (token.equals(d.accessToken)) return new Grant(Kind.DOMAIN, d, null, null, Long.MAX_VALUE);
            if (token.equals(d.apiKey)) return new Grant(Kind.API_KEY, d, null, null, Long.MAX_VALUE);
        }
        for (Account a : users.values()) {
            if (token.equalsIgnoreCase(appToken(a))) return new Grant(Kind.USER, a.domain, a, null, Long.MAX_VALUE);
        }
        return null;
    }

    static String appToken(Account a) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest((a.fullId() + ":" + a.password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomSecret() {
        return Long.toString(Math.abs(RANDOM.nextLong()), 36);
    }
}
