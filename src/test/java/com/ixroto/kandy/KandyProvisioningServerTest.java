/*
 * Runs phone-number provisioning end to end. It requests a validation code, reads the code the
 * server issued, validates and provisions the number, then looks the new user up. The same number
 * is used in every step, and the user id is that number at DOMAIN. The password returned by the
 * lookup must match the one provisioning returned, and arrays carry the results out of the
 * callbacks.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.provisioning.IKandyValidationResponse;
import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.common.IKandyUser;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KandyProvisioningServerTest extends KandyServerFixture {

    @Test
    public void requestedCodeValidatesAndProvisionsTheNumberWhoseUserIsThenFound() throws Exception {
        Done sent = new Done();
        Kandy.getProvisioning().requestCode("15550100777", "US", sent);
        sent.await();
        // The code is read straight from the server, taking the place of the message a real user
        // would receive.
        String code = server.validationCode("15550100777");
        assertNotNull(code);

        CountDownLatch done = new CountDownLatch(1);
        IKandyValidationResponse[] user = new IKandyValidationResponse[1];
        Kandy.getProvisioning().validateAndProvision("15550100777", code, "US", new KandyValidationResponseListener() {
            @Override
            public void onRequestSuccess(IKandyValidationResponse response) {
                user[0] = response;
                done.countDown();
            }

            @Override
            public void onRequestFailed(int code, String err) {
                // A failure only releases the latch, so user[0] stays null and the assertions
                // below throw.
                done.countDown();
            }
        });
        await(done);
        assertEquals("15550100777@" + DOMAIN, user[0].getUserId());
        assertNotNull(user[0].getUserPassword());

        CountDownLatch found = new CountDownLatch(1);
        IKandyUser[] details = new IKandyUser[1];
        Kandy.getProvisioning().getUserDetails("15550100777@" + DOMAIN, new KandyProvsionResponseListener() {
            @Override
            public void onRequestSuccess(IKandyUser u) {
                details[0] = u;
                found.countDown();
            }

            @Override
            public void onRequestFailed(int code, String err) {
                found.countDown();
            }
        });
        await(found);
        // Ties the lookup to the provisioning step: both must report the same password for the
        // number.
        assertEquals(user[0].getUserPassword(), details[0].getPassword());
    }
}
