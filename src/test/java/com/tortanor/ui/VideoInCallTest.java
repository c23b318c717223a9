package com.tortanor.ui;

import static org.junit.Assert.assertTrue;

import com.teltelin.ViewIds;
import com.teltelin.comm.message2.DisconnectedMessage;
import com.teltelin.comm.message2.VideoStartMessage;
import com.teltelin.comm.message2.VideoStopMessage;
import com.teltelin.video.VideoConfiguration;
import com.tortanor.CallPeer;
import com.tortanor.CallRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * In a call between alice and bob, bob's video start and stop switch alice's screen to video and
 * back; alice's video button tells bob that her video starts, and she ends the call from the video
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoInCallTest {

    @Test
    public void videoStartAndStopReachTheOtherSideWhichSwitchesScreens() throws Exception {
        CallRun run = new CallRun().start();
        try {
            CallPeer bob = run.peer("bob");
            long bobsCall = run.answered("bob", bob);
            // the screen shows the call in progress (its timer runs), and so hears of the other side's video
            assertTrue(run.device.until(10000, () -> ((AudioCallScreenActivity) run.device.getCurrent()).callTime != null));

            bob.send(new VideoStartMessage(bobsCall, 0, VideoConfiguration.getPresets().get(0), new byte[0]));
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof VideoCallScreenActivity));
            bob.send(new VideoStopMessage(bobsCall, 0));
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof AudioCallScreenActivity));

            run.device.getCurrent().findViewById(ViewIds.video_mode_button).performClick();
            assertTrue(run.device.until(10000, () -> bob.last(VideoStartMessage.class) != null && run.device.getCurrent() instanceof VideoCallScreenActivity));
            // ending the call from the video screen closes the call's screens
            run.device.getCurrent().findViewById(ViewIds.end_call_button).performClick();
            assertTrue(run.device.until(10000, () -> bob.last(DisconnectedMessage.class) != null && run.device.getCurrent().isFinishing()));
        } finally {
            run.stop();
        }
    }
}
