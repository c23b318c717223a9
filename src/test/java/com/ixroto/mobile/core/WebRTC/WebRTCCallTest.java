/*
 * Drives two WebRTCCall instances from WebRTCCallManager against each other in one process. The
 * caller's offer is fed to the callee and the callee's answer back to the caller, and the SDP of
 * each step is checked through SDPParser. Each asynchronous step reports to a Result, whose latch
 * blocks the test until the one callback arrives. The second test goes on to a sendonly re-offer,
 * an answer that can't be set, and a rollback.
 */
package com.ixroto.mobile.core.WebRTC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.sdp.SDPParser;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCMediaState;
import com.ixroto.mobile.impl.utilities.Globals;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebRTCCallTest {

    /** Waits for the one result of a WebRTC operation. */
    static class Result implements WebRTCHandler {
        /**
         * A count of one: the first onSuccess or onFail releases the wait; a later callback only
         * overwrites the fields.
         */
        private final CountDownLatch latch = new CountDownLatch(1);
        private String sdp;
        private MobileError error;

        @Override
        public void onSuccess(String sdp) {
            this.sdp = sdp;
            latch.countDown();
        }

        @Override
        public void onFail(MobileError error) {
            this.error = error;
            latch.countDown();
        }

        String await() throws InterruptedException {
            // After five seconds the test fails; an error reported instead of an SDP fails the
            // assertNull.
            assertTrue("no WebRTC result", latch.await(5, TimeUnit.SECONDS));
            assertNull(error);
            return sdp;
        }

        MobileError awaitError() throws InterruptedException {
            assertTrue("no WebRTC result", latch.await(5, TimeUnit.SECONDS));
            // Unlike await, returns whatever error arrived, or null if the operation succeeded.
            return error;
        }
    }

    @Before
    public void setUp() {
        // The context is set before the configuration, the same order gateway() uses.
        Globals.applicationContext = RuntimeEnvironment.getApplication();
        Configuration.getInstance();
    }

    @Test
    public void offerAndAnswerNegotiateWhatEachSideSends() throws Exception {
        WebRTCCall caller = WebRTCCallManager.getInstance().createWebRTCCall();
        caller.initialize(true, false, null, null);
        Result offer = new Result();
        // Last flag false gives a normal offer; the second test sets it and gets sendonly audio.
        caller.createOutgoingOffer(true, true, false, offer);
        String offerSdp = offer.await();
        assertEquals("sendrecv", SDPParser.getAudioMediaLevel(offerSdp).direction);
        assertEquals("sendrecv", SDPParser.getVideoMediaLevel(offerSdp).direction);
        // The SDP handed to onSuccess already holds candidates, has its rtx payloads stripped, and
        // carries the same crypto key on both m= levels.
        assertTrue(offerSdp.contains("a=candidate:"));
        assertFalse("rtx is removed", offerSdp.contains("rtx/"));
        assertEquals("one key for both levels", SDPParser.getAudioMediaLevel(offerSdp).cryptoKey,
                SDPParser.getVideoMediaLevel(offerSdp).cryptoKey);

        // The callee answers without video: it receives the caller's video and sends none.
        WebRTCCall callee = WebRTCCallManager.getInstance().createWebRTCCall();
        callee.initialize(false, false, null, null);
        Result answer = new Result();
        callee.incomingOffer(offerSdp, answer);
        String answerSdp = answer.await();
        assertEquals("sendrecv", SDPParser.getAudioMediaLevel(answerSdp).direction);
        assertEquals("recvonly", SDPParser.getVideoMediaLevel(answerSdp).direction);

        Result answered = new Result();
        caller.incomingAnswer(answerSdp, false, answered);
        answered.await();

        WebRTCMediaState callerState = caller.getMediaState();
        assertTrue(callerState.localAudio);
        assertTrue(callerState.localVideo);
        // The caller sees no remote video because the callee answered recvonly, while the callee,
        // receiving the caller's sendrecv video, reports remoteVideo true.
        assertFalse(callerState.remoteVideo);
        assertFalse(callerState.remoteMute);
        assertTrue(callee.getMediaState().remoteVideo);
        assertTrue("DTMF goes out once the remote side accepts telephone-event", caller.sendDTMF('5'));
    }

    @Test
    public void holdOfferStopsReceivingAndAFailedAnswerRollsBack() throws Exception {
        WebRTCCall caller = WebRTCCallManager.getInstance().createWebRTCCall();
        caller.initialize(false, true, null, null);
        Result offer = new Result();
        caller.createOutgoingOffer(true, false, false, offer);
        String offerSdp = offer.await();
        // With the second flag false the offer holds no video m= line, so getVideoMediaLevel
        // returns null.
        assertNull("single audio m= line", SDPParser.getVideoMediaLevel(offerSdp));
        WebRTCCall callee = WebRTCCallManager.getInstance().createWebRTCCall();
        callee.initialize(false, true, null, null);
        Result answer = new Result();
        callee.incomingOffer(offerSdp, answer);
        Result answered = new Result();
        caller.incomingAnswer(answer.await(), false, answered);
        answered.await();

        Result hold = new Result();
        // Third flag true yields a sendonly audio offer, the hold case.
        caller.createOutgoingOffer(true, false, true, hold);
        assertEquals("sendonly", SDPParser.getAudioMediaLevel(hold.await()).direction);

        // An answer that can not be set leaves the offer pending; rollback restores the old SDP.
        assertTrue(caller.peerConnection.getLocalDescription().description.contains("a=sendonly"));
        Result badAnswer = new Result();
        caller.incomingAnswer("not an sdp", false, badAnswer);
        // An SDP that can't be set is reported through onFail with error code 13, not thrown.
        assertEquals(13, badAnswer.awaitError().getErrorCode());
        Result rollback = new Result();
        caller.rollback(rollback);
        // Rollback reports the restored description through onSuccess, its audio back to the
        // sendrecv of the first exchange.
        assertEquals("sendrecv", SDPParser.getAudioMediaLevel(rollback.await()).direction);
    }
}
