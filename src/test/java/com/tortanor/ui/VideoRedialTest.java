package com.tortanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltelin.TeltelinApplication;
import com.teltelin.ViewIds;
import com.teltelin.call.CallType;
import com.teltelin.call.DestinationError;
import com.teltelin.comm.message2.HangupMessage;
import com.teltelin.comm.message2.NearEndGroupMessage;
import com.teltelin.comm.message2.VideoStartMessage;
import com.teltelin.video.VideoConfiguration;
import com.tortanor.CallPeer;
import com.tortanor.CallRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bob ends a video call: alice's video screen offers a redial, which places a video call to bob that it shows. */
@RunWith(RobolectricTestRunner.class)
public class VideoRedialTest {

    @Test
    public void theVideoScreensRedialPlacesAVideoCall() throws Exception {
        CallRun run = new CallRun().start();
        try {
            CallPeer bob = run.peer("bob");
            run.answered("bob", bob);
            NearEndGroupMessage first = bob.last(NearEndGroupMessage.class);
            // the screen shows the call in progress (its timer runs), and so hears of the other side's video
            assertTrue(run.device.until(10000, () -> ((AudioCallScreenActivity) run.device.getCurrent()).callTime != null));
            bob.send(new VideoStartMessage(first.getCallId(), 0, VideoConfiguration.getPresets().get(0), new byte[0]));
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof VideoCallScreenActivity));
            // Redial shows with the busy panel alone, not during the call
            assertFalse(run.device.getCurrent().findViewById(ViewIds.redial_button).isShown());
            bob.send(new HangupMessage(first.getCallId(), DestinationError.NoError));
            assertTrue(run.device.until(10000, () -> TeltelinApplication.getInstance().getCallLogManager().getActiveCall() == null));
            assertTrue(run.device.until(5000, () -> run.device.getCurrent().findViewById(ViewIds.redial_button).isShown()));
            int screens = run.device.getScreens().size();
            run.device.getCurrent().findViewById(ViewIds.redial_button).performClick();
            assertTrue(run.device.until(10000, () -> bob.last(NearEndGroupMessage.class) != first
                    && bob.last(NearEndGroupMessage.class).getCallType() == CallType.VIDEO));
            // the video screen shows the call it redialled: no other screen starts
            assertEquals(screens, run.device.getScreens().size());
        } finally {
            run.stop();
        }
    }
}
