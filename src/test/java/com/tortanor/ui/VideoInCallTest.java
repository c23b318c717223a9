package com.tortanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.View;
import android.widget.TextView;

import com.teltelin.Strings;
import com.teltelin.TeltelinApplication;
import com.teltelin.ViewIds;
import com.teltelin.call.CallState2;
import com.teltelin.comm.message2.DisconnectedMessage;
import com.teltelin.comm.message2.VideoStartMessage;
import com.teltelin.comm.message2.VideoStopMessage;
import com.teltelin.util.MessageQueue;
import com.teltelin.video.VideoConfiguration;
import com.tortanor.CallPeer;
import com.tortanor.CallRun;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * In a call between alice and bob, bob's video start and stop switch alice's screen to video and
 * back; alice's video button tells bob that her video starts, her video screen's bottom buttons
 * mute her and stop her video (with bob's stopped, back to the audio screen), and she ends the
 * call from the video screen. Each switch starts its screen once.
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

            List<String> screens = run.device.getScreens();
            int before = screens.size();
            tap(run, ViewIds.video_mode_button);
            assertTrue(run.device.until(10000, () -> bob.last(VideoStartMessage.class) != null && run.device.getCurrent() instanceof VideoCallScreenActivity));
            VideoStartMessage started = bob.last(VideoStartMessage.class);
            tap(run, ViewIds.mute_button);
            assertTrue(TeltelinApplication.getInstance().getCallLogManager().getActiveCall().isMuteOn());
            tap(run, ViewIds.video_mode_button);
            assertTrue(run.device.until(10000, () -> bob.last(VideoStopMessage.class) != null && run.device.getCurrent() instanceof AudioCallScreenActivity));
            tap(run, ViewIds.video_mode_button);
            assertTrue(run.device.until(10000, () -> bob.last(VideoStartMessage.class) != started && run.device.getCurrent() instanceof VideoCallScreenActivity));
            // ending the call from the video screen closes it, with no audio screen on the way
            tap(run, ViewIds.end_call_button);
            assertTrue(run.device.until(10000, () -> bob.last(DisconnectedMessage.class) != null && run.device.getCurrent().isFinishing()));
            assertEquals(List.of("VideoCallScreenActivity", "AudioCallScreenActivity", "VideoCallScreenActivity"), screens.subList(before, screens.size()));
        } finally {
            run.stop();
        }
    }

    @Test
    public void bobsVideoReceivedLeavesTheCallOffHold() throws Exception {
        CallRun run = new CallRun().start();
        try {
            CallPeer bob = run.peer("bob");
            long bobsCall = run.answered("bob", bob);
            assertTrue(run.device.until(10000, () -> ((AudioCallScreenActivity) run.device.getCurrent()).callTime != null));
            bob.send(new VideoStartMessage(bobsCall, 0, VideoConfiguration.getPresets().get(0), new byte[0]));
            // his picture reaches the video view, which reports its size to the screen
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof VideoCallScreenActivity
                    && ((VideoCallScreenActivity) run.device.getCurrent()).mVideoFrameMatrix != null));
            bob.send(new VideoStopMessage(bobsCall, 0));
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof AudioCallScreenActivity));
            TextView info = run.device.getCurrent().findViewById(ViewIds.active_call_info_title);
            System.out.println("alice sees: " + info.getText());
            assertEquals(CallState2.ACTIVE, TeltelinApplication.getInstance().getCallLogManager().getActiveCall().getHoldState());
            assertTrue(!info.getText().toString().contains(run.device.getCurrent().getString(Strings.call_on_hold)));
        } finally {
            run.stop();
        }
    }

    @Test
    public void theCallsQueuedMessagesShowOneAfterTheOtherWhenTheVideoScreenResumes() throws Exception {
        CallRun run = new CallRun().start();
        try {
            CallPeer bob = run.peer("bob");
            long bobsCall = run.answered("bob", bob);
            assertTrue(run.device.until(10000, () -> ((AudioCallScreenActivity) run.device.getCurrent()).callTime != null));
            bob.send(new VideoStartMessage(bobsCall, 0, VideoConfiguration.getPresets().get(0), new byte[0]));
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof VideoCallScreenActivity));
            VideoCallScreenActivity screen = (VideoCallScreenActivity) run.device.getCurrent();
            MessageQueue<String> queue = TeltelinApplication.getInstance().getCallLogManager().getActiveCall().getMessageQueue();
            queue.add("Weak signal");
            queue.add("Back to normal");
            // alice leaves the screen and comes back to it
            Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
            instrumentation.callActivityOnPause(screen);
            instrumentation.callActivityOnResume(screen);
            TextView title = (TextView) screen.findViewById(ViewIds.video_call_title);
            assertTrue(run.device.until(500, () -> "Weak signal".equals(title.getText().toString())));
            assertTrue(run.device.until(5000, () -> "Back to normal".equals(title.getText().toString())));
            assertTrue(run.device.until(5000, queue::isEmpty));
        } finally {
            run.stop();
        }
    }

    /** A tap on the current screen's button, which takes taps only while enabled. */
    private static void tap(CallRun run, int id) {
        View button = run.device.getCurrent().findViewById(id);
        assertTrue(button.isEnabled());
        button.performClick();
    }
}
