/*
 * Checks that a declined call tells the caller why it ended. Alice calls bob from her current
 * screen, and the test waits until bob has been rung and her call screen shows its info title. Bob
 * then hangs up that call with CallWasRejectedByUser. The test waits for the same title to read
 * the call_ended_user_busy string, so a rejection is shown with the busy text.
 */
package com.tortanor.ui;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.call.DestinationError;
import com.teltelin.comm.message2.HangupMessage;
import com.teltelin.comm.message2.NearEndGroupMessage;
import com.teltelin.contacts.ContactActions;
import com.teltelin.ContactFactory;
import com.tortanor.CallPeer;
import com.tortanor.CallRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Alice calls bob, who declines: her call screen tells her why the call ended. */
@RunWith(RobolectricTestRunner.class)
public class CallEndReasonTest {

    @Test
    public void aDeclinedCallShowsItsReasonOnTheCallersScreen() throws Exception {
        CallRun run = new CallRun().start();
        try {
            CallPeer bob = run.peer("bob");
            ContactActions.callContact(ContactFactory.createContact(new UserId("bob", TServiceId.EOFServiceId)), run.device.getCurrent(), false);
            // bob declines once alice's call screen shows the call (a person declines after it rings)
            assertTrue(run.device.until(10000, () -> bob.last(NearEndGroupMessage.class) != null && run.device.getCurrent() instanceof AudioCallScreenActivity
                    && run.device.getCurrent().findViewById(com.teltelin.ViewIds.active_call_info_title) != null));
            // Uses the call id from bob's ring, so the hangup ends the very call alice placed.
            bob.send(new HangupMessage(bob.last(NearEndGroupMessage.class).getCallId(), DestinationError.CallWasRejectedByUser));
            // Reads the expected text from the app's resources, so the test follows the string
            // resource and not a literal.
            String reason = RuntimeEnvironment.getApplication().getString(Strings.call_ended_user_busy);
            // Each check in this condition is repeated on every poll, since the current activity
            // can change; the && order keeps the cast and getText from running on a missing view.
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof AudioCallScreenActivity
                    && run.device.getCurrent().findViewById(com.teltelin.ViewIds.active_call_info_title) != null
                    && reason.equals(((TextView) run.device.getCurrent().findViewById(com.teltelin.ViewIds.active_call_info_title)).getText().toString())));
        } finally {
            run.stop();
        }
    }
}
