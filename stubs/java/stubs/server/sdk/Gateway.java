/* Stand-in for the SDK's servers (SDK REST server + notification websocket, and the low SDK's call gateway), which can't be had here: see SdkServer. */
package stubs.server.sdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in for the call gateway the low SDK talks to (see SdkServer): under
 * /rest/version/1/user/{user@domain}/ with basic authentication, subscription (register, renew,
 * unsubscribe), call control between two subscribed users (start, answer, reject, update, end, transfer,
 * join) with the notifications each side expects, and presence with its watchers.
 */
final class Gateway {

    static final int EXPIRES_S = 3600;

    static final class Sub {
        final String id = UUID.randomUUID().toString().replace("-", "");
        final Accounts.Account user;
        final String channel;
        long expires;

        Sub(Accounts.Account user, int seconds) {
            this.user = user;
            this.channel = "/rest/version/1/user/" + user.fullId() + "/notification/" + id;
            this.expires = System.currentTimeMillis() + seconds * 1000L;
        }
    }

    enum State { RINGING, ACTIVE }

    static final class Session {
        final String id = UUID.randomUUID().toString().replace("-", "");
        Accounts.Account caller;
        Accounts.Account callee;
        String callerName;
        String callerNumber;
        String callerSdp;
        String calleeSdp;
        State state = State.RINGING;
        /** For a joined call: the two sessions it joins. */
        List<Session> legs;

        Accounts.Account other(Accounts.Account a) {
            return a == caller ? callee : caller;
        }

        boolean has(Accounts.Account a) {
            return a == caller || a == callee;
        }

        String sdpOf(Accounts.Account a) {
            return a == caller ? callerSdp : calleeSdp;
        }

        void setSdp(Accounts.Account a, String sdp) {
            if (sdp == null) return;
            if (a == caller) callerSdp = sdp;
            else calleeSdp = sdp;
        }
    }

    private final Accounts accounts;
    private final Hub hub;
    private final Map<String, Sub> subs = new ConcurrentHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<Accounts.Account, JsonObject> presence = new ConcurrentHashMap<>();
    private final Map<Accounts.Account, Set<Accounts.Account>> watchers = new ConcurrentHashMap<>();

    Gateway(Accounts accounts, Hub hub) {
        this.accounts = accounts;
        this.hub = hub;
    }

    boolean hasChannel(String channel) {
        for (Sub s : subs.values()) if (s.channel.equals(channel)) return true;
        return false;
    }

    /** The user's live subscription, or null when not registered. */
    Sub subOf(Accounts.Account a) {
        long now = System.currentTimeMillis();
        for (Sub s : subs.values()) if (s.user == a && s.expires > now) return s;
        return null;
    }

    /** Path: rest/version/1/user/{user}/{kind}[/...]/{id}. */
    void handle(Http h) throws IOException {
        List<String> p = h.path;
        String kind = p.size() > 5 ? p.get(5) : "";
        String wrapper = wrapperOf(kind);
        if (p.size() < 6 || !"version".equals(p.get(1)) || !"user".equals(p.get(3))) {
            reply(h, 404, wrapper, 404, "unknown request");
            return;
        }
        Accounts.Account me = authenticate(h);
        if (me == null) {
            reply(h, 401, wrapper, 401, "invalid user or password");
            return;
        }
        if (!me.fullId().equalsIgnoreCase(p.get(4))) {
            reply(h, 403, wrapper, 403, "not this user's path");
            return;
        }
        me.lastSeen = System.currentTimeMillis();
        String id = p.size() > 6 ? p.get(p.size() - 1) : null;
        switch (h.method + " " + kind) {
            case "POST subscription": subscribe(h, me); break;
            case "PUT subscription": renew(h, me, id); break;
            case "DELETE subscription": unsubscribe(h, me, id); break;
            case "POST callControl": start(h, me); break;
            case "PUT callControl": update(h, me, id); break;
            case "DELETE callControl": end(h, me, id); break;
            case "POST calldisposition": reject(h, me); break;
            case "POST presence": setPresence(h, me); break;
            case "POST presenceWatcher": watch(h, me); break;
            default: reply(h, 405, wrapper, 405, "unsupported " + h.method + " " + kind);
        }
    }

