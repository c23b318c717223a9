/*
 * Exercises the SDK's service facades (address book, presence, billing, location, profile and
 * push) against the server prepared by KandyServerFixture. Each test starts an asynchronous
 * request and blocks on a CountDownLatch or a Done listener until a callback fires. It then
 * asserts on what that callback stored in a local array or list. Failure callbacks only release
 * the latch, so a failed request leaves a null or empty capture and the next assertion fails
 * instead of the test hanging. Some tests chain requests, such as add, list and remove, and each
 * step must finish before the next one starts.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.telephony.TelephonyManager;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.addressbook.IKandyContact;
import com.ixroto.kandy.api.services.addressbook.KandyContactListener;
import com.ixroto.kandy.api.services.addressbook.KandyContactParams;
import com.ixroto.kandy.api.services.addressbook.KandyAddressBookServiceNotificationListener;
import com.ixroto.kandy.api.services.addressbook.KandyContactsListener;
import com.ixroto.kandy.api.services.addressbook.KandyDomainContactFilter;
import com.ixroto.kandy.api.services.billing.IKandyCredit;
import com.ixroto.kandy.api.services.billing.KandyUserCreditResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.location.IKandyAreaCode;
import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.api.services.location.KandyLocationParams;
import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.api.services.profile.IKandyDeviceProfile;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileParams;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileResponseListener;
import com.ixroto.kandy.port.device.KandyDeviceContactsHelper;
import com.ixroto.kandy.port.telephony.KandyTelephonyManager;
import com.ixroto.mobile.MobileTestSupport;
import com.ixroto.mobile.MobileTestSupport.Recorder;
import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.services.presence.PresenceInterface;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.impl.ServiceProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The Robolectric runner supplies the Android classes the SDK calls into here: Location,
 * TelephonyManager and ContentResolver.
 */
@RunWith(RobolectricTestRunner.class)
public class KandyServicesServerTest extends KandyServerFixture {

    /**
     * Adds a uniquely named contact and checks that it is listed. It then removes the contact by
     * the id the add returned and checks that it is gone.
     */
    @Test
    public void personalAddressBookKeepsAddedContactsUntilRemoved() throws Exception {
        KandyContactParams params = new KandyContactParams();
        // The System.nanoTime suffix makes the name unique, so a contact left over from another
        // run cannot satisfy either contains check.
        params.setDisplayName("Carol " + System.nanoTime());
        // A one-element array lets the anonymous listener pass the created contact back out,
        // because captured locals must be effectively final.
        IKandyContact[] added = new IKandyContact[1];
        CountDownLatch done = new CountDownLatch(1);
        Kandy.getServices().getAddressBookService().addContactToPersonalAddressBook(params, new KandyContactListener() {
            @Override
            public void onRequestSucceded(IKandyContact contact) {
                added[0] = contact;
                done.countDown();
            }

            @Override
            public void onRequestFailed(int code, String err) {
                // Counting down on failure stops await from waiting out its limit; the contact is
                // then not listed, and the assertion below fails.
                done.countDown();
            }
        });
        await(done);
        assertTrue(personalNames().contains(params.getDisplayName()));
        Done removed = new Done();
        // The id comes from the server's reply to the add, so the removal targets exactly the
        // contact this test created.
        Kandy.getServices().getAddressBookService().removePersonalAddressBookContact(added[0].getId(), removed);
        removed.await();
        assertTrue(!personalNames().contains(params.getDisplayName()));
    }

    /**
     * Lists the display names of the personal address book; if the request fails, it returns
     * whatever was collected, which is an empty list.
     */
    private ArrayList<String> personalNames() throws Exception {
        ArrayList<String> names = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        Kandy.getServices().getAddressBookService().getPersonalAddressBook(new KandyContactsListener() {
            @Override
            public void onRequestSucceded(ArrayList<IKandyContact> contacts) {
                for (IKandyContact c : contacts) names.add(c.getDisplayName());
                done.countDown();
            }

            @Override
            public void onRequestFailed(int code, String err) {
                done.countDown();
            }
        });
        await(done);
        return names;
    }

