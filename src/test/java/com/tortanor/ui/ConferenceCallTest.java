package com.tortanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltelin.AudioMode;
import com.teltelin.UserId;
import com.teltelin.ViewIds;
import com.teltelin.call.CallType;
import com.teltelin.call.Destination;
import com.teltelin.comm.message2.AnswerMessage;
import com.teltelin.comm.message2.ConversationGroupMessage;
import com.teltelin.comm.message2.DialMessage;
import com.teltelin.comm.message2.InviteMessage;
import com.teltelin.comm.message2.NearEndGroupMessage;
import com.teltelin.comm.message2.ParticipantsMessage;
import com.tortanor.CallPeer;
import com.tortanor.CallRun;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alice adds carol to her video call with bob: carol rings on the conference screen and joins the group video call. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceCallTest {

    @Test
    public void anInvitationIntoAVideoCallRingsAsAConferenceAndJoins() throws Exception {
        CallRun run = new CallRun().start("carol");
        try {
            CallPeer alice = run.peer("alice");
            CallPeer bob = run.peer("bob");
            alice.send(new DialMessage(new ArrayList<Destination>(Arrays.asList(new Destination(new UserId("bob")))), InetAddress.getLoopbackAddress(),
                    5000, new ArrayList<AudioMode>(Arrays.asList(AudioMode.MODE_SPEEX_8)), CallType.VIDEO, 79));
            assertTrue(run.device.until(5000, () -> bob.last(NearEndGroupMessage.class) != null));
            bob.send(new AnswerMessage(AudioMode.MODE_SPEEX_8, bob.last(NearEndGroupMessage.class).getCallId()));
            assertTrue(run.device.until(5000, () -> alice.last(ConversationGroupMessage.class) != null));
            alice.send(new InviteMessage(79, new ArrayList<Destination>(Arrays.asList(new Destination(new UserId("carol"))))));
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof IncomingConferenceCallActivity));
            PushCallTest.slide(run.device.getCurrent().findViewById(ViewIds.incoming_call_slider), true);
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof GroupVideoCallScreenActivity
                    && bob.last(ParticipantsMessage.class) != null));
            assertEquals(3, bob.last(ParticipantsMessage.class).getParticipants().size());
        } finally {
            run.stop();
        }
    }
}
