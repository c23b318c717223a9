package com.ixroto.kandy.api.services.calls;

import android.app.Application;
import static org.junit.Assert.assertEquals;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.KandyDomain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KandyRecordTest {

    @Test
    public void normalizeAddsTheSessionDomainToABareUserOnly() throws Exception {
        // Initialize creates the session whose domain normalize reads; the cast allows the test to
        // set that domain's name.
        Kandy.initialize(RuntimeEnvironment.getApplication(), "key", "secret");
        ((KandyDomain) Kandy.getSession().getKandyDomain()).setName("example.org");

        assertEquals("alice@example.org", KandyRecord.normalize("alice"));
        assertEquals("bob@other.net", KandyRecord.normalize("bob@other.net"));

        KandyRecord record = new KandyRecord(KandyRecord.normalize("alice"));
        assertEquals("alice", record.getUserName());
        assertEquals("example.org", record.getDomain());
    }
}
