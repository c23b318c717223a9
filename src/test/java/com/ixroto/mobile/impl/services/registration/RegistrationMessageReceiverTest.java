/*
 * Drives the registration service through the two outcomes of its notification channel and checks
 * the registration state and listener callbacks that follow. Each test starts from the service
 * singleton fetched after reset, with state REGISTER_REQUEST_SENT and a listener from
 * MobileTestSupport that records every callback in the shared Recorder. The first two tests
 * deliver a connectorResult JSON message. The last one lets a real WebsocketComponent try to
 * connect while the shadowed ConnectivityManager reports no network, then idles the main looper so
 * its scheduled retries run.
 */
package com.ixroto.mobile.impl.services.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixroto.mobile.MobileTestSupport;
import com.ixroto.mobile.MobileTestSupport.Recorder;
import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants.RegistrationStates;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.core.NotificationEngine.websocket.WebsocketComponent;
import com.ixroto.mobile.impl.utilities.Globals;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A subscription is REGISTERED only once its notification channel connects; a channel that can
 * not be opened fails the registration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegistrationMessageReceiverTest {

    /**
     * Holds every listener callback as a named event with its arguments; await blocks for an event
     * by name, while find returns null when none has arrived.
     */
    private Recorder recorder = new Recorder();
    private RegistrationApplicationListener listener = MobileTestSupport.listener(RegistrationApplicationListener.class, recorder);
    private RegistrationService service;

    @Before
    public void setUp() {
        // Set before the configuration and the service are created, so they are built with the
        // Robolectric application as their context.
        Globals.applicationContext = RuntimeEnvironment.getApplication();
        Configuration.getInstance();
        // Called before getInstance, so the instance below comes after the reset rather than being
        // one an earlier test changed.
        RegistrationService.reset();
        service = RegistrationService.getInstance();
        service.setRegistrationListener(listener);
        // The state of a request already sent and waiting only on the channel, so each test can
        // see the move to REGISTERED or DEREGISTERED.
        service.setRegistrationState(listener, RegistrationStates.REGISTER_REQUEST_SENT);
    }

    @Test
    public void connectedChannelCompletesTheRegistration() {
        MobileTestSupport.deliver("{\"notificationMessage\":{\"eventType\":\"connectorResult\",\"connectorState\":\"connected\"}}");
        recorder.await("registerSucceeded");
        recorder.await("notificationSocketConnected");
        assertEquals(RegistrationStates.REGISTERED, service.getRegistrationState());
        // Uses the last registrationStateChanged event, because the callback can fire more than
        // once; its first argument must be the final REGISTERED state.
        assertEquals(RegistrationStates.REGISTERED, recorder.events.get(recorder.names().lastIndexOf("registrationStateChanged")).args[0]);
    }

    @Test
    public void failedChannelFailsTheRegistration() {
        // The errorCode 12 in the message must reach the MobileError passed to registerFailed, and
        // the service must end DEREGISTERED.
        MobileTestSupport.deliver("{\"notificationMessage\":{\"eventType\":\"connectorResult\",\"connectorState\":\"failed\","
                + "\"errorCode\":12,\"errorMessage\":\"Websocket connection could not be recovered\"}}");
        MobileError error = (MobileError) recorder.await("registerFailed").args[0];
        assertEquals(12, error.getErrorCode());
        recorder.await("notificationSocketFailedWithError");
        assertEquals(RegistrationStates.DEREGISTERED, service.getRegistrationState());
    }

    /** The network gone for a moment as the channel opens: the retries are spent one connect time-out apart. */
    @Test
    public void channelOpenedWithoutNetworkFailsOnlyAfterItsRetries() throws Exception {
        // A null active network makes the shadowed ConnectivityManager report no connection while
        // the component connects.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new WebsocketComponent(NotificationEngine.getInstance()).connect();
        // About one real second (50 passes of 20 ms) with the looper idled, but its clock not
        // advanced, is not enough for the retries to run out, so no failure is expected yet.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(recorder.find("registerFailed"));
        assertEquals(RegistrationStates.REGISTER_REQUEST_SENT, service.getRegistrationState());

        // Each pass moves the looper clock on by 8 seconds so scheduled retries fire; the loop
        // stops once registerFailed appears or after 100 passes, which is 800 simulated seconds.
        for (int i = 0; i < 100 && recorder.find("registerFailed") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            Thread.sleep(20);
        }
        assertEquals(12, ((MobileError) recorder.await("registerFailed").args[0]).getErrorCode());
    }
}
