package stubs.server.app;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Part of the app server stand-in (AppServer). Call signalling between users of the server (no
 * media): a dial ('*D') rings the callee ('C' 21 NearEndGroup, with a call id of its own), the
 * callee's answer ('*A') puts both sides in conversation ('C' 22, each with its own call id), a
 * hang up ('*H') or a lost connection ends the other side ('C' 15 Disconnected), hold / resume
 * ('*F' / '*f'), DTMF keys ('*T') and video start, its ack and stop ('*v', '*V', '*t') go to
 * the other side. A number dialed rings the user it
 * belongs to; a number of no user is a call-out, ended at once for no credit (every user is unpaid). A call not answered within the ring time-out ends on both sides as unanswered. A
 * call to a user who is not connected but registered for pushes waits for it: the user gets a
 * push, and rings once its app, woken, says it answers ('cA' with the push's call id). A call to
 * the echo service (the test call) is answered at once.
 * An invite ('*i') rings more users into the call, a conference: each member who answers gets the
 * members ('*p'), each with his own part of the conference picture (a strip of the size of the
 * call's latest video start), and that start if video goes. A transfer ('*w') ends the sender's
 * part (a disconnect with no reason) and rings the target to take its place: the other side's
 * call goes on with the target once it answers, and both get the members ('*p').
 */
final class Calls {
    static final int REMOTE_HANGUP = 1;
    static final int USER_OFFLINE = 2;
    static final int NO_CALL_OUT_CREDIT = 4;
    static final int USER_IN_ACTIVE_CALL = 5;
    static final int UNANSWERED_CALL = 6;
    static final int REJECTED_CALL = 7;
    static final int USER_LOST_CONNECTION = 8;
    static final int CALL_WAS_REJECTED_BY_USER = 2;
    /** Call types (CallType): an invitation into a video call rings as a group (conference) call. */
    static final byte VIDEO = 1;
    static final byte GROUP_CALL = 2;
    /** The push action type of an incoming call. */
    static final int INCOMING_CALL_PUSH = 1;

    /** One call: its members (user, own call id) in the order they came, and those who answered. */
    private static final class Call {
        final Map<String, Long> members = new LinkedHashMap<String, Long>();
        final List<String> joined = new ArrayList<String>();
        final byte[] codecs;
        final byte[] address;
        final byte[] port;
        final byte callType;
        boolean conference;
        boolean transferred;
        int sequence;
        /** The latest video start ('*v'), until video stops ('*t'). */
        byte[] video;

        Call(byte[] codecs, byte[] address, byte[] port, byte callType) {
            this.codecs = codecs;
            this.address = address;
            this.port = port;
            this.callType = callType;
        }

        String userOf(long callId) {
            for (Map.Entry<String, Long> member : members.entrySet()) {
                if (member.getValue() == callId) {
                    return member.getKey();
                }
            }
            return null;
        }
    }

    private final AppServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Call> calls = new ConcurrentHashMap<Long, Call>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "AppServer-ring");
        thread.setDaemon(true);
        return thread;
    });
    volatile long ringTimeout = 45000;

    Calls(AppServer server) {
        this.server = server;
    }

    synchronized void frame(Session from, byte[] m) {
        switch (m[1]) {
            case 'D':
                dial(from, m);
                return;
            case 'T':
                dtmf(from.user(), m[5]);
                return;
            case 'w':
                transfer(from.user(), m);
                return;
            default:
                break;
        }
        long callId = le32(m, m[1] == 'A' ? 9 : 5);
        Call call = calls.get(callId);
        String user = call == null ? null : call.userOf(callId);
        if (user == null) {
            return;
        }
        switch (m[1]) {
            case 'A':
                answer(call, user, m);
                break;
            case 'H':
                leave(call, user, le32(m, 9) == CALL_WAS_REJECTED_BY_USER ? REJECTED_CALL : REMOTE_HANGUP);
                break;
            case 'i':
                invite(call, user, m);
                break;
            case 'F':
            case 'f':
                for (String other : others(call, user)) {
                    byte[] frame = { '*', m[1], 1, 4, 0, 0, 0, 0, 0 };
                    Wire.putLe32(frame, 5, call.members.get(other));
                    server.sendTo(other, frame);
                }
                break;
            case 'v':
            case 'V':
            case 't':
                if (m[1] != 'V') {
                    call.video = m[1] == 'v' ? m : null;
                }
                for (String other : others(call, user)) {
                    byte[] frame = m.clone();
                    Wire.putLe32(frame, 5, call.members.get(other));
                    server.sendTo(other, frame);
                }
                break;
            default:
                break;
        }
    }

    /** '*A': codec (LE32), the callee's call id; the callee joins the others in conversation. */
    private void answer(Call call, String user, byte[] m) {
        byte[] codec = new byte[4];
        System.arraycopy(m, 5, codec, 0, 4);
        if (call.joined.contains(user)) {
            return;
        }
        call.joined.add(user);
        long own = call.members.get(user);
        String first = call.joined.get(0);
        server.sendTo(user, callState(22, conversation(codec, own, call.members.get(first))));
        if (call.joined.size() == 2) {
            server.sendTo(first, callState(22, conversation(codec, call.members.get(first), own)));
        }
        participants(call);
        if (call.conference && call.video != null) {
            byte[] start = call.video.clone();
            Wire.putLe32(start, 5, own);
            server.sendTo(user, start);
        }
    }

    /** '*D': IPv4, port (BE16), codecs, destinations (LE16 length, service, id), call type, call id, ping id. */
    private void dial(Session from, byte[] m) {
        int p = 5;
        byte[] address = { m[p], m[p + 1], m[p + 2], m[p + 3] };
        byte[] port = { m[p + 4], m[p + 5] };
        int codecCount = m[p + 6] & 0xFF;
        byte[] codecs = new byte[1 + 4 * codecCount];
        System.arraycopy(m, p + 6, codecs, 0, codecs.length);
        p += 7 + 4 * codecCount;
        int destinations = Wire.le16(m, p);
        p += 2;
        boolean echo = m[p + 2] == AppServer.ECHO_SERVICE;
        String callee = server.userOf(new String(m, p + 3, Wire.le16(m, p) - 1, StandardCharsets.UTF_8));
        for (int i = 0; i < destinations; i++) {
            p += 2 + Wire.le16(m, p);
        }
        long callerCallId = le32(m, p + 1);
        if (echo) {
            // the echo service answers at once; the call lasts until the caller hangs up
            Call call = new Call(codecs, address, port, m[p]);
            call.members.put(from.user(), callerCallId);
            call.members.put(callee, 1L + random.nextInt(Integer.MAX_VALUE - 2));
            call.joined.addAll(call.members.keySet());
            calls.put(callerCallId, call);
            byte[] codec = new byte[4];
            System.arraycopy(codecs, 1, codec, 0, 4);
            from.send(callState(22, conversation(codec, callerCallId, call.members.get(callee))));
            return;
        }
        if (!server.isUser(callee)) {
            // a number of no user is a call-out, and every user's call-out has no credit (billing is not rebuilt)
            from.send(disconnected(callerCallId, 0, NO_CALL_OUT_CREDIT));
            return;
        }
        if (!server.isOnline(callee) && !server.hasPushToken(callee)) {
            from.send(disconnected(callerCallId, 0, USER_OFFLINE));
            return;
        }
        if (inCall(callee)) {
            from.send(disconnected(callerCallId, 0, USER_IN_ACTIVE_CALL));
            return;
        }
        Call call = new Call(codecs, address, port, m[p]);
        call.members.put(from.user(), callerCallId);
        call.joined.add(from.user());
        calls.put(callerCallId, call);
        ring(call, from.user(), callee);
    }

    /** Rings the user into the call, with a call id of its own, as called by the given member. */
    private void ring(Call call, String caller, String callee) {
        long callId = 1 + random.nextInt(Integer.MAX_VALUE - 2);
        call.members.put(callee, callId);
        calls.put(callId, call);
        timer.schedule(() -> unanswered(call, callee), ringTimeout, TimeUnit.MILLISECONDS);
        if (server.isOnline(callee)) {
            sendRinging(call, caller, callee);
        } else {
            server.push(callee, INCOMING_CALL_PUSH, caller, Long.toString(callId));
        }
    }

    /** 'C' 21 NearEndGroup to the callee: the codecs, caller, address, its call id and the call type. */
    private void sendRinging(Call call, String caller, String callee) {
        long callId = call.members.get(callee);
        byte[] name = caller.getBytes(StandardCharsets.UTF_8);
        byte[] nameLength = new byte[2];
        Wire.putLe16(nameLength, 0, 1 + name.length);
        byte[] id = new byte[4];
        Wire.putLe32(id, 0, callId);
        server.sendTo(callee, callState(21, Wire.concat(call.codecs, nameLength, new byte[] { AppServer.SERVICE }, name,
                call.address, call.port, new byte[4], id, new byte[] { call.conference && call.callType == VIDEO ? GROUP_CALL : call.callType, 0, 0, 0, 0 })));
    }

    /**
     * 'cA' (alive after a push, the push's extra: the call id): a user woken by a call push who
     * answered it; the call waiting for it rings.
     */
    synchronized void alive(String user, String extra) {
        try {
            Call call = calls.get(Long.parseLong(extra));
            if (call != null && user.equals(call.userOf(Long.parseLong(extra))) && !call.joined.isEmpty()) {
                sendRinging(call, call.joined.get(0), user);
            }
        } catch (NumberFormatException e) {
            AppServer.log("alive of " + user + " for no call: " + extra);
        }
    }

    /** '*i': call id, destinations (LE16 count; LE16 length, service, id): each online one rings. */
    private void invite(Call call, String user, byte[] m) {
        int p = 11;
        for (int i = Wire.le16(m, 9); i > 0; i--) {
            String invited = server.userOf(new String(m, p + 3, Wire.le16(m, p) - 1, StandardCharsets.UTF_8));
            p += 2 + Wire.le16(m, p);
            if (server.isOnline(invited) && !inCall(invited)) {
                call.conference = true;
                ring(call, user, invited);
            }
        }
    }

    /** '*w': the target's id (length byte, id), the sender's call id: the target takes its place. */
    private void transfer(String user, byte[] m) {
        int length = m[5] & 0xFF;
        String target = server.userOf(new String(m, 6, length, StandardCharsets.UTF_8));
        long callId = le32(m, 6 + length);
        Call call = calls.get(callId);
        if (call == null || !user.equals(call.userOf(callId)) || !server.isOnline(target) || inCall(target)) {
            return;
        }
        List<String> others = others(call, user);
        calls.remove(call.members.remove(user));
        call.joined.remove(user);
        server.sendTo(user, disconnected(callId, 0, 0));
        if (!others.isEmpty()) {
            call.transferred = true;
            ring(call, others.get(0), target);
        }
    }

    /** '*T' (no call id): a key of the sender's call in conversation goes to the other side. */
    private void dtmf(String user, byte key) {
        for (Call call : calls.values()) {
            if (call.joined.contains(user)) {
                for (String other : others(call, user)) {
                    server.dtmf(other, key);
                    server.sendTo(other, new byte[] { '*', 'T', 1, 1, 0, key });
                }
                return;
            }
        }
    }

    /** The ring time-out: a member still ringing leaves as unanswered. */
    private synchronized void unanswered(Call call, String user) {
        Long callId = call.members.get(user);
        if (callId == null || call.joined.contains(user)) {
            return;
        }
        server.sendTo(user, disconnected(callId, 0, UNANSWERED_CALL));
        leave(call, user, UNANSWERED_CALL);
    }

    /** A user whose connection ended: its calls go on without it. */
    synchronized void lostConnection(String user) {
        for (Call call : new ArrayList<Call>(calls.values())) {
            if (call.members.containsKey(user)) {
                leave(call, user, USER_LOST_CONNECTION);
            }
        }
    }

    /** The user leaves the call; with one member left the call ends for it, with the reason. */
    private void leave(Call call, String user, int reason) {
        calls.remove(call.members.remove(user));
        call.joined.remove(user);
        if (call.members.size() == 1) {
            Map.Entry<String, Long> last = call.members.entrySet().iterator().next();
            calls.remove(last.getValue());
            call.members.clear();
            server.sendTo(last.getKey(), disconnected(last.getValue(), 0, reason));
        } else {
            participants(call);
        }
    }

    /**
     * In a conference, or a call transferred (the other side learns whom it now talks with), each
     * member in conversation gets the members in conversation ('*p' 3).
     */
    private void participants(Call call) {
        if (!call.conference && !call.transferred || call.joined.size() < 2) {
            return;
        }
        call.sequence++;
        // the picture's size (video start: call id, stream id, codec, LE16 width and height)
        int width = call.video == null ? 0 : Wire.le16(call.video, 17);
        int height = call.video == null ? 0 : Wire.le16(call.video, 19);
        int count = call.joined.size();
        for (String member : call.joined) {
            byte[] list = new byte[0];
            for (String each : call.joined) {
                byte[] name = each.getBytes(StandardCharsets.UTF_8);
                byte[] entry = new byte[7 + name.length + 2 + 1 + 32];
                Wire.putLe32(entry, 0, call.members.get(each));
                Wire.putLe16(entry, 4, 1 + name.length);
                entry[6] = AppServer.SERVICE;
                System.arraycopy(name, 0, entry, 7, name.length);
                // his part, the same in each of the four orientations: left, top, width, height
                int part = call.joined.indexOf(each);
                for (int at = 7 + name.length + 3; at < entry.length; at += 8) {
                    Wire.putLe16(entry, at, part * width / count);
                    Wire.putLe16(entry, at + 4, (part + 1) * width / count - part * width / count);
                    Wire.putLe16(entry, at + 6, height);
                }
                list = Wire.concat(list, entry);
            }
            byte[] head = new byte[14];
            Wire.putLe32(head, 0, call.members.get(member));
            Wire.putLe32(head, 8, call.sequence);
            Wire.putLe16(head, 12, call.joined.size());
            byte[] payload = Wire.concat(head, list);
            byte[] frame = new byte[5];
            frame[0] = '*';
            frame[1] = 'p';
            frame[2] = 3;
            Wire.putLe16(frame, 3, payload.length);
            server.sendTo(member, Wire.concat(frame, payload));
        }
    }

    private List<String> others(Call call, String user) {
        List<String> others = new ArrayList<String>(call.joined);
        others.remove(user);
        return others;
    }

    private boolean inCall(String user) {
        for (Call call : calls.values()) {
            if (call.members.containsKey(user)) {
                return true;
            }
        }
        return false;
    }

    /** codec, capabilities, own call id, remote call id. */
    private static byte[] conversation(byte[] codec, long own, long remote) {
        byte[] payload = new byte[16];
        System.arraycopy(codec, 0, payload, 0, 4);
        Wire.putLe32(payload, 8, own);
        Wire.putLe32(payload, 12, remote);
        return payload;
    }

    /** call id, DestinationError (LE32), CallDisconnectReason (LE16). */
    private static byte[] disconnected(long callId, int error, int reason) {
        byte[] payload = new byte[10];
        Wire.putLe32(payload, 0, callId);
        Wire.putLe32(payload, 4, error);
        Wire.putLe16(payload, 8, reason);
        return callState(15, payload);
    }

    /** 'C', the CallState2 code, LE16 length, payload. */
    private static byte[] callState(int code, byte[] payload) {
        byte[] frame = new byte[4 + payload.length];
        frame[0] = 'C';
        frame[1] = (byte) code;
        Wire.putLe16(frame, 2, payload.length);
        System.arraycopy(payload, 0, frame, 4, payload.length);
        return frame;
    }

    private static long le32(byte[] b, int i) {
        return (b[i] & 0xFFL) | (b[i + 1] & 0xFFL) << 8 | (b[i + 2] & 0xFFL) << 16 | (b[i + 3] & 0xFFL) << 24;
    }

}
