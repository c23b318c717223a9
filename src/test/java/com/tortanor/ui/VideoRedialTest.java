package com.tortanor.ui;

import static org.junit.Assert.assertTrue;

import com.teltelin.AudioMode;
import com.teltelin.ContactFactory;
import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.ViewIds;
import com.teltelin.call.CallDirection2;
import com.teltelin.call.CallType;
import com.teltelin.call.DestinationError;
import com.teltelin.comm.message2.AnswerMessage;
import com.teltelin.comm.message2.HangupMessage;
import com.teltelin.comm.message2.NearEndGroupMessage;
import com.teltelin.comm.message2.VideoStartMessage;
import com.teltelin.contacts.ContactActions;
import com.teltelin.video.VideoConfiguration;
import com.tortanor.CallPeer;
import com.tortanor.CallRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bob ends a video call: alice's video screen offers a redial, which places a video call to bob. */
@RunWith(RobolectricTestRunner.class)
public class VideoRedialTest {

    @Test
    public void theVideoScreensRedialPlacesAVideoCall() throws Exception {
        CallRun run = new CallRun().start();
        try {
            CallPeer bob = run.peer("bob");
            ContactActions.callContact(ContactFactory.createContact(new UserId("bob", TServiceId.EOFServiceId)), run.device.getCurrent(), false);
            assertTrue(run.device.until(10000, () -> bob.last(NearEndGroupMessage.class) != null));
            NearEndGroupMessage first = bob.last(NearEndGroupMessage.class);
            bob.send(new AnswerMessage(AudioMode.MODE_SPEEX_8, first.getCallId()));
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof AudioCallScreenActivity
                    && TeltelinApplication.getInstance().getCallLogManager().getActiveCall().getState() == CallDirection2.IN_PROGRESS));
            bob.send(new VideoStartMessage(first.getCallId(), 0, VideoConfiguration.getPresets().get(0), new byte[0]));
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof VideoCallScreenActivity));
            bob.send(new HangupMessage(first.getCallId(), DestinationError.NoError));
            assertTrue(run.device.until(10000, () -> TeltelinApplication.getInstance().getCallLogManager().getActiveCall() == null));
            run.device.getCurrent().findViewById(ViewIds.redial_button).performClick();
            assertTrue(run.device.until(10000, () -> bob.last(NearEndGroupMessage.class) != first
                    && bob.last(NearEndGroupMessage.class).getCallType() == CallType.VIDEO));
        } finally {
            run.stop();
        }
    }
}
