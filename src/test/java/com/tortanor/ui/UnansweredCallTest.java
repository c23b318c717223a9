/*
 * Runs full calls through CallRun, with a device app and a peer speaking the messaging protocol
 * against a server whose ring timeout is shortened to 1.5 seconds. When alice's device calls bob,
 * the server ends the unanswered call, and her screen shows the unanswered reason and then
 * finishes. A later dial from bob must raise no new toast. When bob's device is called, his
 * ringing screen finishes on its own.
 */
package com.tortanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.teltelin.AudioMode;
import com.teltelin.ContactFactory;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.call.CallType;
import com.teltelin.call.Destination;
import com.teltelin.comm.message2.DialMessage;
import com.teltelin.comm.message2.DisconnectedMessage;
import com.teltelin.comm.message2.NearEndGroupMessage;
import com.teltelin.contacts.ContactActions;
import com.tortanor.CallPeer;
import com.tortanor.CallRun;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A call that rings unanswered: the server ends it, the caller's screen says why, and each side's
 * screen closes (the caller's shows nothing of it during a later call).
 */
@RunWith(RobolectricTestRunner.class)
public class UnansweredCallTest {

    @Test
    public void theServerEndsAnUnansweredCallAndTheCallerSeesWhy() throws Exception {
        CallRun run = new CallRun();
        // The timeout is set before start, so the server uses it for this call.
        run.appServer.setRingTimeout(1500);
        run.start();
        try {
            CallPeer bob = run.peer("bob");
            ContactActions.callContact(ContactFactory.createContact(new UserId("bob", TServiceId.EOFServiceId)), run.device.getCurrent(), false);
            // Bob's peer receiving a NearEndGroupMessage shows the call reached him.
            assertTrue(run.device.until(10000, () -> bob.last(NearEndGroupMessage.class) != null));
            String reason = RuntimeEnvironment.getApplication().getString(Strings.call_ended_unanswered);
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof AudioCallScreenActivity
                    && reason.equals(((TextView) run.device.getCurrent().findViewById(com.teltelin.ViewIds.active_call_info_title)).getText().toString())));
            // The peer also receives a disconnect, after the caller's screen shows the reason.
            assertTrue(run.device.until(2000, () -> bob.last(DisconnectedMessage.class) != null));
            Activity screen = run.device.getCurrent();
            assertTrue(run.device.until(15000, screen::isFinishing));
            run.callLog(1);
            // bob calls her later: her phone rings with no word of the earlier call
            int toasts = ShadowToast.shownToastCount();
            bob.send(dial("alice"));
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() != screen));
            assertEquals(toasts, ShadowToast.shownToastCount());
        } finally {
            run.stop();
        }
    }

    @Test
    public void theCalleesScreenClosesWhenTheUnansweredCallEnds() throws Exception {
        CallRun run = new CallRun();
        run.appServer.setRingTimeout(1500);
        // The device logs in as bob here, and the alice peer dials him.
        run.start("bob");
        try {
            run.peer("alice").send(dial("bob"));
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof AudioCallScreenActivity));
            Activity screen = run.device.getCurrent();
            assertTrue(run.device.until(15000, screen::isFinishing));
        } finally {
            run.stop();
        }
    }

    static DialMessage dial(String user) {
        // Builds a dial to one user from the loopback address, offering only the Speex 8 audio
        // mode.
        return new DialMessage(new ArrayList<Destination>(Arrays.asList(new Destination(new UserId(user)))), InetAddress.getLoopbackAddress(),
                5000, new ArrayList<AudioMode>(Arrays.asList(AudioMode.MODE_SPEEX_8)), CallType.AUDIO, 77);
    }
}
