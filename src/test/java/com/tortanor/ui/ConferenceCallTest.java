/*
 * Drives two-party video calls between peers on a CallRun and checks, on run.device, that an
 * invitation into the call rings on the incoming conference screen and, once the slider is pushed,
 * reaches the group video screen. Each test dials from one peer, answers from the other with the
 * call id that peer received, then invites the device's user, quoting the dialing call's id. Every
 * step waits on run.device.until with a limit in milliseconds and asserts that the wait succeeded.
 * The second test also feeds video starts and reads the participant names drawn over the group
 * video, after laying out the window at a fixed size. Each run is stopped in a finally block, so a
 * failed assertion does not leave its peers running into the next test.
 */
package com.tortanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltelin.AudioMode;
import com.teltelin.UserId;
import com.teltelin.ViewIds;
import com.teltelin.call.CallType;
import com.teltelin.call.Destination;
import com.teltelin.call.DestinationError;
import com.teltelin.comm.message2.AnswerMessage;
import com.teltelin.comm.message2.ConversationGroupMessage;
import com.teltelin.comm.message2.DialMessage;
import com.teltelin.comm.message2.HangupMessage;
import com.teltelin.comm.message2.InviteMessage;
import com.teltelin.comm.message2.NearEndGroupMessage;
import com.teltelin.comm.message2.ParticipantsMessage;
import com.teltelin.comm.message2.VideoStartMessage;
import com.teltelin.video.VideoConfiguration;
import com.tortanor.CallPeer;
import com.tortanor.CallRun;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Alice adds carol to her video call with bob: carol rings on the conference screen and joins the group video call. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceCallTest {

    @Test
    public void anInvitationIntoAVideoCallRingsAsAConferenceAndJoins() throws Exception {
        // Started with "carol", the user alice invites below, so the conference ring is expected
        // on run.device.
        CallRun run = new CallRun().start("carol");
        try {
            CallPeer alice = run.peer("alice");
            CallPeer bob = run.peer("bob");
            // The value 79 passed here is passed again to the InviteMessage below, which ties the
            // invite to this dial.
            alice.send(new DialMessage(new ArrayList<Destination>(Arrays.asList(new Destination(new UserId("bob")))), InetAddress.getLoopbackAddress(),
                    5000, new ArrayList<AudioMode>(Arrays.asList(AudioMode.MODE_SPEEX_8)), CallType.VIDEO, 79));
            // The answer must echo the call id from bob's NearEndGroupMessage, so the test waits
            // for that message before calling getCallId on it.
            assertTrue(run.device.until(5000, () -> bob.last(NearEndGroupMessage.class) != null));
            bob.send(new AnswerMessage(AudioMode.MODE_SPEEX_8, bob.last(NearEndGroupMessage.class).getCallId()));
            // The invite is sent only after alice has a ConversationGroupMessage, which means the
            // two-party call is already up.
            assertTrue(run.device.until(5000, () -> alice.last(ConversationGroupMessage.class) != null));
            alice.send(new InviteMessage(79, new ArrayList<Destination>(Arrays.asList(new Destination(new UserId("carol"))))));
            // Ten seconds, twice the earlier waits, allow for the invite to reach the device and
            // for its screen to start.
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof IncomingConferenceCallActivity));
            // Pushing the incoming call slider answers the ring from the conference screen.
            PushCallTest.slide(run.device.getCurrent().findViewById(ViewIds.incoming_call_slider), true);
            // Both conditions must hold in the same poll, so the participant count below reads a
            // list that was sent after the device reached the group screen.
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof GroupVideoCallScreenActivity
                    && bob.last(ParticipantsMessage.class) != null));
            // Three participants: alice, bob and the invited device user.
            assertEquals(3, bob.last(ParticipantsMessage.class).getParticipants().size());
        } finally {
            // Stopped even when an assertion fails.
            run.stop();
        }
    }

    /**
     * Bob video-calls carol, who answers, and invites alice: on alice's phone bob's and carol's names
     * show over the group's video, and carol's goes when she hangs up.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMembersNamesShowOverTheGroupsVideo() throws Exception {
        // Started with no user, unlike the first test. The invite below goes to alice, whose
        // screens run.device must then show.
        CallRun run = new CallRun().start();
        try {
            CallPeer bob = run.peer("bob");
            CallPeer carol = run.peer("carol");
            // Bob dials with 80 and then uses 80 as his call id in his video start and his invite.
            bob.send(new DialMessage(new ArrayList<Destination>(Arrays.asList(new Destination(new UserId("carol")))), InetAddress.getLoopbackAddress(),
                    5000, new ArrayList<AudioMode>(Arrays.asList(AudioMode.MODE_SPEEX_8)), CallType.VIDEO, 80));
            assertTrue(run.device.until(5000, () -> carol.last(NearEndGroupMessage.class) != null));
            // Carol's call id comes from her own NearEndGroupMessage and may differ from bob's 80,
            // so her answer, video start and hangup all use it.
            long carols = carol.last(NearEndGroupMessage.class).getCallId();
            carol.send(new AnswerMessage(AudioMode.MODE_SPEEX_8, carols));
            assertTrue(run.device.until(5000, () -> bob.last(ConversationGroupMessage.class) != null));
            // their video starts with the conversation, as their devices send it
            bob.send(new VideoStartMessage(80, 0, VideoConfiguration.getPresets().get(0), new byte[0]));
            // Carol's start carries her own call id, so each leg of the call has its own video.
            carol.send(new VideoStartMessage(carols, 0, VideoConfiguration.getPresets().get(0), new byte[0]));
            // The invite waits until each peer has received a VideoStartMessage back, so there is
            // video for the overlay names to sit on.
            assertTrue(run.device.until(5000, () -> bob.last(VideoStartMessage.class) != null && carol.last(VideoStartMessage.class) != null));
            bob.send(new InviteMessage(80, new ArrayList<Destination>(Arrays.asList(new Destination(new UserId("alice"))))));
            assertTrue(run.device.until(10000, () -> run.device.getCurrent() instanceof IncomingConferenceCallActivity));
            PushCallTest.slide(run.device.getCurrent().findViewById(ViewIds.incoming_call_slider), true);
            // While another screen is current, names returns an empty list instead of throwing, so
            // this poll simply keeps failing until the group screen shows both tiles. The expected
            // order is the order of the frame's children.
            assertTrue(run.device.until(10000, () -> names(run.device.getCurrent()).equals(List.of("carol", "bob"))));
            // After an ordinary hangup from carol, only bob's overlay must remain.
            carol.send(new HangupMessage(carols, DestinationError.NoError));
            assertTrue(run.device.until(10000, () -> names(run.device.getCurrent()).equals(List.of("bob"))));
        } finally {
            // Stopped even when an assertion fails.
            run.stop();
        }
    }

    /** The names over the group screen's video laid out at 720x1280, each with its overlay inside the video frame. */
    private static List<String> names(Activity screen) {
        List<String> names = new ArrayList<String>();
        View window = screen.getWindow().getDecorView();
        // Measuring and laying out the decor view at exactly 720x1280 gives every view a real size
        // and position. At xhdpi that is the configured 360x640dp screen times 2. Without this
        // step the views could keep zero sizes, and inside would reject all of them.
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
        ViewGroup frame = screen.findViewById(ViewIds.video_frame_layout);
        // The instanceof check in the loop condition means frame, which may be null on other
        // screens, is read only on the group video screen. Any other screen yields an empty list.
        for (int i = 0; screen instanceof GroupVideoCallScreenActivity && i < frame.getChildCount(); i++) {
            TextView name = frame.getChildAt(i).findViewById(ViewIds.participant_name);
            // A name counts only if isShown is true, which also requires its ancestors to be
            // visible, and only if both its tile and the label lie wholly within the frame. This
            // leaves out tiles that are pushed off-screen or clipped.
            if (name != null && name.isShown() && inside(frame.getChildAt(i), frame) && inside(name, frame)) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Both views are compared in window coordinates, and a view with zero size fails. For example,
     * a 100-wide view at x 620 in a 720-wide frame at x 0 ends at 720 and passes. At x 621 it ends
     * at 721 and fails.
     */
    private static boolean inside(View view, View frame) {
        int[] at = new int[2];
        int[] in = new int[2];
        view.getLocationInWindow(at);
        frame.getLocationInWindow(in);
        return view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= in[0] && at[1] >= in[1]
                && at[0] + view.getWidth() <= in[0] + frame.getWidth() && at[1] + view.getHeight() <= in[1] + frame.getHeight();
    }
}
