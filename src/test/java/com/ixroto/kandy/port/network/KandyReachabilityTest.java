/*
 * Registers two connectivity listeners with the KandyReachability singleton and unregisters the
 * first. It then sends the platform connectivity broadcast and checks that only the remaining
 * listener is called.
 */
package com.ixroto.kandy.port.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ixroto.kandy.api.Kandy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A listener leaving (the router at logout) must not cut the others (the notification websocket)
 * off network changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KandyReachabilityTest {

    @Test
    public void remainingListenersStillHearNetworkChanges() {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK is initialized before the reachability singleton is used.
        Kandy.initialize(app, "key", "secret");
        final int[] heard = new int[2];
        KandyNetwortConnectivityChangeListener first = new KandyNetwortConnectivityChangeListener() {
            @Override public void onConnectivityChange(NetworkInfo info) { heard[0]++; }
        };
        KandyNetwortConnectivityChangeListener second = new KandyNetwortConnectivityChangeListener() {
            @Override public void onConnectivityChange(NetworkInfo info) { heard[1]++; }
        };
        KandyReachability.getInstance().registerNetwortConnectivityChangesListener(first);
        KandyReachability.getInstance().registerNetwortConnectivityChangesListener(second);

        KandyReachability.getInstance().unregisterNetwortConnectivityChangesListener(first);
        // Robolectric queues the broadcast on the main looper; idling that looper below runs the
        // receiver before the counts are read.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // The unregistered listener is never called, and the remaining one is called exactly once.
        assertEquals(0, heard[0]);
        assertEquals(1, heard[1]);
    }
}
