package com.tortanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.teltelin.AppState;
import com.teltelin.Buddy;
import com.teltelin.Strings;
import com.teltelin.TeltelinApplication;
import com.teltelin.ViewIds;
import com.tortanor.DeviceContacts;
import com.tortanor.StartRun;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.app.AppServer;
import stubs.server.sdk.SdkServer;

/**
 * The contacts jobs as alice uses them, with device contacts Bob Brown (bob's number on the
 * servers), Carol and Dave, against the replacement servers.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	private static AppServer appServer;
	private static SdkServer sdkServer;
	private DeviceContacts contacts;
	private long bob;

	@BeforeClass
	public static void startServers() throws Exception {
		appServer = new AppServer(20001, 20002);
		appServer.loadUsers(new File("stubs/java/stubs/server/app/users.txt"));
		appServer.start();
		sdkServer = SdkServer.start(8080, 8081, new File("stubs/java/stubs/server/sdk/users.json"));
	}

	@AfterClass
	public static void stopServers() {
		appServer.stop();
		sdkServer.stop();
	}

	@Before
	public void signIn() throws Exception {
		contacts = DeviceContacts.setUp();
		bob = contacts.add("Bob Brown", "15550100002");
		contacts.add("Carol", "+15550100003");
		contacts.add("Dave", "5550100004");
		StartRun.storeUser("alice", "alice-pass");
		RuntimeEnvironment.getApplication().getSharedPreferences("TeltelinStart", 0).edit().putBoolean("read_tutorial", true).commit();
		new StartRun(System.out).run(30000, AppState.SESSION_CREATED, BuddyListActivity.class);
	}

	@After
	public void exitApp() {
		TeltelinApplication.getInstance().exitApplication();
	}

	/** The device contact the server's hints marked as an app user. */
	private static Buddy appUser(long contactId) {
		java.util.HashMap<Long, Buddy> device = TeltelinApplication.getInstance().getBuddyListManager().getNativeContacts();
		Buddy buddy = device == null ? null : device.get(contactId);
		return buddy != null && buddy.isTeltelinUser() ? buddy : null;
	}

	/** The names a contacts tab lists, the tab chosen by its title. */
	private static List<String> tab(BuddyListActivity home, String title) {
		ViewPager pager = (ViewPager) home.findViewById(ViewIds.buddy_list_pager);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			if (title.equals(pager.getAdapter().getPageTitle(i))) {
				pager.setCurrentItem(i);
				StartRun.texts(home.getWindow().getDecorView());
				Fragment page = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
				ListView list = (ListView) page.getView().findViewById(ViewIds.buddy_list);
				for (int row = 0; row < list.getAdapter().getCount(); row++) {
					names.add(((Buddy) list.getAdapter().getItem(row)).getDisplayName());
				}
			}
		}
		return names;
	}

	@Test
	public void aDeviceContactWithAUsersNumberShowsInTheAppContactsTab() throws Exception {
		assertTrue("bob marked", StartRun.waitFor(() -> appUser(bob) != null, 10000));
		assertEquals("bob", appUser(bob).getUserId().getId());
		BuddyListActivity home = Robolectric.buildActivity(BuddyListActivity.class).setup().get();
		List<String> shown = tab(home, home.getString(Strings.tab_app_contacts));
		System.out.println("app contacts tab: " + shown);
		assertEquals(java.util.Collections.singletonList("Bob Brown"), shown);
	}
}
