package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.mobile.MobileTestSupport;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KandyAccessServerTest extends KandyServerFixture {

    @Test
    public void loginConnectsAndRegistersWithTheServersConfiguration() {
        assertEquals("alice@" + DOMAIN, Kandy.getSession().getKandyUser().getUserId());
        assertEquals(KandyConnectionState.CONNECTED, Kandy.getAccess().getConnectionState());
        assertTrue(server.registeredUntil("alice@" + DOMAIN) > System.currentTimeMillis());
    }

    @Test
    public void registrationIsRenewedBeforeItRunsOut() throws Exception {
        for (int i = 0; i < 2; i++) { // the second renewal comes from the timer alone
            long until = server.registeredUntil("alice@" + DOMAIN);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
            MobileTestSupport.awaitCondition("renewal", () -> server.registeredUntil("alice@" + DOMAIN) > until);
        }
    }

    @Test
    public void logoutUnregistersFromTheGateway() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Kandy.getAccess().logout(new KandyLogoutResponseListener() {
            @Override
            public void onLogoutSucceeded() {
                done.countDown();
            }

            @Override
            public void onRequestFailed(int code, String err) {
            }
        });
        await(done);
        MobileTestSupport.awaitCondition("unregistration", () -> server.registeredUntil("alice@" + DOMAIN) == 0
                && Kandy.getAccess().getConnectionState() == KandyConnectionState.DISCONNECTED);
    }

    @Test
    public void loginWithABadTokenIsRefused() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        int[] code = new int[1];
        Kandy.getAccess().login("not-a-token", new KandyLoginResponseListener() {
            @Override
            public void onLoginSucceeded() {
                done.countDown();
            }

            @Override
            public void onRequestFailed(int c, String err) {
                code[0] = c;
                done.countDown();
            }
        });
        await(done);
        assertEquals(403, code[0]);
    }
}