    /** One of two address-book listeners leaving must not cut the other off device address-book changes. */
    @Test
    public void remainingAddressBookListenerStillHearsDeviceChanges() throws Exception {
        // One counter per listener shows which listener was notified; the lambdas increment array
        // slots because they cannot reassign captured locals.
        final int[] heard = new int[2];
        KandyAddressBookServiceNotificationListener first = () -> heard[0]++;
        KandyAddressBookServiceNotificationListener second = () -> heard[1]++;
        Kandy.getServices().getAddressBookService().registerNotificationListener(first);
        Kandy.getServices().getAddressBookService().registerNotificationListener(second);
        Kandy.getServices().getAddressBookService().unregisterNotificationListener(first);

        // A change on the device contacts URI is what the address-book service observes; the
        // counts are read right after, with no wait, so delivery is expected by the time
        // notifyChange returns.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(KandyDeviceContactsHelper.Contacts.CONTENT_URI, null);
        // Unregistering the second listener before the asserts leaves no listeners of this test
        // registered with the service.
        Kandy.getServices().getAddressBookService().unregisterNotificationListener(second);
        // first was unregistered before the change, so it must not be called, while second must be
        // called exactly once.
        assertEquals(0, heard[0]);
        assertEquals(1, heard[1]);
    }

    @Test
    public void directorySearchFindsUsersByName() throws Exception {
        ArrayList<IKandyContact> found = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // Searches first and last names for "brown"; the fixture's directory is expected to hold
        // exactly one match, whose URI is bob@DOMAIN.
        Kandy.getServices().getAddressBookService().getFilteredDomainDirectoryContacts(KandyDomainContactFilter.FIRST_AND_LAST_NAME, false, "brown",
                new KandyContactsListener() {
                    @Override
                    public void onRequestSucceded(ArrayList<IKandyContact> contacts) {
                        found.addAll(contacts);
                        done.countDown();
                    }

                    @Override
                    public void onRequestFailed(int code, String err) {
                        done.countDown();
                    }
                });
        await(done);
        assertEquals(1, found.size());
        assertEquals("bob@" + DOMAIN, found.get(0).getServerIdentifier().getUri());
    }

    @Test
    public void lastSeenOfAUserFollowsItsRequests() throws Exception {
        // Taking the time before bob's request lets the last-seen date be checked as no earlier
        // than it.
        long before = System.currentTimeMillis();
        // This request by bob through the fixture is expected to update the last-seen time that
        // retrievePresence reports for him.
        bob("GET", "/devices/messages", null);
        ArrayList<IKandyPresence> seen = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        ArrayList<KandyRecord> who = new ArrayList<>();
        who.add(new KandyRecord("bob@" + DOMAIN));
        Kandy.getServices().getPresenceService().retrievePresence(who, new KandyPresenceResponseListener() {
            @Override
            public void onRequestSucceed(ArrayList<IKandyPresence> presences, ArrayList<KandyRecord> absences) {
                seen.addAll(presences);
                done.countDown();
            }

            @Override
            public void onRequestFailed(int code, String err) {
                done.countDown();
            }
        });
        await(done);
        assertEquals("bob@" + DOMAIN, seen.get(0).getUser().getUri());
        assertTrue(seen.get(0).getLastSeenDate().getTime() >= before);
    }

    @Test
    public void watchedUserReportsPresenceChangesThroughTheGateway() throws Exception {
        Recorder recorder = new Recorder();
        PresenceServiceInterface presence = ServiceProvider.getInstance(RuntimeEnvironment.getApplication()).getPresenceService();
        // recorder collects each listener call as an event with a name and arguments, which the
        // condition below searches.
        presence.setPresenceApplicationListener(MobileTestSupport.listener(PresenceApplicationListener.class, recorder));
        presence.startWatch(Collections.singletonList("bob@" + DOMAIN));
        // Waiting for startWatchSucceeded makes the watch take effect before the status post, so
        // the change happens while bob is watched.
        recorder.await("startWatchSucceeded");
        // Posts an open status with activity lunch, which the condition expects to arrive as the
        // OUT_TO_LUNCH presence state.
        gateway("POST", "/presence", "{\"presenceRequest\":{\"status\":\"open\",\"activity\":\"lunch\"}}");
        // Polls all recorded events rather than the next one, because other presence events may
        // arrive first; only a change to OUT_TO_LUNCH satisfies it.
        MobileTestSupport.awaitCondition("bob out to lunch", () -> recorder.events.stream().anyMatch(e -> e.name.equals("onPresenceStateChanged")
                && ((PresenceInterface) e.args[0]).getState() == Constants.PresenceStates.OUT_TO_LUNCH));
    }

