/*
 * Two transfer scenarios run over CallRun, each stopped in finally. In the first, the device's
 * user taps transfer and the contact picker's result names carol. In the second, the device's user
 * is bob and the peer alice sends a CallTransferMessage. Both follow the call through the
 * NearEndGroupMessage and ConversationGroupMessage that each CallPeer records. The second also
 * checks the call screen's title, the call log manager's active call and the call log line after
 * hanging up.
 */
package com.tortanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.teltelin.AudioMode;
import com.teltelin.TeltelinApplication;
import com.teltelin.ViewIds;
import com.teltelin.call.CallDirection2;
import com.teltelin.comm.message.CallTransferMessage;
import com.teltelin.comm.message2.AnswerMessage;
import com.teltelin.comm.message2.ConversationGroupMessage;
import com.teltelin.comm.message2.NearEndGroupMessage;
import com.tortanor.CallPeer;
import com.tortanor.CallRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Alice, in a call with bob, transfers it to carol: her call ends, carol rings and talks with bob. */
@RunWith(RobolectricTestRunner.class)
public class CallTransferTest {

    @Test
    public void aTransferredCallMovesToTheTarget() throws Exception {
        CallRun run = new CallRun().start();
        try {
            CallPeer bob = run.peer("bob");
            CallPeer carol = run.peer("carol");
            long bobsCall = run.answered("bob", bob);
            Activity screen = run.device.getCurrent();
            screen.findViewById(ViewIds.transfer_button).performClick();
            // The picker is never run: the intent it was started with is answered with RESULT_OK
            // and carol's user id under "buddyUserId", as a choice in the picker would answer it.
            ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
            shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("buddyUserId", "carol"));

            // Both conditions are polled together for up to 15000: alice's call screen finishing,
            // and carol having been offered a call.
            assertTrue(run.device.until(15000, () -> screen.isFinishing() && carol.last(NearEndGroupMessage.class) != null));
            assertEquals("bob", carol.last(NearEndGroupMessage.class).getUserId());
            // Carol answers with the call id from the offer she got, so the answer refers to the
            // call the transfer opened and not to bob's.
            carol.send(new AnswerMessage(AudioMode.MODE_SPEEX_8, carol.last(NearEndGroupMessage.class).getCallId()));
            assertTrue(run.device.until(5000, () -> carol.last(ConversationGroupMessage.class) != null));
            // Bob's conversation message must keep his own call id while its remote call id equals
            // the id of the call carol was offered.
            assertTrue(run.device.until(5000, () -> bob.last(ConversationGroupMessage.class).getCallId() == bobsCall
                    && bob.last(ConversationGroupMessage.class).getRemoteCallId() == carol.last(NearEndGroupMessage.class).getCallId()));
        } finally {
            run.stop();
        }
    }

    /** Bob calls alice, who transfers him to carol: his call screen goes on, naming carol; his call log lists the call. */
    @Test
    public void theOtherSideSeesWhomItTalksWith() throws Exception {
        // Here the device logs in as bob, so alice is a peer, and her transfer message arrives
        // from outside the device.
        CallRun run = new CallRun().start("bob");
        try {
            CallPeer alice = run.peer("alice");
            CallPeer carol = run.peer("carol");
            long alicesCall = run.answered("alice", alice);
            Activity screen = run.device.getCurrent();
            alice.send(new CallTransferMessage(alicesCall, "carol"));
            assertTrue(run.device.until(10000, () -> carol.last(NearEndGroupMessage.class) != null));
            carol.send(new AnswerMessage(AudioMode.MODE_SPEEX_8, carol.last(NearEndGroupMessage.class).getCallId()));
            TextView title = screen.findViewById(ViewIds.active_call_title);
            // The call screen stays open and its title changes to carol once she has answered.
            assertTrue(run.device.until(10000, () -> "carol".equals(title.getText().toString())));
            assertTrue(!screen.isFinishing() && TeltelinApplication.getInstance().getCallLogManager().getActiveCall().getState() == CallDirection2.IN_PROGRESS);
            run.device.until(1500, () -> false); // a call of at least a second, as the call log shows it
            screen.findViewById(ViewIds.end_call_button).performClick();
            assertTrue(run.device.until(10000, () -> TeltelinApplication.getInstance().getCallLogManager().getActiveCall() == null));
            // The last call log line must end in a duration from 0:01 to 0:09. The 1500 ms wait
            // above makes at least one second, and the call must end in under ten.
            assertTrue(run.callLog(1).get(0).matches(".*0:0[1-9]"));
        } finally {
            run.stop();
        }
    }
}
