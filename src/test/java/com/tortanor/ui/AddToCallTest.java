/*
 * Tests group calls on the call screen, with bob and carol as peers the test drives. In the first
 * test, bob answers, and the add button opens a contact picker for a result. The test feeds
 * carol's id back into the screen, and the app rings her. Once she answers, the screen and both
 * peers must show all three people. In the second test, a participant update with no list must
 * leave the call screen up and empty. Each test stops its run in finally, so the run is stopped
 * even when an assertion fails.
 */
package com.tortanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltelin.AudioMode;
import com.teltelin.ViewIds;
import com.teltelin.comm.message2.AnswerMessage;
import com.teltelin.comm.message2.NearEndGroupMessage;
import com.teltelin.comm.message2.ParticipantsMessage;
import com.tortanor.CallPeer;
import com.tortanor.CallRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Alice, in a call with bob, adds carol: carol rings and joins, and all three see who is in it. */
@RunWith(RobolectricTestRunner.class)
public class AddToCallTest {

    @Test
    public void anAddedUserRingsJoinsAndEveryoneSeesTheParticipants() throws Exception {
        CallRun run = new CallRun().start();
        try {
            CallPeer bob = run.peer("bob");
            CallPeer carol = run.peer("carol");
            run.answered("bob", bob);
            Activity screen = run.device.getCurrent();
            screen.findViewById(ViewIds.add_to_call_button).performClick();
            // The picker is started for a result, so it is read from this activity's shadow, which
            // also lets the test deliver the answer below.
            ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(SelectContactActivity.class.getName(), picker.intent.getComponent().getClassName());
            // Hands the screen RESULT_OK with buddyUserId "carol", as if carol had been picked;
            // the steps that follow depend on the screen reading that extra.
            shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("buddyUserId", "carol"));

            assertTrue(run.device.until(10000, () -> carol.last(NearEndGroupMessage.class) != null));
            // The ring carol gets names alice, the one who added her, as its user.
            assertEquals("alice", carol.last(NearEndGroupMessage.class).getUserId());
            // Answers with the call id taken from carol's ring, so the answer belongs to the call
            // she was offered.
            carol.send(new AnswerMessage(AudioMode.MODE_SPEEX_8, carol.last(NearEndGroupMessage.class).getCallId()));
            TextView title = screen.findViewById(ViewIds.active_call_title);
            // The title lists bob plus a count of the others; it is polled because the update
            // arrives after the answer.
            assertTrue(run.device.until(10000, () -> "bob + 1".equals(title.getText().toString())));
            // Two rows against three participants below: the layout shows bob and carol but no row
            // for alice herself.
            assertEquals(2, ((LinearLayout) screen.findViewById(ViewIds.groupContactsLayout)).getChildCount());
            assertEquals(3, bob.last(ParticipantsMessage.class).getParticipants().size());
            assertEquals(3, carol.last(ParticipantsMessage.class).getParticipants().size());
        } finally {
            run.stop();
        }
    }

    @Test
    public void anUpdateWithoutAParticipantListLeavesTheCallScreenUp() throws Exception {
        CallRun run = new CallRun().start();
        try {
            CallPeer bob = run.peer("bob");
            run.answered("bob", bob);
            AudioCallScreenActivity screen = (AudioCallScreenActivity) run.device.getCurrent();
            // Calls the listener directly with null, the case this test is about.
            screen.mParticipantsListener.onParticipantsUpdated(null);
            // until returns the condition's last answer, so false means the screen never began
            // finishing within the second.
            assertFalse(run.device.until(1000, () -> screen.isFinishing()));
            assertEquals(0, ((LinearLayout) screen.findViewById(ViewIds.groupContactsLayout)).getChildCount());
        } finally {
            run.stop();
        }
    }
}