    private static String wrapperOf(String kind) {
        switch (kind) {
            case "subscription": return "subscriptionResponse";
            case "calldisposition": return "callDispositionResponse";
            case "presence": return "presenceResponse";
            case "presenceWatcher": return "presenceWatcherResponse";
            default: return "callControlResponse";
        }
    }

    private Accounts.Account authenticate(Http h) {
        String auth = h.header("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "basic ", 0, 6)) return null;
        String plain;
        try {
            plain = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = plain.indexOf(':');
        if (colon < 0) return null;
        Accounts.Account a = accounts.find(plain.substring(0, colon), null);
        return a != null && a.password.equals(plain.substring(colon + 1)) ? a : null;
    }

    private static JsonObject body(Http h, String key) {
        JsonObject o = h.json();
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static void reply(Http h, int http, String wrapper, int statusCode, String reason) throws IOException {
        JsonObject in = new JsonObject();
        in.addProperty("statusCode", statusCode);
        if (reason != null) in.addProperty("reasonText", reason);
        reply(h, http, wrapper, in);
    }

    private static void reply(Http h, int http, String wrapper, JsonObject in) throws IOException {
        JsonObject out = new JsonObject();
        out.add(wrapper, in);
        h.json(http, out);
    }

    // ---------------------------------------------------------------- subscription

    private void subscribe(Http h, Accounts.Account me) throws IOException {
        JsonObject req = body(h, "subscriptionRequest");
        int expires = req.has("expires") ? Math.min(req.get("expires").getAsInt(), EXPIRES_S) : EXPIRES_S;
        Sub s = new Sub(me, expires <= 0 ? EXPIRES_S : expires);
        subs.put(s.id, s);
        reply(h, 200, "subscriptionResponse", subscription(s, expires <= 0 ? EXPIRES_S : expires));
    }

    private static JsonObject subscription(Sub s, int expires) {
        JsonObject r = new JsonObject();
        r.addProperty("statusCode", 0);
        r.addProperty("expires", expires);
        r.addProperty("subscription", "/rest/version/1/user/" + s.user.fullId() + "/subscription/" + s.id);
        r.addProperty("notificationChannel", s.channel);
        return r;
    }

    private void renew(Http h, Accounts.Account me, String id) throws IOException {
        Sub s = id == null ? null : subs.get(id);
        if (s == null || s.user != me || s.expires < System.currentTimeMillis()) {
            reply(h, 200, "subscriptionResponse", 39, "subscription does not exist");
            return;
        }
        JsonObject req = body(h, "subscriptionRequest");
        int expires = req.has("expires") && req.get("expires").getAsInt() > 0 ? Math.min(req.get("expires").getAsInt(), EXPIRES_S) : EXPIRES_S;
        s.expires = System.currentTimeMillis() + expires * 1000L;
        reply(h, 200, "subscriptionResponse", subscription(s, expires));
    }

    private void unsubscribe(Http h, Accounts.Account me, String id) throws IOException {
        Sub s = id == null ? null : subs.get(id);
        if (s == null || s.user != me) {
            reply(h, 200, "subscriptionResponse", 39, "subscription does not exist");
            return;
        }
        subs.remove(id);
        hub.dropChannel(s.channel);
        reply(h, 200, "subscriptionResponse", 0, null);
    }

    // ---------------------------------------------------------------- calls

    private JsonObject note(String type, Session s, String sdp) {
        JsonObject n = new JsonObject();
        n.addProperty("eventType", type);
        n.addProperty("statusCode", 0);
        n.addProperty("eventId", UUID.randomUUID().toString());
        n.addProperty("time", Long.toString(System.currentTimeMillis()));
        JsonObject sp = new JsonObject();
        sp.addProperty("sessionData", s.id);
        if (sdp != null) sp.addProperty("sdp", sdp);
        n.add("sessionParams", sp);
        return n;
    }

    private void notify(Accounts.Account to, JsonObject n) {
        Sub s = subOf(to);
        if (s == null) return;
        n.addProperty("notificationChannelId", s.id);
        hub.pushChannel(s.channel, n);
    }

    private void notifyEnd(Accounts.Account to, String type, Session s, String reason, String code) {
        JsonObject n = note(type, s, null);
        n.getAsJsonObject("sessionParams").addProperty("reasonText", reason);
        n.getAsJsonObject("sessionParams").addProperty("statusCode", code);
        notify(to, n);
    }

    /** "Name<sip:user@domain>", "<sip:x>", "sip:x" or "x" to "x". */
    static String address(String s) {
        if (s == null) return null;
        int lt = s.indexOf('<');
        if (lt >= 0) s = s.substring(lt + 1, s.indexOf('>', lt) > 0 ? s.indexOf('>', lt) : s.length());
        if (s.startsWith("sip:") || s.startsWith("tel:")) s = s.substring(4);
        return s.trim();
    }

    /**
     * The callee of a dialled address: a user id, or a number (dial prefixes 7173 caller id blocked, 71
     * PSTN, 72 SIP trunk) matched against the users' phone numbers.
     */
    Accounts.Account resolve(String addr, Accounts.Account from) {
        String user = addr.contains("@") ? addr.substring(0, addr.indexOf('@')) : addr;
        Accounts.Account a = accounts.find(addr, from.domain);
        if (a != null) return a;
        if (user.matches("\\+?[0-9]+")) {
            for (String prefix : new String[] {"7173", "71", "72", ""}) {
                if (user.startsWith(prefix) && (a = accounts.byPhone(user.substring(prefix.length()))) != null) return a;
            }
        }
        return null;
    }

    private void start(Http h, Accounts.Account me) throws IOException {
        JsonObject req = body(h, "callControlRequest");
        if ("join".equals(Accounts.str(req, "type"))) {
            join(h, me, req);
            return;
        }
        String to = address(Accounts.str(req, "to"));
        Accounts.Account callee = to == null ? null : resolve(to, me);
        if (callee == null) {
            reply(h, 404, "callControlResponse", 404, "unknown callee " + to);
            return;
        }
        if (subOf(callee) == null) {
            reply(h, 404, "callControlResponse", 404, "callee not registered " + callee.fullId());
            return;
        }
        Session s = new Session();
        s.caller = me;
        s.callee = callee;
        String from = Accounts.str(req, "from");
        String name = from != null && from.indexOf('<') > 0 ? from.substring(0, from.indexOf('<')).trim() : null;
        boolean hidden = to.startsWith("7173");
        s.callerName = hidden ? "anonymous" : name != null && !name.isEmpty() ? name : me.fullId();
        s.callerNumber = hidden ? "anonymous" : me.fullId();
        s.callerSdp = Accounts.str(req, "sdp");
        sessions.put(s.id, s);
        JsonObject ok = new JsonObject();
        ok.addProperty("statusCode", 0);
        ok.addProperty("sessionData", s.id);
        reply(h, 200, "callControlResponse", ok);
        offer(s);
        notify(me, note("ringing", s, null));
    }

    /** Sends the callee the "call" notification with the caller's SDP. */
    private void offer(Session s) {
        JsonObject n = note("call", s, s.callerSdp);
        JsonObject cp = new JsonObject();
        cp.addProperty("callerDisplayNumber", s.callerNumber);
        cp.addProperty("callerName", s.callerName);
        cp.addProperty("calleeDisplayNumber", s.callee.fullId());
        n.add("callNotificationParams", cp);
        notify(s.callee, n);
    }

    private Session mine(Http h, Accounts.Account me, String id) throws IOException {
        Session s = id == null ? null : sessions.get(id);
        if (s == null || !(s.has(me) || s.legs != null && s.caller == me)) {
            reply(h, 404, "callControlResponse", 404, "no such call session " + id);
            return null;
        }
        return s;
    }

    private void update(Http h, Accounts.Account me, String id) throws IOException {
        Session s = mine(h, me, id);
        if (s == null) return;
        JsonObject req = body(h, "callControlRequest");
        String type = Accounts.str(req, "type");
        String sdp = Accounts.str(req, "sdp");
        Accounts.Account other = s.other(me);
        if ("callAnswer".equals(type)) {
            if (me != s.callee || s.state != State.RINGING) {
                reply(h, 200, "callControlResponse", 6, "call is not ringing here");
                return;
            }
            s.state = State.ACTIVE;
            s.calleeSdp = sdp;
            reply(h, 200, "callControlResponse", 0, null);
            notify(other, note("respondCallUpdate", s, sdp));
        } else if ("startCallUpdate".equals(type) || "respondCallUpdate".equals(type)) {
            if (s.legs != null || s.state != State.ACTIVE) {
                reply(h, 200, "callControlResponse", 6, "call is not active");
                return;
            }
            s.setSdp(me, sdp);
            reply(h, 200, "callControlResponse", 0, null);
            notify(other, note(type, s, sdp));
        } else if ("audit".equals(type)) {
            reply(h, 200, "callControlResponse", 0, null);
        } else if ("transfer".equals(type) || "refer".equals(type)) {
            transfer(h, me, s, address(Accounts.str(req, "transfer".equals(type) ? "address" : "to")));
        } else {
            reply(h, 400, "callControlResponse", 400, "unknown type " + type);
        }
    }

    /** The other party of the call is offered to the target; the transferring side's session completes. */
    private void transfer(Http h, Accounts.Account me, Session s, String addr) throws IOException {
        Accounts.Account target = addr == null ? null : resolve(addr, me);
        if (s.legs != null || s.state != State.ACTIVE || target == null || subOf(target) == null) {
            reply(h, 200, "callControlResponse", 7, "cannot transfer to " + addr);
            return;
        }
        Accounts.Account remaining = s.other(me);
        reply(h, 200, "callControlResponse", 0, null);
        notify(me, note("sessionComplete", s, null));
        String sdp = s.sdpOf(remaining);
        s.caller = remaining;
        s.callerSdp = sdp;
        s.callerName = remaining.fullId();
        s.callerNumber = remaining.fullId();
        s.callee = target;
        s.calleeSdp = null;
        s.state = State.RINGING;
        offer(s);
    }

    private void join(Http h, Accounts.Account me, JsonObject req) throws IOException {
        Session a = sessions.get(String.valueOf(Accounts.str(req, "firstSessionData")));
        Session b = sessions.get(String.valueOf(Accounts.str(req, "secondSessionData")));
        if (a == null || b == null || a == b || !a.has(me) || !b.has(me) || a.state != State.ACTIVE || b.state != State.ACTIVE) {
            reply(h, 200, "callControlResponse", 7, "both calls must be active calls of this user");
            return;
        }
        Session j = new Session();
        j.caller = me;
        j.callerSdp = Accounts.str(req, "sdp");
        j.state = State.ACTIVE;
        j.legs = new ArrayList<>(List.of(a, b));
        sessions.put(j.id, j);
        JsonObject ok = new JsonObject();
        ok.addProperty("statusCode", 0);
        ok.addProperty("sessionData", j.id);
        reply(h, 200, "callControlResponse", ok);
        notify(me, note("respondCallUpdate", j, a.sdpOf(a.other(me))));
    }

    private void end(Http h, Accounts.Account me, String id) throws IOException {
        Session s = mine(h, me, id);
        if (s == null) return;
        sessions.remove(s.id);
        reply(h, 200, "callControlResponse", 0, null);
        if (s.legs != null) {
            for (Session leg : s.legs) {
                sessions.remove(leg.id);
                notifyEnd(leg.other(me), "callEnd", leg, "Ended by remote party", "0");
            }
        } else if (s.state == State.RINGING && me == s.caller) {
            notifyEnd(s.callee, "callCancel", s, "Canceled by caller", "487");
        } else {
            notifyEnd(s.other(me), "callEnd", s, s.state == State.RINGING ? "Declined" : "Ended by remote party", s.state == State.RINGING ? "603" : "0");
        }
    }

    private void reject(Http h, Accounts.Account me) throws IOException {
        JsonObject req = body(h, "callDispositionRequest");
        Session s = sessions.get(String.valueOf(Accounts.str(req, "sessionData")));
        if (s == null || s.callee != me || s.state != State.RINGING || !"reject".equals(Accounts.str(req, "action"))) {
            reply(h, 404, "callDispositionResponse", 404, "no ringing call to reject");
            return;
        }
        sessions.remove(s.id);
        reply(h, 200, "callDispositionResponse", 0, null);
        notifyEnd(s.caller, "callEnd", s, "Rejected", "603");
    }

    // ---------------------------------------------------------------- presence

    private JsonObject presenceOf(Accounts.Account a) {
        JsonObject p = presence.get(a);
        if (p != null) return p;
        p = new JsonObject();
        p.addProperty("status", subOf(a) != null ? "open" : "closed");
        p.addProperty("activity", "unknown");
        return p;
    }

    private void tellWatcher(Accounts.Account watcher, Accounts.Account of) {
        JsonObject n = new JsonObject();
        n.addProperty("eventType", "presenceWatcher");
        JsonObject params = presenceOf(of).deepCopy();
        params.addProperty("name", of.fullId());
        n.add("presenceWatcherNotificationParams", params);
        Sub s = subOf(watcher);
        if (s != null) hub.pushChannel(s.channel, n);
    }

    private void setPresence(Http h, Accounts.Account me) throws IOException {
        JsonObject req = body(h, "presenceRequest");
        JsonObject p = new JsonObject();
        for (String k : new String[] {"status", "activity", "note"}) if (req.has(k)) p.add(k, req.get(k));
        presence.put(me, p);
        reply(h, 200, "presenceResponse", 0, null);
        for (Accounts.Account w : watchers.getOrDefault(me, Set.of())) tellWatcher(w, me);
    }

    private void watch(Http h, Accounts.Account me) throws IOException {
        JsonObject req = body(h, "presenceWatcherRequest");
        String action = Accounts.str(req, "action");
        JsonArray list = req.has("userList") ? req.getAsJsonArray("userList") : new JsonArray();
        if (!"get".equals(action) && !"watch".equals(action) && !"stopwatch".equals(action)) {
            reply(h, 400, "presenceWatcherResponse", 400, "unknown action " + action);
            return;
        }
        List<Accounts.Account> known = new ArrayList<>();
        for (JsonElement e : list) {
            Accounts.Account a = accounts.find(address(e.getAsString()), me.domain);
            if (a != null) known.add(a);
        }
        for (Accounts.Account a : known) {
            if ("watch".equals(action)) watchers.computeIfAbsent(a, k -> ConcurrentHashMap.newKeySet()).add(me);
            if ("stopwatch".equals(action)) watchers.getOrDefault(a, Set.of()).remove(me);
        }
        JsonObject ok = new JsonObject();
        ok.addProperty("statusCode", 0);
        ok.addProperty("expiryValue", EXPIRES_S);
        reply(h, 200, "presenceWatcherResponse", ok);
        if (!"stopwatch".equals(action)) for (Accounts.Account a : known) tellWatcher(me, a);
    }
}
