/* Stand-in for the SDK's servers (SDK REST server + notification websocket, and the low SDK's call gateway), which can't be had here: see SdkServer. */
package stubs.server.sdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in for the SDK's REST server (see SdkServer): chat groups under /users/chatgroups
 * (create, list, get, update, destroy, mute, members add/remove/mute, leave, messages), with the
 * chatGroupInvite/Boot/Leave/Update/Delete and groupChat events to the members.
 */
final class Groups {

    static final int MAX_MEMBERS = 50;

    static final class Group {
        final String id = "g" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        final long created = System.currentTimeMillis();
        String name;
        JsonObject image;
        final Set<Accounts.Account> owners = new LinkedHashSet<>();
        /** Members that are not owners, with whether an owner muted them. */
        final Map<Accounts.Account, Boolean> members = new LinkedHashMap<>();
        /** Users who muted the group for themselves. */
        final Set<Accounts.Account> mutedBy = ConcurrentHashMap.newKeySet();

        List<Accounts.Account> everyone() {
            List<Accounts.Account> all = new ArrayList<>(owners);
            all.addAll(members.keySet());
            return all;
        }

        boolean has(Accounts.Account a) {
            return owners.contains(a) || members.containsKey(a);
        }
    }

    private final Map<String, Group> groups = new ConcurrentHashMap<>();
    private final Accounts accounts;
    private final KandyRest rest;

    Groups(Accounts accounts, KandyRest rest) {
        this.accounts = accounts;
        this.rest = rest;
    }

    /** The user ids of a group's members (owners too); null for an unknown group. */
    List<String> memberIds(String id) {
        Group g = groups.get(id);
        if (g == null) return null;
        List<String> ids = new ArrayList<>();
        synchronized (g) {
            for (Accounts.Account a : g.everyone()) ids.add(a.userId);
        }
        return ids;
    }

    JsonObject toJson(Group g, Accounts.Account viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("group_id", g.id);
        if (g.name != null) o.addProperty("group_name", g.name);
        if (g.image != null) o.add("group_image", g.image);
        o.addProperty("max_members", MAX_MEMBERS);
        o.addProperty("creation_time", g.created);
        o.addProperty("muted", g.mutedBy.contains(viewer));
        JsonArray members = new JsonArray();
        g.members.forEach((a, muted) -> members.add(participant(a, muted)));
        o.add("members", members);
        JsonArray owners = new JsonArray();
        for (Accounts.Account a : g.owners) owners.add(participant(a, false));
        o.add("owners", owners);
        return o;
    }

    private static JsonObject participant(Accounts.Account a, boolean muted) {
        JsonObject p = a.ref();
        p.addProperty("muted", muted);
        return p;
    }

    private static JsonArray ids(List<Accounts.Account> list) {
        JsonArray a = new JsonArray();
        for (Accounts.Account x : list) a.add(x.fullId());
        return a;
    }

    /** A group event to each of the given users. */
    private void tell(List<Accounts.Account> to, String type, Group g, JsonObject fields) {
        for (Accounts.Account a : to) {
            JsonObject e = fields.deepCopy();
            e.addProperty("messageType", type);
            e.addProperty("group_id", g.id);
            rest.deliver(a, e);
        }
    }

    private Group group(String id, Accounts.Account me) {
        Group g = id == null ? null : groups.get(id.contains("@") ? id.substring(0, id.indexOf('@')) : id);
        if (g == null) throw Http.Fail.status(53, "group does not exist: " + id);
        if (!g.has(me)) throw Http.Fail.status(11, "not a member of group " + id);
        return g;
    }

    private static void owner(Group g, Accounts.Account me) {
        if (!g.owners.contains(me)) throw Http.Fail.status(11, "only a group admin may do this");
    }

    private List<Accounts.Account> users(JsonArray list, Accounts.Account me) {
        List<Accounts.Account> out = new ArrayList<>();
        for (JsonElement e : list) {
            Accounts.Account a = accounts.find(e.getAsString(), me.domain);
            if (a == null) throw Http.Fail.status(53, "unknown user " + e.getAsString());
            out.add(a);
        }
        return out;
    }

