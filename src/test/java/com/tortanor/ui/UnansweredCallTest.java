package com.tortanor.ui;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.teltelin.ContactFactory;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.comm.message2.DisconnectedMessage;
import com.teltelin.comm.message2.NearEndGroupMessage;
import com.teltelin.contacts.ContactActions;
import com.tortanor.CallPeer;
import com.tortanor.CallRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Alice calls bob, who lets it ring: the server ends the call, and her screen says unanswered. */
@RunWith(RobolectricTestRunner.class)
public class UnansweredCallTest {

    @Test
    public void theServerEndsAnUnansweredCallAndTheCallerSeesWhy() throws Exception {
        CallRun run = new CallRun();
        run.appServer.setRingTimeout(1500);
        run.start();
        try {
            CallPeer bob = run.peer("bob");
            ContactActions.callContact(ContactFactory.createContact(new UserId("bob", TServiceId.EOFServiceId)), run.device.getCurrent(), false);
            assertTrue(run.device.until(10000, () -> bob.last(NearEndGroupMessage.class) != null));
            String reason = RuntimeEnvironment.getApplication().getString(Strings.call_ended_unanswered);
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof AudioCallScreenActivity
                    && reason.equals(((TextView) run.device.getCurrent().findViewById(com.teltelin.ViewIds.active_call_info_title)).getText().toString())));
            assertTrue(run.device.until(2000, () -> bob.last(DisconnectedMessage.class) != null));
            run.callLog(1);
        } finally {
            run.stop();
        }
    }
}
