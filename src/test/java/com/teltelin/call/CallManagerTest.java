/*
 * Drives the CallManager of a started application with no server behind it. loggedIn sets the
 * ConnectionManager to CONNECTED by reflection and attaches the MessageSender to an in-memory
 * stream with a known cipher. receive passes server frames built here through the
 * MessageDispatcher, and settle waits until the call handler has run everything posted so far.
 * sent decrypts the written stream and reduces each frame to its two opcode characters plus the
 * hex call id, so tests can assert on the presence and order of frames like "*A", "*F", "*f" and
 * "*H". Server frames are call-state frames with little-endian fields.
 */
package com.teltelin.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltelin.AudioMode;
import com.teltelin.CallHoldListener;
import com.teltelin.CallManager;
import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.comm.ConnectionManager;
import com.teltelin.comm.ConnectionState;
import com.teltelin.comm.MessageSender;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageDispatcher;
import com.teltelin.comm.security.SessionCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Calls through the call manager as the application starts it, with the frames sent: an incoming
 * call rung, answered, held and resumed both ways and hung up; an outgoing call dialed, muted and
 * ended by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CallManagerTest {
    /**
     * Its four bytes all differ, so an id read in the wrong byte order would show up as a
     * different hex string.
     */
    private static final int CALL_ID = 0x01020304;

    /**
     * The same instance encrypts inside the sender and decrypts in plainFrames, so the test can
     * read back what the sender writes.
     */
    private final SessionCipher cipher = new SessionCipher(new byte[32]);
    /**
     * Collects every frame written after loggedIn; sent rereads it whole each time, so earlier
     * frames stay in the list.
     */
    private final ByteArrayOutputStream wire = new ByteArrayOutputStream();

    @Test
    public void incomingCallRingsAnswersHoldsResumesAndHangsUp() throws Exception {
        TeltelinApplication app = TeltelinApplication.getInstance();
        app.startApplication();
        ConnectionManager connection = app.getConnectionManager();
        loggedIn(connection);
        CallManager calls = app.getCallLogManager();
        final List<Boolean> holds = new ArrayList<Boolean>();
        // Records each hold notification in the order it arrives.
        calls.callListener = new CallHoldListener() {
            public void onCallHoldChanged(boolean isOnHold) {
                holds.add(isOnHold);
            }
        };

        // The ringing frame carries CALL_ID and the caller name "bob", which is what the next
        // assertions read back.
        receive(connection, nearEndGroup());
        settle(calls);
        assertTrue(calls.isTeltelinCallRinging());
        assertEquals("bob", calls.getActiveCallNumber());

        calls.answer();
        settle(calls);
        // After answering, an "*A" frame with the ringing call's id must have been written.
        assertTrue(sent().contains("*A" + hex(CALL_ID)));

        // The conversation frame for the same id moves the call to IN_PROGRESS with the Speex 8
        // codec it names.
        receive(connection, conversationGroup(CALL_ID));
        settle(calls);
        ActiveCall call = calls.getActiveCall();
        assertEquals(CallDirection2.IN_PROGRESS, call.getState());
        assertEquals(AudioMode.MODE_SPEEX_8, ((AudioCall) call).getCodecMode());

        // Hold and resume run back to back without settle, so only the relative order of the
        // frames is checked.
        calls.holdCall();
        calls.resumeCall();
        List<String> frames = sent();
        // A missing "*f" gives -1 and fails this check; the next line rules out a missing "*F",
        // which would also give -1.
        assertTrue(frames.indexOf("*F" + hex(CALL_ID)) < frames.indexOf("*f" + hex(CALL_ID)));
        assertTrue(frames.indexOf("*F" + hex(CALL_ID)) >= 0);

        // A server hold then resume: '*', opcode, version 1, length 4 as little-endian (4, 0),
        // then CALL_ID low byte first (4, 3, 2, 1).
        receive(connection, new byte[] { '*', 'F', 1, 4, 0, 4, 3, 2, 1 });
        receive(connection, new byte[] { '*', 'f', 1, 4, 0, 4, 3, 2, 1 });
        settle(calls);
        // Two callbacks: true for the hold, then false for the resume.
        assertEquals(2, holds.size());
        assertTrue(holds.get(0) && !holds.get(1));

        // A local hangup writes "*H", ends the call and clears the active call.
        calls.hangup(HangupReason.SelfHangup, DestinationError.SelfHangup);
        settle(calls);
        assertTrue(sent().contains("*H" + hex(CALL_ID)));
        assertEquals(CallDirection2.TERMINATED, call.getState());
        assertNull(calls.getActiveCall());
    }

    @Test
    public void outgoingCallDialsMutesAndEndsOnServerDisconnect() throws Exception {
        TeltelinApplication app = TeltelinApplication.getInstance();
        app.startApplication();
        ConnectionManager connection = app.getConnectionManager();
        loggedIn(connection);
        CallManager calls = app.getCallLogManager();

        calls.setPendingCallee(new UserId("alice", TServiceId.EfringOut));
        calls.startOutgoingCall(calls.getPendingCallee());
        settle(calls);
        ActiveCall call = calls.getActiveCall();
        assertEquals(CallDirection2.DIALING, call.getState());
        assertEquals(TServiceId.EfringOut, call.getServiceId());
        // The id is the one the manager assigned, read back to build the expected frame strings.
        int callId = (int) call.getCallId();
        assertTrue(sent().contains("*D" + hex(callId)));

        receive(connection, conversationGroup(callId));
        settle(calls);
        assertEquals(CallDirection2.IN_PROGRESS, call.getState());

        // Prefs are saved while mute is off, so after muting, setCallAccordingToPrefs turns mute
        // off again; that must write "*O" before "*o".
        calls.saveCurrentCallPrefs();
        call.setMuteOn(true);
        assertTrue(call.isMuteOn());
        calls.setCallAccordingToPrefs();
        assertTrue(!call.isMuteOn());
        List<String> frames = sent();
        assertTrue(frames.indexOf("*O" + hex(callId)) >= 0 && frames.indexOf("*O" + hex(callId)) < frames.indexOf("*o" + hex(callId)));

        // A disconnect the server sends with a remote hangup reason ends the call without the
        // client writing its own "*H".
        receive(connection, disconnected(callId, CallDisconnectReason.ctRemoteHangup));
        settle(calls);
        assertEquals(CallDirection2.TERMINATED, call.getState());
        assertEquals(CallDisconnectReason.ctRemoteHangup, call.getReducedDisconnectReason());
        assertNull(calls.getActiveCall());
        assertTrue(!sent().contains("*H" + hex(callId)));
    }

    /** The session state of a login: connected, sending on the test's wire. */
    private void loggedIn(ConnectionManager connection) throws Exception {
        // The private state field is set directly, so the test has a connected session without a
        // login.
        Field state = ConnectionManager.class.getDeclaredField("state");
        state.setAccessible(true);
        state.set(connection, ConnectionState.CONNECTED);
        // The private attach method points the sender at the test's stream and cipher, so sent can
        // read back every frame.
        Method attach = MessageSender.class.getDeclaredMethod("attach", java.io.OutputStream.class, SessionCipher.class);
        attach.setAccessible(true);
        attach.invoke(connection.getMessageSender(), wire, cipher);
        // A static field, which is why set is given a null target; it is set to the loopback
        // address.
        Field localAddress = ConnectionManager.class.getDeclaredField("localAddress");
        localAddress.setAccessible(true);
        localAddress.set(null, InetAddress.getByName("127.0.0.1"));
    }

    private static void receive(ConnectionManager connection, byte[] frame) throws Exception {
        MessageDispatcher dispatcher = connection.getMessageDispatcher();
        // Parses one frame from the bytes and dispatches it to the connection's registered
        // observers.
        Message2 message = dispatcher.readMessage(new DataInputStream(new ByteArrayInputStream(frame)));
        dispatcher.dispatch(message);
    }

    /** Waits until the call thread has run everything posted so far. */
    private static void settle(CallManager calls) throws InterruptedException {
        // The latch runnable is queued behind all earlier posts, and a Handler runs posts in
        // order, so the countdown shows that earlier work has run; the wait fails after 10
        // seconds.
        final CountDownLatch done = new CountDownLatch(1);
        calls.getCallHandler().post(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** The sent frames, decrypted, each as its two opcode characters and the hex of its call id. */
    private List<String> sent() throws Exception {
        List<String> frames = new ArrayList<String>();
        for (byte[] plain : plainFrames()) {
            StringBuilder frame = new StringBuilder().append((char) plain[0]).append((char) plain[1]);
            // Only '*' frames of at least 9 bytes (a 5-byte header plus a 4-byte id) carry a call
            // id; any other frame keeps just its two characters.
            if (plain[0] == '*' && plain.length >= 9) {
                frame.append(hex(Message2.parseInt(plain, callIdOffset(plain), 4)));
            }
            frames.add(frame.toString());
        }
        return frames;
    }

    /**
     * Each record on the wire is a 4-byte header whose last two bytes are the little-endian length
     * of the sealed body, followed by that body. For example, header bytes x, y, 0x20, 0x01 give a
     * length of 0x120, which is 288. The loop stops when fewer than four bytes remain.
     */
    private List<byte[]> plainFrames() throws Exception {
        List<byte[]> frames = new ArrayList<byte[]>();
        byte[] bytes = wire.toByteArray();
        for (int i = 0; i + 4 <= bytes.length;) {
            int length = (bytes[i + 2] & 0xFF) | (bytes[i + 3] & 0xFF) << 8;
            byte[] sealed = new byte[length];
            System.arraycopy(bytes, i + 4, sealed, 0, length);
            frames.add(cipher.decrypt(sealed));
            i += 4 + length;
        }
        return frames;
    }

    /** After the 5-byte header; the answer has its codec first, the dial its address, codecs and destinations. */
    private static int callIdOffset(byte[] plain) {
        if (plain[1] == 'A') {
            return 9;
        }
        if (plain[1] == 'D') {
            int index = 11;
            int codecs = plain[index++];
            index += 4 * codecs;
            int destinations = Message2.parseInt(plain, index, 2);
            index += 2;
            for (int i = 0; i < destinations; i++) {
                index += 2 + Message2.parseInt(plain, index, 2);
            }
            return index + 1;
        }
        return 5;
    }

    private static String hex(int value) {
        return Integer.toHexString(value);
    }

    /** The server's ringing: 'C', state 21, LE16 length, then codecs, caller, address, call. */
    private static byte[] nearEndGroup() {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(2);
        le(payload, AudioMode.MODE_SPEEX_8.getValue(), 4);
        le(payload, AudioMode.MODE_GSM_6_10.getValue(), 4);
        le(payload, 4, 2);
        payload.write(TServiceId.EOFServiceId.getCode());
        // Writes nine bytes: the name "bob", four address octets, then two more bytes.
        payload.write(new byte[] { 'b', 'o', 'b', 127, 0, 0, 1, 0x4E, 0x21 }, 0, 9);
        le(payload, 0, 4);
        le(payload, CALL_ID, 4);
        payload.write(CallType.AUDIO.getValue());
        payload.write(0);
        payload.write(0);
        le(payload, 0, 2);
        return callState(21, payload.toByteArray());
    }

    /** The server's conversation: codec, capabilities, call id, remote call id. */
    private static byte[] conversationGroup(int callId) {
        // The codec written here is what getCodecMode must return, and callId must match the call
        // being moved to IN_PROGRESS.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        le(payload, AudioMode.MODE_SPEEX_8.getValue(), 4);
        le(payload, 0, 4);
        le(payload, callId, 4);
        le(payload, 9, 4);
        return callState(22, payload.toByteArray());
    }

    /** The server's end of a call: call id, reason, reduced reason. */
    private static byte[] disconnected(int callId, CallDisconnectReason reason) {
        // Reasons are written with the enums' own values: NoError as 4 bytes and the reduced
        // reason as 2.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        le(payload, callId, 4);
        le(payload, DestinationError.NoError.getValue(), 4);
        le(payload, reason.getValue(), 2);
        return callState(15, payload.toByteArray());
    }

    /**
     * For example, the 16-byte conversation payload gives the header 'C', 22, 16, 0. A payload
     * longer than 65535 bytes would have its length cut to 16 bits.
     */
    private static byte[] callState(int code, byte[] payload) {
        byte[] frame = new byte[4 + payload.length];
        frame[0] = 'C';
        frame[1] = (byte) code;
        frame[2] = (byte) (payload.length & 0xFF);
        frame[3] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, frame, 4, payload.length);
        return frame;
    }

    /**
     * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so shifting by 8*i writes byte
     * i; CALL_ID comes out as 04 03 02 01.
     */
    private static void le(ByteArrayOutputStream out, int value, int size) {
        for (int i = 0; i < size; i++) {
            out.write(value >> (8 * i));
        }
    }
}