    @Test
    public void userCreditComesFromTheAccount() throws Exception {
        IKandyCredit[] credit = new IKandyCredit[1];
        CountDownLatch done = new CountDownLatch(1);
        Kandy.getServices().getBillingService().getUserCredit(new KandyUserCreditResponseListener() {
            @Override
            public void onRequestSuccess(IKandyCredit c) {
                credit[0] = c;
                done.countDown();
            }

            @Override
            public void onRequestFailed(int code, String err) {
                done.countDown();
            }
        });
        await(done);
        // 12.5, package basic-1 and DID 15550199001 are the values the fixture's account is
        // expected to hold; 0.001 is the tolerance for comparing the double.
        assertEquals(12.5, credit[0].getCredit(), 0.001);
        assertEquals("basic-1", credit[0].getPackages().get(0).getPackageId());
        assertEquals("15550199001", credit[0].getDids().get(0));
    }

    @Test
    public void locationIsReportedAndCountryInfoFound() throws Exception {
        Location here = new Location("gps");
        here.setLatitude(32.08);
        here.setLongitude(34.78);
        Done reported = new Done();
        // The location report must complete before country info is requested.
        Kandy.getServices().getLocationService().reportLocation(new KandyLocationParams(here, "ok", "US", "United States"), reported);
        reported.await();
        // the SDK keeps the telephony service of the first context it was given
        Field service = KandyTelephonyManager.class.getDeclaredField("mTelephonyManager");
        service.setAccessible(true);
        // With this network operator set on the shadow, getCountryInfo is expected to resolve
        // country code "1".
        Shadows.shadowOf((TelephonyManager) service.get(KandyTelephonyManager.getInstance())).setNetworkOperator("310260");
        IKandyAreaCode[] area = new IKandyAreaCode[1];
        CountDownLatch done = new CountDownLatch(1);
        Kandy.getServices().getLocationService().getCountryInfo(new KandyCountryInfoResponseListener() {
            @Override
            public void onRequestSuccess(IKandyAreaCode a) {
                area[0] = a;
                done.countDown();
            }

            @Override
            public void onRequestFailed(int code, String err) {
                done.countDown();
            }
        });
        await(done);
        assertNotNull("no country info", area[0]);
        assertEquals("1", area[0].getCountryCode());
    }

    @Test
    public void deviceProfileUpdateIsListed() throws Exception {
        // Names this device's profile, then lists the user's profiles and looks for one with this
        // session's device id and the new name.
        Done updated = new Done();
        Kandy.getServices().getProfileService().updateDeviceProfile(new KandyDeviceProfileParams("Alice's phone"), updated);
        updated.await();
        ArrayList<IKandyDeviceProfile> list = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        Kandy.getServices().getProfileService().getUserDeviceProfiles(new KandyDeviceProfileResponseListener() {
            @Override
            public void onRequestSuccess(ArrayList<IKandyDeviceProfile> profiles) {
                list.addAll(profiles);
                done.countDown();
            }

            @Override
            public void onRequestFailed(int code, String err) {
                done.countDown();
            }
        });
        await(done);
        String mine = Kandy.getSession().getKandyUser().getKandyDeviceId();
        boolean named = false;
        // The flag is ORed over every profile, so other devices in the list do not matter; only a
        // profile matching both the id and the name sets it.
        for (IKandyDeviceProfile p : list) named |= mine.equals(p.getKandyDeviceId()) && "Alice's phone".equals(p.getDeviceDisplayName());
        assertTrue(named);
    }

    @Test
    public void pushCanBeDisabledOnlyOnceEnabled() throws Exception {
        Done enabled = new Done();
        Kandy.getServices().getPushService().enablePushNotification("gcm-registration-1", enabled);
        enabled.await();
        Done disabled = new Done();
        Kandy.getServices().getPushService().disablePushNotification(disabled);
        disabled.await();
        Done again = new Done();
        Kandy.getServices().getPushService().disablePushNotification(again);
        // Waits on the latch of again directly, then requires that a failure was recorded on it.
        await(again.latch);
        assertNotNull(again.failure);
    }
}
