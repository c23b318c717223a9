package com.tortanor.ui;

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
import com.tortanor.CallPeer;
import com.tortanor.CallRun;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alice places a video call to bob: it rings on his incoming video screen, and his answer shows the video call. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    @Test
    public void aVideoCallRingsOnTheIncomingVideoScreenAndIsAnswered() throws Exception {
        CallRun run = new CallRun().start("bob");
        try {
            CallPeer alice = run.peer("alice");
            alice.send(new DialMessage(new ArrayList<Destination>(Arrays.asList(new Destination(new UserId("bob")))), InetAddress.getLoopbackAddress(),
                    5000, new ArrayList<AudioMode>(Arrays.asList(AudioMode.MODE_SPEEX_8)), CallType.VIDEO, 78));
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof IncomingVideoCallActivity));
            PushCallTest.slide(run.device.getCurrent().findViewById(ViewIds.incoming_call_slider), true);
            assertTrue(run.device.until(10000, () -> alice.last(ConversationGroupMessage.class) != null
                    && TeltelinApplication.getInstance().getCallLogManager().getActiveCall().getState() == CallDirection2.IN_PROGRESS
                    && run.device.getCurrent() instanceof VideoCallScreenActivity));
        } finally {
            run.stop();
        }
    }
}
