package com.tortanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.teltelin.AppState;
import com.teltelin.AudioMode;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.ViewIds;
import com.teltelin.call.CallDirection2;
import com.teltelin.call.CallDisconnectReason;
import com.teltelin.call.CallType;
import com.teltelin.call.Destination;
import com.teltelin.call.DestinationError;
import com.teltelin.comm.message2.ConversationGroupMessage;
import com.teltelin.comm.message2.DialMessage;
import com.teltelin.comm.message2.DisconnectedMessage;
import com.teltelin.comm.message2.HangupMessage;
import com.tortanor.CallPeer;
import com.tortanor.CallRun;
import com.tortanor.GCMIntentService;
import com.tortanor.StartRun;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Alice calls bob while his phone is not connected: the call's push opens bob's incoming call
 * screen, where he answers (the call waiting at the server connects) or declines (alice's call ends
 * as rejected).
 */
@RunWith(RobolectricTestRunner.class)
public class PushCallTest {

    @Test
    public void answeringACallPushConnectsTheWaitingCall() throws Exception {
        CallRun run = new CallRun().start("bob");
        try {
            CallPeer alice = pushedCall(run, true);
            slide(run.device.latest(IncomingCallScreenActivity.class).findViewById(ViewIds.sliding_tab), true);
            assertTrue(run.device.until(15000, () -> alice.last(ConversationGroupMessage.class) != null
                    && TeltelinApplication.getInstance().getCallLogManager().getActiveCall().getState() == CallDirection2.IN_PROGRESS
                    && run.device.getCurrent() instanceof AudioCallScreenActivity));
            run.device.until(1500, () -> false); // a call of at least a second, as the call log shows it
            alice.send(new HangupMessage(77, DestinationError.NoError));
            assertTrue(run.device.until(10000, () -> TeltelinApplication.getInstance().getCallLogManager().getActiveCall() == null));
            assertTrue(run.callLog(1).get(0).matches(".*alice/0:0[1-9]"));
        } finally {
            run.stop();
        }
    }

    @Test
    public void decliningACallPushEndsTheCallAsRejected() throws Exception {
        CallRun run = new CallRun().start("bob");
        try {
            CallPeer alice = pushedCall(run, false);
            // bob declines at once, before the woken app has its session
            slide(run.device.latest(IncomingCallScreenActivity.class).findViewById(ViewIds.sliding_tab), false);
            assertTrue(run.device.until(10000, () -> alice.last(DisconnectedMessage.class) != null));
            assertEquals(CallDisconnectReason.ctRejectedCall, alice.last(DisconnectedMessage.class).getReducedReason());
            // the declined call is listed once, as missed
            assertEquals(1, run.callLog(1).stream().filter(row -> row.endsWith("alice/0:00")).count());
        } finally {
            run.stop();
        }
    }

    /**
     * Bob's phone registers for pushes and bob leaves the app; alice calls; the push arrives and
     * shows its screen, then (when asked) the woken app's session comes up.
     */
    private static CallPeer pushedCall(CallRun run, boolean session) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "bobs-phone"));
        assertTrue(run.device.until(5000, () -> run.appServer.hasPushToken("bob")));
        TeltelinApplication.getInstance().exitApplication();
        assertTrue(run.device.until(5000, () -> !run.appServer.isOnline("bob")));
        CallPeer alice = run.peer("alice");
        alice.send(new DialMessage(new ArrayList<Destination>(Arrays.asList(new Destination(new UserId("bob")))), InetAddress.getLoopbackAddress(),
                5000, new ArrayList<AudioMode>(Arrays.asList(AudioMode.MODE_SPEEX_8)), CallType.AUDIO, 77));
        assertTrue(run.device.until(5000, () -> run.appServer.pushTo("bob") != null));
        String[] push = run.appServer.pushTo("bob");
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("action_type", push[0]).putExtra("caller_id", push[1])
                .putExtra("extra", push[2]));
        // the push's service opens the screen before the woken app's call service connects
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(StartRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        run.device.start(shadowOf(app).getNextStartedActivity());
        assertTrue(run.device.latest(IncomingCallScreenActivity.class) != null);
        assertTrue(!session || run.device.until(10000, () -> TeltelinApplication.getInstance().getAppState() == AppState.SESSION_CREATED));
        return alice;
    }

    /** The user's finger across the slider: from the left end to the right (answer) or back (decline). */
    static void slide(View tab, boolean answer) {
        float from = answer ? 1 : tab.getWidth() - 1;
        float to = answer ? tab.getWidth() - 1 : 1;
        long now = SystemClock.uptimeMillis();
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 1, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, 1, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 1, 0));
    }
}
