package stubs.server.app;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Part of the app server stand-in (AppServer). Call signalling between two users of the server (no
 * media): a dial ('*D') rings the callee ('C' 21 NearEndGroup, with a call id of its own), the
 * callee's answer ('*A') puts both sides in conversation ('C' 22, each with its own call id), a
 * hang up ('*H') or a lost connection ends the other side ('C' 15 Disconnected), hold / resume
 * ('*F' / '*f') and DTMF keys ('*T') go to the other side. A number dialed rings the user it
 * belongs to. A call not answered within the ring time-out ends on both
 * sides as unanswered.
 */
final class Calls {
    static final int REMOTE_HANGUP = 1;
    static final int USER_OFFLINE = 2;
    static final int USER_IN_ACTIVE_CALL = 5;
    static final int UNANSWERED_CALL = 6;
    static final int REJECTED_CALL = 7;
    static final int USER_LOST_CONNECTION = 8;
    static final int CALL_WAS_REJECTED_BY_USER = 2;

    private static final class Call {
        final String caller;
        final String callee;
        final long callerCallId;
        final long calleeCallId;
        volatile boolean answered;

        Call(String caller, String callee, long callerCallId, long calleeCallId) {
            this.caller = caller;
            this.callee = callee;
            this.callerCallId = callerCallId;
            this.calleeCallId = calleeCallId;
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

    void frame(Session from, byte[] m) {
        if (m[1] == 'D') {
            dial(from, m);
            return;
        }
        if (m[1] == 'A') {
            answer(m);
            return;
        }
        if (m[1] == 'T') {
            dtmf(from.user(), m[5]);
            return;
        }
        long callId = le32(m, 5);
        Call call = calls.get(callId);
        if (call == null) {
            return;
        }
        boolean fromCaller = callId == call.callerCallId;
        String other = fromCaller ? call.callee : call.caller;
        long otherCallId = fromCaller ? call.calleeCallId : call.callerCallId;
        switch (m[1]) {
            case 'H':
                end(call);
                int error = (int) le32(m, 9);
                server.sendTo(other, disconnected(otherCallId, error, error == CALL_WAS_REJECTED_BY_USER ? REJECTED_CALL : REMOTE_HANGUP));
                break;
            case 'F':
            case 'f':
                byte[] frame = { '*', m[1], 1, 4, 0, 0, 0, 0, 0 };
                Wire.putLe32(frame, 5, otherCallId);
                server.sendTo(other, frame);
                break;
            default:
                break;
        }
    }

    /** '*A': codec (LE32), the callee's call id; both sides go into conversation. */
    private void answer(byte[] m) {
        byte[] codec = new byte[4];
        System.arraycopy(m, 5, codec, 0, 4);
        Call call = calls.get(le32(m, 9));
        if (call != null) {
            call.answered = true;
            server.sendTo(call.caller, callState(22, conversation(codec, call.callerCallId, call.calleeCallId)));
            server.sendTo(call.callee, callState(22, conversation(codec, call.calleeCallId, call.callerCallId)));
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
        int service = m[p + 2];
        String callee = server.userOf(new String(m, p + 3, Wire.le16(m, p) - 1, StandardCharsets.UTF_8));
        for (int i = 0; i < destinations; i++) {
            p += 2 + Wire.le16(m, p);
        }
        byte callType = m[p];
        long callerCallId = le32(m, p + 1);
        if (!server.isOnline(callee)) {
            from.send(disconnected(callerCallId, 0, USER_OFFLINE));
            return;
        }
        if (inCall(callee)) {
            from.send(disconnected(callerCallId, 0, USER_IN_ACTIVE_CALL));
            return;
        }
        long calleeCallId = 1 + random.nextInt(Integer.MAX_VALUE - 2);
        Call call = new Call(from.user(), callee, callerCallId, calleeCallId);
        calls.put(callerCallId, call);
        calls.put(calleeCallId, call);
        timer.schedule(() -> unanswered(call), ringTimeout, TimeUnit.MILLISECONDS);
        byte[] caller = from.user().getBytes(StandardCharsets.UTF_8);
        byte[] callerLength = new byte[2];
        Wire.putLe16(callerLength, 0, 1 + caller.length);
        byte[] callId = new byte[4];
        Wire.putLe32(callId, 0, calleeCallId);
        server.sendTo(callee, callState(21, Wire.concat(codecs, callerLength, new byte[] { (byte) service }, caller, address, port,
                new byte[4], callId, new byte[] { callType, 0, 0, 0, 0 })));
    }

    /** The ring time-out: a call still ringing ends on both sides. */
    private void unanswered(Call call) {
        if (call.answered || calls.get(call.callerCallId) != call) {
            return;
        }
        end(call);
        server.sendTo(call.caller, disconnected(call.callerCallId, 0, UNANSWERED_CALL));
        server.sendTo(call.callee, disconnected(call.calleeCallId, 0, UNANSWERED_CALL));
    }

    /** '*T' (no call id): a key of the sender's call in conversation goes to the other side. */
    private void dtmf(String user, byte key) {
        for (Call call : calls.values()) {
            if (call.answered && (call.caller.equals(user) || call.callee.equals(user))) {
                String other = call.caller.equals(user) ? call.callee : call.caller;
                server.dtmf(other, key);
                server.sendTo(other, new byte[] { '*', 'T', 1, 1, 0, key });
                return;
            }
        }
    }

    /** A user whose connection ended: the other side of each of its calls is told. */
    void lostConnection(String user) {
        for (Call call : new ArrayList<Call>(calls.values())) {
            if (call.caller.equals(user) || call.callee.equals(user)) {
                end(call);
                boolean caller = call.caller.equals(user);
                server.sendTo(caller ? call.callee : call.caller,
                        disconnected(caller ? call.calleeCallId : call.callerCallId, 0, USER_LOST_CONNECTION));
            }
        }
    }

    private boolean inCall(String user) {
        for (Call call : calls.values()) {
            if (call.caller.equals(user) || call.callee.equals(user)) {
                return true;
            }
        }
        return false;
    }

    private void end(Call call) {
        calls.remove(call.callerCallId);
        calls.remove(call.calleeCallId);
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
