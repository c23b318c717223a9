/*
 * Drives one incoming video call end to end on bob's device, with alice as a scripted peer that
 * dials, then starts her video. Each step waits on the device with a time limit, and the next step
 * relies on the screen or call state the previous wait reached. The last checks make sure her
 * video start is shown on the existing video screen rather than starting a second one.
 */
package com.tortanor.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltelin.AudioMode;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.ViewIds;
import com.teltelin.call.CallDirection2;
import com.teltelin.call.CallType;
import com.teltelin.call.Destination;
import com.teltelin.comm.message2.ConversationGroupMessage;
import com.teltelin.comm.message2.DialMessage;
import com.teltelin.comm.message2.VideoStartMessage;
import com.teltelin.video.VideoConfiguration;
import com.tortanor.CallPeer;
import com.tortanor.CallRun;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alice places a video call to bob: it rings on his incoming video screen, and his answer shows the video call, once. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    @Test
    public void aVideoCallRingsOnTheIncomingVideoScreenAndIsAnswered() throws Exception {
        CallRun run = new CallRun().start("bob");
        try {
            CallPeer alice = run.peer("alice");
            // The dial names bob as the only destination and asks for a video call type, so the
            // device must open its video incoming screen rather than the audio one.
            alice.send(new DialMessage(new ArrayList<Destination>(Arrays.asList(new Destination(new UserId("bob")))), InetAddress.getLoopbackAddress(),
                    5000, new ArrayList<AudioMode>(Arrays.asList(AudioMode.MODE_SPEEX_8)), CallType.VIDEO, 78));
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof IncomingVideoCallActivity));
            PushCallTest.slide(run.device.getCurrent().findViewById(ViewIds.incoming_call_slider), true);
            // All three must hold together: alice has the conversation message, the active call is
            // in progress, and the video call screen is current. Her later video start needs the
            // call id from that message.
            assertTrue(run.device.until(10000, () -> alice.last(ConversationGroupMessage.class) != null
                    && TeltelinApplication.getInstance().getCallLogManager().getActiveCall().getState() == CallDirection2.IN_PROGRESS
                    && run.device.getCurrent() instanceof VideoCallScreenActivity));
            // alice's video starts with the conversation, as her device sends it: bob's video screen shows it, none other starts
            alice.send(new VideoStartMessage(alice.last(ConversationGroupMessage.class).getCallId(), 0, VideoConfiguration.getPresets().get(0), new byte[0]));
            // The predicate can only become true if a second video screen starts, so waiting out
            // the full two seconds without it is the pass.
            assertFalse(run.device.until(2000, () -> Collections.frequency(run.device.getScreens(), "VideoCallScreenActivity") > 1));
            assertTrue(TeltelinApplication.getInstance().getCallLogManager().getActiveCall().getVideoFeature().isReceiving());
        } finally {
            // Stopping in finally ends the run even when an assertion throws, so a failed step
            // does not leave it running.
            run.stop();
        }
    }
}
