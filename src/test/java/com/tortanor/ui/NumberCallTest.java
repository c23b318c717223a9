/*
 * Dials numbers from a freshly built dialer activity inside a call run where the device user is
 * alice. A number belonging to bob makes his peer receive the ringing message; bob answers with
 * that message's call id, and a keypad key must arrive at the server as a DTMF tone for bob. A
 * number of no user must end with the no-credit dialog over the call screen on every try, and its
 * OK must finish that screen.
 */
package com.tortanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltelin.AudioMode;
import com.teltelin.Strings;
import com.teltelin.TeltelinApplication;
import com.teltelin.ViewIds;
import com.teltelin.call.CallDirection2;
import com.teltelin.comm.message2.AnswerMessage;
import com.teltelin.comm.message2.NearEndGroupMessage;
import com.tortanor.CallPeer;
import com.tortanor.CallRun;
import com.tortanor.StartRun;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Alice dials bob's phone number on the dialer: bob rings, answers, and gets her keypad's keys. A number of
 * no user is a call-out, which her unpaid account has no credit for.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberCallTest {

    @Test
    public void aNumberOfAUserRingsThatUserAndCarriesTheKeys() throws Exception {
        CallRun run = new CallRun().start();
        try {
            CallPeer bob = run.peer("bob");
            Activity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
            ((EditText) dialer.findViewById(ViewIds.numberInput)).setText("5550100002");
            dialer.findViewById(ViewIds.call).performClick();
            // Polls bob's peer for the ringing message the server forwards when alice's dial
            // reaches him.
            assertTrue(run.device.until(10000, () -> bob.last(NearEndGroupMessage.class) != null));
            assertEquals("alice", bob.last(NearEndGroupMessage.class).getUserId());
            // The answer reuses the call id from the ringing message; a different id would not
            // match the call alice placed.
            bob.send(new AnswerMessage(AudioMode.MODE_SPEEX_8, bob.last(NearEndGroupMessage.class).getCallId()));
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof AudioCallScreenActivity
                    && TeltelinApplication.getInstance().getCallLogManager().getActiveCall().getState() == CallDirection2.IN_PROGRESS));
            run.device.getCurrent().findViewById(ViewIds.keyFive).performClick();
            // The app server records the tones per user, so "5" is exactly the keyFive press and
            // nothing else was sent.
            assertTrue(run.device.until(5000, () -> run.appServer.dtmfReceived("bob").equals("5")));
        } finally {
            run.stop();
        }
    }

    @Test
    public void aNumberOfNoUserIsACallOutEndedForNoCreditEachTry() throws Exception {
        CallRun run = new CallRun().start();
        try {
            String reason = RuntimeEnvironment.getApplication().getString(Strings.call_ended_no_credit);
            // A second try checks that ending the first call for no credit leaves the app able to
            // place and end the next one the same way.
            for (int i = 1; i <= 2; i++) {
                Activity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
                ((EditText) dialer.findViewById(ViewIds.numberInput)).setText("5550199999");
                dialer.findViewById(ViewIds.call).performClick();
                // The dialog's texts are compared against the localized no-credit string, so the
                // check follows the app's resources rather than a fixed wording.
                assertTrue("try " + i, run.device.until(10000, () -> run.device.getDialog() != null && run.device.getDialog().isShowing()
                        && StartRun.texts(run.device.getDialog().getWindow().getDecorView()).contains(reason)));
                // The dialog sits over the call screen, which stays the current activity until OK
                // is pressed.
                assertTrue(run.device.getCurrent() instanceof AudioCallScreenActivity);
                run.device.getDialog().findViewById(android.R.id.button3).performClick(); // its OK closes the call screen
                // isFinishing turns true once the OK press closes the call screen; the next try
                // then builds a new dialer.
                assertTrue(run.device.until(5000, () -> run.device.getCurrent().isFinishing()));
            }
        } finally {
            run.stop();
        }
    }
}
