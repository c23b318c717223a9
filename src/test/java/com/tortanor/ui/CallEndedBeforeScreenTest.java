package com.tortanor.ui;

import static org.junit.Assert.assertTrue;

import com.teltelin.TeltelinApplication;
import com.tortanor.CallRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A call screen whose call has ended before it resumes (a refused callee) closes. */
@RunWith(RobolectricTestRunner.class)
public class CallEndedBeforeScreenTest {

    @Test
    public void aCallEndedBeforeItsScreenResumesClosesTheScreen() throws Exception {
        CallRun run = new CallRun().start();
        try {
            assertTrue(TeltelinApplication.getInstance().getCallLogManager().getActiveCall() == null);
            assertTrue(Robolectric.buildActivity(AudioCallScreenActivity.class).setup().get().isFinishing());
        } finally {
            run.stop();
        }
    }
}
