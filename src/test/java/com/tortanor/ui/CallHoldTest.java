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
import com.teltelin.call.CallDirection2;
import com.teltelin.comm.message2.AnswerMessage;
import com.teltelin.comm.message2.CallHoldMessage;
import com.teltelin.comm.message2.CallResumeMessage;
import com.teltelin.comm.message2.NearEndGroupMessage;
import com.teltelin.contacts.ContactActions;
import com.tortanor.CallPeer;
import com.tortanor.CallRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bob holds and resumes the call alice placed: her call screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class CallHoldTest {

    @Test
    public void theOtherSidesHoldAndResumeShowOnTheCallScreen() throws Exception {
        CallRun run = new CallRun().start();
        try {
            CallPeer bob = run.peer("bob");
            ContactActions.callContact(ContactFactory.createContact(new UserId("bob", TServiceId.EOFServiceId)), run.device.getCurrent(), false);
            assertTrue(run.device.until(10000, () -> bob.last(NearEndGroupMessage.class) != null));
            long callId = bob.last(NearEndGroupMessage.class).getCallId();
            bob.send(new AnswerMessage(AudioMode.MODE_SPEEX_8, callId));
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof AudioCallScreenActivity
                    && TeltelinApplication.getInstance().getCallLogManager().getActiveCall().getState() == CallDirection2.IN_PROGRESS));
            String onHold = RuntimeEnvironment.getApplication().getString(Strings.call_on_hold);
            TextView info = run.device.getCurrent().findViewById(ViewIds.active_call_info_title);
            bob.send(new CallHoldMessage(callId));
            assertTrue(run.device.until(5000, () -> info.getText().toString().contains(onHold)));
            bob.send(new CallResumeMessage(callId));
            assertTrue(run.device.until(5000, () -> !info.getText().toString().contains(onHold)));
        } finally {
            run.stop();
        }
    }
}
