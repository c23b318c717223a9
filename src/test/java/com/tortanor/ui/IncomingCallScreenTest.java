/*
 * Feeds hand-built server frames straight into the connection's message dispatcher to check how
 * the call screen reacts to an incoming call, with no server involved. Reflection forces the
 * connection to CONNECTED and attaches the message sender to an in-memory stream, so the answer
 * the app sends has somewhere to go. After each frame or key press, settle waits for the call
 * thread to drain, because the call manager handles messages there. The main looper is idled so
 * screen updates posted to the UI run before the assertions. Frames follow the layout built by
 * callState: 'C', a state code, a little-endian 16-bit payload length, then the payload.
 */
package com.tortanor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.teltelin.AppState;
import com.teltelin.AudioMode;
import com.teltelin.CallManager;
import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;
import com.teltelin.call.CallType;
import com.teltelin.comm.ConnectionManager;
import com.teltelin.comm.ConnectionState;
import com.teltelin.comm.MessageSender;
import com.teltelin.comm.message.MessageDispatcher;
import com.teltelin.comm.security.SessionCipher;
import com.teltelin.ui.CallScreenState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * An incoming call from the server opens the call screen on its incoming layout; the call key
 * answers through the call manager and the screen turns to the active call once the server starts
 * the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallScreenTest {
    /**
     * The same id is written into both frames, so the conversation frame refers to the call that
     * the ringing frame created.
     */
    private static final int CALL_ID = 0x01020304;

    @Test
    public void incomingCallShowsIncomingScreenAndAnsweringShowsCallScreen() throws Exception {
        TeltelinApplication app = TeltelinApplication.getInstance();
        app.startApplication();
        ConnectionManager connection = app.getConnectionManager();
        // The connection's state field is private, so it is set by reflection rather than by
        // connecting.
        Field state = ConnectionManager.class.getDeclaredField("state");
        state.setAccessible(true);
        state.set(connection, ConnectionState.CONNECTED);
        Method attach = MessageSender.class.getDeclaredMethod("attach", java.io.OutputStream.class, SessionCipher.class);
        attach.setAccessible(true);
        // The sender writes into a ByteArrayOutputStream the test never reads, so outgoing
        // messages such as the answer succeed without a socket.
        attach.invoke(connection.getMessageSender(), new ByteArrayOutputStream(), new SessionCipher(new byte[32]));
        app.setStateDirect(AppState.SESSION_CREATED);
        CallManager calls = app.getCallLogManager();

        receive(connection, nearEndGroup());
        settle(calls);
        // Robolectric only records the started intent; the activity is then built from that same
        // intent, so it sees the extras the call manager put on it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AudioCallScreenActivity.class.getName(), started.getComponent().getClassName());
        AudioCallScreenActivity screen = Robolectric.buildActivity(AudioCallScreenActivity.class, started).setup().get();
        // A freshly rung call must open on the incoming layout, not the active one.
        assertEquals(CallScreenActivity.CURRENT_LAYOUT_INCOMING, screen.mCurrentLayout);

        // The call key on the incoming layout answers the call through the call manager; settle
        // lets the call thread act on it before the server's conversation frame arrives.
        screen.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
        settle(calls);
        receive(connection, conversationGroup());
        settle(calls);
        // The call thread posts screen changes to the main looper; without idling it, the state
        // and layout below would still be the incoming ones.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CallScreenState.IN_PROGRESS, screen.mUiCallState);
        assertEquals(CallScreenActivity.CURRENT_LAYOUT_ACTIVE, screen.mCurrentLayout);
        // "bob" is the caller name written as three bytes in nearEndGroup.
        assertEquals("bob", screen.mActiveCallTitle.getText().toString());
    }

    private static void receive(ConnectionManager connection, byte[] frame) throws Exception {
        MessageDispatcher dispatcher = connection.getMessageDispatcher();
        // readMessage parses one frame from the byte stream, and dispatch hands the parsed message
        // to its handler, the same path a frame read from the server would take.
        dispatcher.dispatch(dispatcher.readMessage(new DataInputStream(new ByteArrayInputStream(frame))));
    }

    /** Waits until the call thread has run everything posted so far. */
    private static void settle(CallManager calls) {
        // postAndWait returns only after this empty task has run on the call thread, so every task
        // queued ahead of it has been handled by then.
        calls.getCallHandler().postAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /** The server's ringing from bob: 'C', state 21, LE16 length, codecs, caller, address, call. */
    private static byte[] nearEndGroup() {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(1);
        le(payload, AudioMode.MODE_SPEEX_8.getValue(), 4);
        le(payload, 4, 2);
        payload.write(TServiceId.EOFServiceId.getCode());
        payload.write('b');
        payload.write('o');
        payload.write('b');
        payload.write(new byte[] { 127, 0, 0, 1, 0x4E, 0x21 }, 0, 6);
        le(payload, 0, 4);
        le(payload, CALL_ID, 4);
        payload.write(CallType.AUDIO.getValue());
        payload.write(0);
        payload.write(0);
        le(payload, 0, 2);
        // 21 is the state code this frame is sent under; conversationGroup uses 22.
        return callState(21, payload.toByteArray());
    }

    /** The server's conversation: codec, capabilities, call id, remote call id. */
    private static byte[] conversationGroup() {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        le(payload, AudioMode.MODE_SPEEX_8.getValue(), 4);
        le(payload, 0, 4);
        le(payload, CALL_ID, 4);
        le(payload, 9, 4);
        // The payload is four 4-byte fields, so its length prefix is 16, written as the bytes
        // 0x10, 0x00.
        return callState(22, payload.toByteArray());
    }

    private static byte[] callState(int code, byte[] payload) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write('C');
        frame.write(code);
        // The length goes in two bytes, low byte first, so a payload longer than 65535 bytes would
        // have its length cut short.
        le(frame, payload.length, 2);
        frame.write(payload, 0, payload.length);
        return frame.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int size) {
        for (int i = 0; i < size; i++) {
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so shifting by 8 per
            // step emits the value low byte first: le(out, 0x01020304, 4) writes 04 03 02 01.
            out.write(value >> (8 * i));
        }
    }
}