    private static JsonArray array(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw Http.Fail.status(16, "not a JSON array: " + json);
        }
    }

    /** Handles /users/chatgroups[/chatgroup[/mute|/messages|/members[/membership|/mute]]]. */
    void handle(Http h, Accounts.Account me) throws IOException {
        String r = h.route().substring("/users/chatgroups".length());
        JsonObject body = h.method.equals("POST") || h.method.equals("PUT") ? h.json() : new JsonObject();
        String gid = body.has("group_id") ? body.get("group_id").getAsString() : h.q("group_id");
        synchronized (this) {
            switch (h.method + " " + r) {
                case "GET ": {
                    JsonArray list = new JsonArray();
                    for (Group g : groups.values()) if (g.has(me)) list.add(toJson(g, me));
                    JsonObject res = new JsonObject();
                    res.add("groups", list);
                    h.ok(res);
                    return;
                }
                case "POST ": {
                    Group g = new Group();
                    g.name = Accounts.str(body, "group_name");
                    if (body.has("group_image") && body.get("group_image").isJsonObject()) g.image = body.getAsJsonObject("group_image");
                    g.owners.add(me);
                    groups.put(g.id, g);
                    h.ok(toJson(g, me));
                    return;
                }
                case "GET /chatgroup":
                    h.ok(toJson(group(gid, me), me));
                    return;
                case "PUT /chatgroup": {
                    Group g = group(gid, me);
                    if (body.has("group_name")) g.name = Accounts.str(body, "group_name");
                    if (body.has("group_image")) g.image = body.get("group_image").isJsonObject() ? body.getAsJsonObject("group_image") : null;
                    JsonObject e = new JsonObject();
                    if (g.name != null) e.addProperty("group_name", g.name);
                    e.add("group_image", g.image != null ? g.image : new JsonObject());
                    e.addProperty("updater", me.fullId());
                    tell(others(g, me), "chatGroupUpdate", g, e);
                    h.ok(toJson(g, me));
                    return;
                }
                case "DELETE /chatgroup": {
                    Group g = group(gid, me);
                    owner(g, me);
                    groups.remove(g.id);
                    JsonObject e = new JsonObject();
                    e.addProperty("eraser", me.fullId());
                    tell(others(g, me), "chatGroupDelete", g, e);
                    h.ok(null);
                    return;
                }
                case "PUT /chatgroup/mute": {
                    Group g = group(gid, me);
                    if (body.has("mute") && body.get("mute").getAsBoolean()) g.mutedBy.add(me);
                    else g.mutedBy.remove(me);
                    h.ok(toJson(g, me));
                    return;
                }
                case "POST /chatgroup/members": {
                    Group g = group(gid, me);
                    List<Accounts.Account> added = new ArrayList<>();
                    for (Accounts.Account a : users(body.has("members") ? body.getAsJsonArray("members") : new JsonArray(), me)) {
                        if (!g.has(a)) added.add(a);
                    }
                    if (g.everyone().size() + added.size() > MAX_MEMBERS) throw Http.Fail.status(12, "group is full");
                    for (Accounts.Account a : added) g.members.put(a, false);
                    JsonObject e = new JsonObject();
                    e.addProperty("inviter", me.fullId());
                    e.add("invitees", ids(added));
                    if (!added.isEmpty()) tell(others(g, me), "chatGroupInvite", g, e);
                    h.ok(toJson(g, me));
                    return;
                }
                case "DELETE /chatgroup/members": {
                    Group g = group(gid, me);
                    owner(g, me);
                    List<Accounts.Account> booted = users(array(h.need("members")), me);
                    booted.removeIf(a -> !g.members.containsKey(a));
                    List<Accounts.Account> told = others(g, me);
                    for (Accounts.Account a : booted) g.members.remove(a);
                    JsonObject e = new JsonObject();
                    e.addProperty("booter", me.fullId());
                    e.add("booted", ids(booted));
                    if (!booted.isEmpty()) tell(told, "chatGroupBoot", g, e);
                    h.ok(toJson(g, me));
                    return;
                }
                case "DELETE /chatgroup/members/membership": {
                    Group g = group(gid, me);
                    g.members.remove(me);
                    g.owners.remove(me);
                    g.mutedBy.remove(me);
                    if (g.owners.isEmpty() && !g.members.isEmpty()) {
                        Accounts.Account next = g.members.keySet().iterator().next();
                        g.members.remove(next);
                        g.owners.add(next);
                    }
                    if (g.everyone().isEmpty()) groups.remove(g.id);
                    JsonObject e = new JsonObject();
                    e.addProperty("leaver", me.fullId());
                    e.add("admins", ids(new ArrayList<>(g.owners)));
                    tell(g.everyone(), "chatGroupLeave", g, e);
                    h.ok(null);
                    return;
                }
                case "PUT /chatgroup/members/mute": {
                    Group g = group(gid, me);
                    owner(g, me);
                    boolean mute = body.has("mute") && body.get("mute").getAsBoolean();
                    for (Accounts.Account a : users(body.has("members") ? body.getAsJsonArray("members") : new JsonArray(), me)) {
                        if (g.members.containsKey(a)) g.members.put(a, mute);
                    }
                    h.ok(toJson(g, me));
                    return;
                }
                case "POST /chatgroup/messages": {
                    JsonObject m = body.has("message") && body.get("message").isJsonObject() ? body.getAsJsonObject("message") : null;
                    if (m == null || !m.has("UUID")) throw Http.Fail.status(15, "missing message or UUID");
                    Group g = group(Accounts.str(m, "group_id"), me);
                    if (Boolean.TRUE.equals(g.members.get(me))) throw Http.Fail.status(11, "muted in this group");
                    JsonObject e = m.deepCopy();
                    e.addProperty("messageType", "groupChat");
                    e.addProperty("group_id", g.id);
                    e.add("sender", me.ref());
                    e.addProperty("timestamp", System.currentTimeMillis());
                    for (Accounts.Account a : others(g, me)) rest.deliver(a, e.deepCopy());
                    h.ok(null);
                    return;
                }
                default:
                    throw Http.Fail.status(18, "unknown request " + h.method + " " + h.route());
            }
        }
    }

    private static List<Accounts.Account> others(Group g, Accounts.Account me) {
        List<Accounts.Account> l = g.everyone();
        l.remove(me);
        return l;
    }
}
