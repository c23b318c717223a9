package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KandyAccessServerTest extends KandyServerFixture {

    @Test
    public void loginConnectsAndRegistersWithTheServersConfiguration() {
        assertEquals("alice@" + DOMAIN, Kandy.getSession().getKandyUser().getUserId());
        assertEquals(KandyConnectionState.CONNECTED, Kandy.getAccess().getConnectionState());
    }
}
