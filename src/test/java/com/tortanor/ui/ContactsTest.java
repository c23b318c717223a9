package com.tortanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltelin.AppState;
import com.teltelin.Buddy;
import com.teltelin.Strings;
import com.teltelin.TeltelinApplication;
import com.teltelin.ViewIds;
import com.teltelin.config.FeatureFlags;
import com.tortanor.ChatPeer;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

	/** A contacts tab's list, the tab chosen by its title. */
	private static ListView tab(BuddyListActivity home, String title) {
		ViewPager pager = (ViewPager) home.findViewById(ViewIds.buddy_list_pager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			if (title.equals(pager.getAdapter().getPageTitle(i))) {
				pager.setCurrentItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				Fragment page = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
				return (ListView) page.getView().findViewById(ViewIds.buddy_list);
			}
		}
		throw new AssertionError("no tab " + title);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			names.add(((Buddy) list.getAdapter().getItem(row)).getDisplayName());
		}
		return names;
	}

	/** Opens the home screen anew, taps the contact in the app contacts tab and opens the screen that starts. */
	private Activity openFromAppContacts(String name) throws Exception {
		BuddyListActivity home = Robolectric.buildActivity(BuddyListActivity.class).setup().get();
		ListView list = tab(home, home.getString(Strings.tab_app_contacts));
		int row = names(list).indexOf(name);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("screen: " + screen.getClass().getSimpleName() + " " + StartRun.texts(screen.getWindow().getDecorView()));
		return screen;
	}

	@Test
	public void aDeviceContactWithAUsersNumberShowsInTheAppContactsTab() throws Exception {
		assertTrue("bob marked", StartRun.waitFor(() -> appUser(bob) != null, 10000));
		assertEquals("bob", appUser(bob).getUserId().getId());
		BuddyListActivity home = Robolectric.buildActivity(BuddyListActivity.class).setup().get();
		List<String> shown = names(tab(home, home.getString(Strings.tab_app_contacts)));
		System.out.println("app contacts tab: " + shown);
		assertEquals(java.util.Collections.singletonList("Bob Brown"), shown);
	}

	@Test
	public void bobsProfileShowsHimOnlineThenHisLastSeen() throws Exception {
		assertTrue("bob marked", StartRun.waitFor(() -> appUser(bob) != null, 10000));
		ChatPeer bobsDevice = new ChatPeer("bob", "bob-pass");
		Activity profile = openFromAppContacts("Bob Brown");
		TextView lastSeen = (TextView) profile.findViewById(ViewIds.txt_last_seen);
		assertTrue("online shown", StartRun.waitFor(() -> "Online".equals(lastSeen.getText().toString()), 5000));
		bobsDevice.stop();
		assertTrue("bob offline", StartRun.waitFor(() -> !appServer.isOnline("bob"), 5000));
		TextView later = (TextView) openFromAppContacts("Bob Brown").findViewById(ViewIds.txt_last_seen);
		assertTrue("last seen shown", StartRun.waitFor(() -> later.getText().toString().startsWith("Last seen"), 5000));
		System.out.println("bob's profile: " + later.getText());
	}

	/** Bob's profile, opened from the app contacts tab, with its menu's item chosen. */
	private Activity chooseOnBobsProfile(int item) throws Exception {
		assertTrue("bob marked", StartRun.waitFor(() -> appUser(bob) != null, 10000));
		Activity profile = openFromAppContacts("Bob Brown");
		RoboMenu menu = new RoboMenu(profile);
		profile.onCreateOptionsMenu(menu);
		profile.onPrepareOptionsMenu(menu);
		assertNotNull("in the menu", menu.findItem(item));
		profile.onOptionsItemSelected(menu.findItem(item));
		shadowOf(Looper.getMainLooper()).idle();
		return profile;
	}

	@Test
	public void favouriteFromTheProfileMenuListsBobInFavourites() throws Exception {
		chooseOnBobsProfile(ViewIds.menu_add_favorite);
		BuddyListActivity home = Robolectric.buildActivity(BuddyListActivity.class).setup().get();
		List<String> shown = names(tab(home, home.getString(Strings.tab_favorites)));
		System.out.println("favourites tab: " + shown);
		assertEquals(java.util.Collections.singletonList("Bob Brown"), shown);
	}

	@Test
	public void editFromTheProfileMenuHandsTheNewNameToTheAddressBook() throws Exception {
		chooseOnBobsProfile(ViewIds.menu_edit);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity edit = Robolectric.buildActivity(UserProfileEditActivity.class, next).setup().get();
		EditText name = (EditText) edit.findViewById(ViewIds.contact_edit_name);
		assertEquals("Bob Brown", name.getText().toString());
		name.setText("Robert Brown");
		edit.findViewById(ViewIds.contact_edit_save).performClick();
		Intent saved = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, saved.getAction());
		assertEquals(bob, ContentUris.parseId(saved.getData()));
		assertEquals("Robert Brown", saved.getStringExtra(ContactsContract.Intents.Insert.NAME));
	}

	@Test
	public void deleteFromTheProfileMenuRemovesTheDeviceContact() throws Exception {
		Activity profile = chooseOnBobsProfile(ViewIds.menu_delete);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("dialog: " + StartRun.texts(confirm.getWindow().getDecorView()));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		try (Cursor left = profile.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, "_id = " + bob, null, null)) {
			assertEquals(0, left.getCount());
		}
		assertTrue(profile.isFinishing());
	}

	@Test
	public void shareFromTheProfileMenuSendsBobsCard() throws Exception {
		chooseOnBobsProfile(ViewIds.menu_share);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String card = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(card, card.contains("FN:Bob Brown") && card.contains("TEL:15550100002"));
	}

	/** The contact picker as the call screen's add-to-call opens it, with Bob tapped in its list. */
	private SelectContactActivity pickBob(String action, ArrayList<String> alreadySelected) throws Exception {
		assertTrue("bob marked", StartRun.waitFor(() -> appUser(bob) != null, 10000));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectContactActivity.class);
		intent.putExtra("selectContactType", action);
		intent.putExtra("selectedContacts", alreadySelected);
		SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, intent).setup().get();
		ListView list = (ListView) picker.findViewById(ViewIds.buddy_list);
		System.out.println("picker: " + names(list));
		int row = names(list).indexOf("Bob Brown");
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
		return picker;
	}

	@Test
	public void aTapInThePickerReturnsTheContact() throws Exception {
		SelectContactActivity picker = pickBob("ADD_CONTACT_TO_CALL", null);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("bob", shadowOf(picker).getResultIntent().getStringExtra("buddyUserId"));
	}

	@Test
	public void pickingPastTheParticipantLimitShowsItsToast() throws Exception {
		FeatureFlags.set("featureEnable_multiplePickerMode", "true");
		ArrayList<String> ten = new ArrayList<String>(java.util.Collections.nCopies(10, "someone"));
		SelectContactActivity picker;
		try {
			picker = pickBob("NEW_MESSAGE", ten);
		} finally {
			FeatureFlags.set("featureEnable_multiplePickerMode", "false");
		}
		RoboMenu menu = new RoboMenu(picker);
		picker.onCreateOptionsMenu(menu);
		picker.onOptionsItemSelected(menu.findItem(ViewIds.menuDone));
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		assertEquals(picker.getString(Strings.maxParticipantsExceeded, 10), ShadowToast.getTextOfLatestToast());
		assertTrue(!picker.isFinishing());
	}
}
