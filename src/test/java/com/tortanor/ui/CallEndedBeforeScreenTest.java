/*
 * Covers three cases where a call ends before or without its screen. A call screen built with no
 * active call must finish at once. When bob is already in a call with carol, alice's call ends
 * busy. Her screen must stay up with the busy text, and its Redial button must ring bob again once
 * carol hangs up. When alice calls carol, who has no peer here, an offline popup must show above a
 * call screen that stays open.
 */
package com.tortanor.ui;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.teltelin.AudioMode;
import com.teltelin.ContactFactory;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.ViewIds;
import com.teltelin.call.CallType;
import com.teltelin.call.Destination;
import com.teltelin.call.DestinationError;
import com.teltelin.comm.message2.AnswerMessage;
import com.teltelin.comm.message2.DialMessage;
import com.teltelin.comm.message2.DisconnectedMessage;
import com.teltelin.comm.message2.HangupMessage;
import com.teltelin.comm.message2.NearEndGroupMessage;
import com.teltelin.contacts.ContactActions;
import com.tortanor.CallPeer;
import com.tortanor.CallRun;
import com.tortanor.StartRun;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A call that the server ends at once, before its screen exists, still shows why on that screen
 * (busy: the busy panel with Redial; offline: its popup); a call screen with no call at all closes.
 */
@RunWith(RobolectricTestRunner.class)
public class CallEndedBeforeScreenTest {

    @Test
    public void aCallScreenWithNoCallCloses() throws Exception {
        CallRun run = new CallRun().start();
        try {
            // This precondition is what makes the screen built next have nothing to show.
            assertTrue(TeltelinApplication.getInstance().getCallLogManager().getActiveCall() == null);
            // Built directly rather than through the app, the screen already finishes during
            // setup.
            assertTrue(Robolectric.buildActivity(AudioCallScreenActivity.class).setup().get().isFinishing());
        } finally {
            run.stop();
        }
    }

    @Test
    public void aBusyUserShowsTheBusyPanelWhoseRedialRingsHimOnceFree() throws Exception {
        CallRun run = new CallRun().start();
        try {
            CallPeer bob = run.peer("bob");
            CallPeer carol = run.peer("carol");
            // Carol dials bob with call id 88, so that bob is in a call before alice tries him.
            carol.send(new DialMessage(new ArrayList<Destination>(Arrays.asList(new Destination(new UserId("bob")))), InetAddress.getLoopbackAddress(),
                    5000, new ArrayList<AudioMode>(Arrays.asList(AudioMode.MODE_SPEEX_8)), CallType.AUDIO, 88));
            assertTrue(run.device.until(5000, () -> bob.last(NearEndGroupMessage.class) != null));
            // Bob answers carol's call, which makes him busy when alice's call reaches the server.
            bob.send(new AnswerMessage(AudioMode.MODE_SPEEX_8, bob.last(NearEndGroupMessage.class).getCallId()));
            ContactActions.callContact(ContactFactory.createContact(new UserId("bob", TServiceId.EOFServiceId)), run.device.getCurrent(), false);
            String busy = RuntimeEnvironment.getApplication().getString(Strings.call_ended_user_busy);
            // The screen must not be finishing: the busy panel keeps it up, and Redial lives on
            // it.
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof AudioCallScreenActivity && !run.device.getCurrent().isFinishing()
                    && busy.equals(((TextView) run.device.getCurrent().findViewById(ViewIds.active_call_info_title)).getText().toString())));
            System.out.println("busy: " + StartRun.texts(run.device.getCurrent().getWindow().getDecorView()));
            // Hangs up call 88 by the id carol chose when dialling, which frees bob.
            carol.send(new HangupMessage(88, DestinationError.NoError));
            // Waits for bob to see his call with carol end before redialling, so the redial does
            // not meet a busy line again.
            assertTrue(run.device.until(5000, () -> bob.last(DisconnectedMessage.class) != null));
            run.device.getCurrent().findViewById(ViewIds.redialButton).performClick();
            // bob's last ring is not null here, since carol's call set it, so the test checks that
            // the newest ring comes from alice.
            assertTrue(run.device.until(10000, () -> "alice".equals(bob.last(NearEndGroupMessage.class).getUserId())));
        } finally {
            run.stop();
        }
    }

    @Test
    public void anOfflineUserShowsItsPopup() throws Exception {
        CallRun run = new CallRun().start();
        try {
            // No peer is started for carol in this test; that is the offline case the expected
            // text names.
            ContactActions.callContact(ContactFactory.createContact(new UserId("carol", TServiceId.EOFServiceId)), run.device.getCurrent(), false);
            String offline = RuntimeEnvironment.getApplication().getString(Strings.call_ended_user_offline);
            // The dialog is the latest one shown; its visible texts must include the offline
            // message.
            assertTrue(run.device.until(10000, () -> run.device.getDialog() != null && run.device.getDialog().isShowing()
                    && StartRun.texts(run.device.getDialog().getWindow().getDecorView()).contains(offline)));
            // The popup sits over a call screen that stays open, not over the screen the call was
            // started from.
            assertTrue(run.device.getCurrent() instanceof AudioCallScreenActivity && !run.device.getCurrent().isFinishing());
        } finally {
            run.stop();
        }
    }
}
