/*
 * Checks that a hold and then a resume sent by the answering peer "bob" show on, and then leave,
 * the active call's info title, as the presence of the call-on-hold string. The run is started
 * first and stopped in finally, so a failed assertion still ends it.
 */
package com.tortanor.ui;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.comm.message2.CallHoldMessage;
import com.teltelin.comm.message2.CallResumeMessage;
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
            long callId = run.answered("bob", bob);
            String onHold = RuntimeEnvironment.getApplication().getString(Strings.call_on_hold);
            // The title view is looked up once, before the hold is sent, so both checks below read
            // this same view on the screen current after the answer.
            TextView info = run.device.getCurrent().findViewById(ViewIds.active_call_info_title);
            bob.send(new CallHoldMessage(callId));
            assertTrue(run.device.until(5000, () -> info.getText().toString().contains(onHold)));
            bob.send(new CallResumeMessage(callId));
            // The resume is judged only by the on-hold string going away; what the title shows
            // instead is not checked.
            assertTrue(run.device.until(5000, () -> !info.getText().toString().contains(onHold)));
        } finally {
            run.stop();
        }
    }
}
