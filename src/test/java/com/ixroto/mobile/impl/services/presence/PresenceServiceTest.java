/*
 * Tests PresenceService against the local HttpFixture gateway. A presence retrieval sends a
 * presenceWatcher request and reports success, and a later presenceWatcher notification delivered
 * through the notification engine reaches the listener as a presence change. A second test starts
 * a watch with no registration binder and expects the failure callback.
 */
package com.ixroto.mobile.impl.services.presence;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixroto.mobile.MobileTestSupport;
import com.ixroto.mobile.MobileTestSupport.HttpFixture;
import com.ixroto.mobile.MobileTestSupport.Recorder;
import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.services.presence.PresenceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.core.NotificationEngine.NotificationAndroidService;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.impl.services.registration.RegistrationService;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class PresenceServiceTest {

    private HttpFixture gateway;
    private Recorder recorder = new Recorder();
    /**
     * Taken from getInstance(); setUp attaches a fresh recorder for each test.
     */
    private PresenceService service = PresenceService.getInstance();

    @Before
    public void setUp() throws Exception {
        gateway = MobileTestSupport.gateway("alice@example.com");
        service.setPresenceApplicationListener(MobileTestSupport.listener(PresenceApplicationListener.class, recorder));
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void retrievedPresenceArrivesAsWatcherEvent() throws Exception {
        // The answer includes an expiryValue; the test checks only the success callback and the
        // request sent.
        gateway.respond(200, "{\"presenceWatcherResponse\":{\"statusCode\":0,\"expiryValue\":3600}}");
        service.retrievePresence("bob@example.com");
        recorder.await("retrieveSucceeded");
        HttpFixture.Request request = gateway.awaitRequest(1);
        assertEquals("/rest/version/1/user/alice@example.com/presenceWatcher", request.path);
        JSONObject get = new JSONObject(request.body).getJSONObject("presenceWatcherRequest");
        assertEquals("get", get.getString("action"));
        // The action is get and the contact is the first entry of userList.
        assertEquals("bob@example.com", get.getJSONArray("userList").getString(0));

        MobileTestSupport.deliver("{\"notificationMessage\":{\"eventType\":\"presenceWatcher\",\"presenceWatcherNotificationParams\":"
                + "{\"name\":\"bob@example.com\",\"status\":\"open\",\"activity\":\"away\"}}}");
        PresenceInterface presence = (PresenceInterface) recorder.await("onPresenceStateChanged").args[0];
        assertEquals("bob@example.com", presence.getContactName());
        assertEquals(Constants.PresenceStates.AWAY, presence.getState());
    }

    @Test
    public void watchWithoutRegistrationFails() {
        RegistrationService.getInstance();
        // No registration binder, but a notification binder set to a new ServiceBinder; with this
        // setup startWatch is expected to fail.
        RegistrationService.generalRenewalServiceBinder = null;
        NotificationEngine.notificationServiceBinder = new NotificationAndroidService().new ServiceBinder();
        List<String> contacts = Arrays.asList("bob@example.com");
        service.startWatch(contacts);
        MobileTestSupport.Event failed = recorder.await("startWatchFailed");
        // The failure callback carries the same contact list as its second argument.
        assertEquals(contacts, failed.args[1]);
    }
}
