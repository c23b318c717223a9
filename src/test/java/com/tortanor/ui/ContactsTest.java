/*
 * Exercises the app's contacts, messages, dialer, call log, widget and profile screens as alice,
 * built with Robolectric against servers that start once for the whole class. Before each test the
 * device address book is set up with three contacts and alice logs in. After each test bob's
 * favourite is removed, profile events are filtered and the app exits, because the app's database
 * outlives a single test. Most tests first wait until the server's hints mark bob's device contact
 * as an app user. They then build a screen, act on its views or menu, and check the next started
 * intent, the list rows, or what peer devices receive. Shared helpers pick a contacts tab by
 * title, read row names, open a screen from the app contacts tab and follow started screens until
 * a condition holds.
 */
package com.tortanor.ui;

import static com.tortanor.StartRun.appServer;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.ListView;
import android.widget.TextView;

import com.teltelin.Buddy;
import com.teltelin.Strings;
import com.teltelin.TeltelinApplication;
import com.teltelin.ViewIds;
import com.tortanor.CallPeer;
import com.tortanor.ChatPeer;
import com.tortanor.DeviceContacts;
import com.tortanor.StartRun;
import com.tortanor.ui.favoriteswidget.FavoritesWidgetFactory;
import com.tortanor.ui.favoriteswidget.WidgetService;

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

/**
 * The contacts jobs as alice uses them, with device contacts Bob Brown (bob's number on the
 * servers), Carol and Dave, against the replacement servers.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * The device address book, set up again before each test. Tests add contacts through it and
	 * hide them.
	 */
	private DeviceContacts contacts;
	/**
	 * Bob Brown's device contact id. It is used to find him among native contacts, to check edits
	 * and deletion against the provider, and to drop his favourite after each test.
	 */
	private long bob;
	/**
	 * The logged-in session from StartRun.logIn, used where a test needs the current screen or a
	 * wait on it.
	 */
	private StartRun run;

	@BeforeClass
	public static void startServers() throws Exception {
		// The servers start once per class. Each test only rebuilds the contacts and logs in
		// again.
		StartRun.startServers(true);
	}

	@AfterClass
	public static void stopServers() {
		// The servers stop after the last test of the class.
		StartRun.stopServers();
	}

	@Before
	public void signIn() throws Exception {
		contacts = DeviceContacts.setUp();
		// Only bob's id is kept. Carol's number is stored with a leading + and Dave's without a
		// country code, so the three numbers are in different formats.
		bob = contacts.add("Bob Brown", "15550100002");
		contacts.add("Carol", "+15550100003");
		contacts.add("Dave", "5550100004");
		run = StartRun.logIn("alice");
	}

	@After
	public void exitApp() {
		// the app's database outlives a test: no favourite, call or chat is left for the next
		((com.teltelin.session.FavoritesTable) TeltelinApplication.getInstance().getDatabase().getTable("Favorites_Table")).remove(bob);
		TeltelinApplication.getInstance().getProfileManager().filterEvents(event -> true);
		// Exit comes last, because the clean-up above still uses the running application's
		// database and profile manager.
		TeltelinApplication.getInstance().exitApplication();
	}

	/** The device contact the server's hints marked as an app user. */
	private static Buddy appUser(long contactId) {
		java.util.HashMap<Long, Buddy> device = TeltelinApplication.getInstance().getBuddyListManager().getNativeContacts();
		// Returns null before native contacts are loaded, when the id is absent, and while the
		// contact is not yet marked. This lets waitFor poll it without a null check.
		Buddy buddy = device == null ? null : device.get(contactId);
		return buddy != null && buddy.isTeltelinUser() ? buddy : null;
	}

	/** A contacts tab's list, the tab chosen by its title. */
	private static ListView tab(BuddyListActivity home, String title) {
		ViewPager pager = (ViewPager) home.findViewById(ViewIds.buddy_list_pager);
		// Pages are matched by title, so the tests do not depend on the order of the tabs.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			if (title.equals(pager.getAdapter().getPageTitle(i))) {
				// Selecting the page and then idling the main looper lets the pager attach that
				// page's fragment before it is looked up.
				pager.setCurrentItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				// The tag follows FragmentPagerAdapter's android:switcher:<pager id>:<position>
				// form. For example, page 1 of a pager with id 42 is tagged android:switcher:42:1.
				Fragment page = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
				return (ListView) page.getView().findViewById(ViewIds.buddy_list);
			}
		}
		// An unknown title fails the test instead of returning null.
		throw new AssertionError("no tab " + title);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			// Every adapter item is cast to Buddy, so this helper only suits lists backed by Buddy
			// rows. The names keep the list's order.
			names.add(((Buddy) list.getAdapter().getItem(row)).getDisplayName());
		}
		return names;
	}

	/** Opens the home screen anew, taps the contact in the app contacts tab and opens the screen that starts. */
	private org.robolectric.android.controller.ActivityController<? extends Activity> shown;

	/**
	 * Keeps the started screen's controller in shown, so a test can recreate that same screen
	 * afterwards.
	 */
	private Activity openFromAppContacts(String name) throws Exception {
		BuddyListActivity home = Robolectric.buildActivity(BuddyListActivity.class).setup().get();
		ListView list = tab(home, home.getString(Strings.tab_app_contacts));
		// The row index serves as both the position and the id in the click below.
		int row = names(list).indexOf(name);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// In Robolectric the tap only records the intent. The intent is read back, and its named
		// class is built with it, so the new screen sees the same extras.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
		Activity screen = shown.get();
		// Prints the screen's class and texts to the test log.
		System.out.println("screen: " + screen.getClass().getSimpleName() + " " + StartRun.texts(screen.getWindow().getDecorView()));
		return screen;
	}

	@Test
	public void aDeviceContactWithAUsersNumberShowsInTheAppContactsTab() throws Exception {
		// Polls for up to ten seconds, because the mark arrives from the server after login.
		assertTrue("bob marked", StartRun.waitFor(() -> appUser(bob) != null, 10000));
		// The mark also links the device contact to the user id bob.
		assertEquals("bob", appUser(bob).getUserId().getId());
		BuddyListActivity home = Robolectric.buildActivity(BuddyListActivity.class).setup().get();
		List<String> shown = names(tab(home, home.getString(Strings.tab_app_contacts)));
		System.out.println("app contacts tab: " + shown);
		// The tab must hold Bob Brown alone: Carol and Dave do not appear there.
		assertEquals(java.util.Collections.singletonList("Bob Brown"), shown);
	}

	@Test
	public void aContactOfNoVisibleGroupIsListedOnlyWhileTheHiddenContactsToggleIsChecked() throws Exception {
		long erin = contacts.add("Erin", "5550100005");
		// Once hidden, Erin is no longer in a visible group.
		contacts.hide(erin);
		MainSettingsActivity settings = SettingsScreensTest.open("more_settings_item");
		// The toggle is clicked twice. The first click is expected to check it, so Erin is read
		// in; the second unchecks it, so she is dropped. This assumes the toggle starts unchecked.
		for (boolean checked : new boolean[] { true, false }) {
			SettingsScreensTest.click(settings, "Hidden contacts item");
			// Each click makes the app read native contacts again. Polling until Erin's key
			// matches the expected state keeps the tab from being read too early.
			assertTrue("read again", StartRun.waitFor(() -> TeltelinApplication.getInstance().getBuddyListManager().getNativeContacts().containsKey(erin) == checked, 5000));
			// A new home screen is built each round, so the tab reflects the latest read.
			BuddyListActivity home = Robolectric.buildActivity(BuddyListActivity.class).setup().get();
			List<String> shown = names(tab(home, home.getString(Strings.tab_all_contacts)));
			System.out.println("all contacts tab, hidden contacts " + checked + ": " + shown);
			assertEquals(checked, shown.contains("Erin"));
			// Carol is in a visible group and must be listed in both states.
			assertTrue(shown.contains("Carol"));
		}
	}

	@Test
	public void bobsProfileShowsHimOnlineThenHisLastSeen() throws Exception {
		assertTrue("bob marked", StartRun.waitFor(() -> appUser(bob) != null, 10000));
		// Bob's own device goes online here. Stopping it below takes him offline.
		ChatPeer bobsDevice = new ChatPeer("bob", "bob-pass");
		Activity profile = openFromAppContacts("Bob Brown");
		TextView lastSeen = (TextView) profile.findViewById(ViewIds.txt_last_seen);
		assertTrue("online shown", StartRun.waitFor(() -> "Online".equals(lastSeen.getText().toString()), 5000));
		bobsDevice.stop();
		// The profile is reopened only once the app server reports bob offline, so the new screen
		// shows his last-seen time instead of Online.
		assertTrue("bob offline", StartRun.waitFor(() -> !appServer.isOnline("bob"), 5000));
		TextView later = (TextView) openFromAppContacts("Bob Brown").findViewById(ViewIds.txt_last_seen);
		assertTrue("last seen shown", StartRun.waitFor(() -> later.getText().toString().startsWith("Last seen"), 5000));
		System.out.println("bob's profile: " + later.getText());
	}

	/** Bob's profile, opened from the app contacts tab, with its menu's item chosen. */
	private Activity chooseOnBobsProfile(int item) throws Exception {
		assertTrue("bob marked", StartRun.waitFor(() -> appUser(bob) != null, 10000));
		Activity profile = openFromAppContacts("Bob Brown");
		// The RoboMenu is filled by the profile's own create and prepare callbacks, in the order
		// the framework calls them. Items that prepare hides are therefore absent here as well.
		RoboMenu menu = new RoboMenu(profile);
		profile.onCreateOptionsMenu(menu);
		profile.onPrepareOptionsMenu(menu);
		assertNotNull("in the menu", menu.findItem(item));
		profile.onOptionsItemSelected(menu.findItem(item));
		// Idling runs whatever the selection posted, such as a dialog or a started screen, before
		// the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
		return profile;
	}

	@Test
	public void favouriteFromTheProfileMenuListsBobInFavourites() throws Exception {
		chooseOnBobsProfile(ViewIds.menu_add_favorite);
		BuddyListActivity home = Robolectric.buildActivity(BuddyListActivity.class).setup().get();
		List<String> shown = names(tab(home, home.getString(Strings.tab_favorites)));
		System.out.println("favourites tab: " + shown);
		// A single Bob Brown row is expected.
		assertEquals(java.util.Collections.singletonList("Bob Brown"), shown);
	}

	@Test
	public void theFavouritesTabStillListsOnlyBobWhenTheHomeScreenIsRecreated() throws Exception {
		chooseOnBobsProfile(ViewIds.menu_add_favorite);
		org.robolectric.android.controller.ActivityController<BuddyListActivity> controller = Robolectric.buildActivity(BuddyListActivity.class).setup();
		// The favourites tab is shown before recreate, so the pager has to restore that page. A
		// duplicate Bob Brown afterwards would fail the singleton check.
		tab(controller.get(), controller.get().getString(Strings.tab_favorites));
		BuddyListActivity home = controller.recreate().get();
		List<String> shown = names(tab(home, home.getString(Strings.tab_favorites)));
		System.out.println("favourites tab after recreation: " + shown);
		assertEquals(java.util.Collections.singletonList("Bob Brown"), shown);
	}

	@Test
	public void bobsProfileStillShowsHisDetailsWhenRecreated() throws Exception {
		assertTrue("bob marked", StartRun.waitFor(() -> appUser(bob) != null, 10000));
		openFromAppContacts("Bob Brown");
		// shown holds the profile's controller, so recreate replaces that exact screen with a new
		// instance, which must still show the name.
		Activity profile = shown.recreate().get();
		assertEquals("Bob Brown", ((TextView) profile.findViewById(ViewIds.contact_info_name)).getText().toString());
	}

	@Test
	public void chatFromTheProfileMenuOpensBobsChat() throws Exception {
		chooseOnBobsProfile(ViewIds.menu_chat);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("a screen started", next);
		assertEquals(TimeLineActivity.class.getName(), next.getComponent().getClassName());
		// The chat is keyed by the user id bob, not by the contact's name.
		assertEquals("bob", next.getStringExtra("buddyUserId"));
	}

	@Test
	public void editFromTheProfileMenuHandsTheNewNameToTheAddressBook() throws Exception {
		chooseOnBobsProfile(ViewIds.menu_edit);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity edit = Robolectric.buildActivity(UserProfileEditActivity.class, next).setup().get();
		EditText name = (EditText) edit.findViewById(ViewIds.contact_edit_name);
		// The edit screen starts filled with the device contact's current name.
		assertEquals("Bob Brown", name.getText().toString());
		name.setText("Robert Brown");
		edit.findViewById(ViewIds.contact_edit_save).performClick();
		// Saving does not write to the provider here. Instead it starts an ACTION_EDIT intent for
		// bob's contact, with the new name in the Insert.NAME extra.
		Intent saved = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, saved.getAction());
		// parseId reads the trailing id of the contact URI, which must be bob's id.
		assertEquals(bob, ContentUris.parseId(saved.getData()));
		assertEquals("Robert Brown", saved.getStringExtra(ContactsContract.Intents.Insert.NAME));
	}

	@Test
	public void bobsEditScreenStillShowsHisNameWhenRecreated() throws Exception {
		chooseOnBobsProfile(ViewIds.menu_edit);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The name field is checked in the new instance that recreate produced.
		Activity edit = Robolectric.buildActivity(UserProfileEditActivity.class, next).setup().recreate().get();
		assertEquals("Bob Brown", ((EditText) edit.findViewById(ViewIds.contact_edit_name)).getText().toString());
	}

	@Test
	public void deleteFromTheProfileMenuRemovesTheDeviceContact() throws Exception {
		Activity profile = chooseOnBobsProfile(ViewIds.menu_delete);
		// The delete item asks for confirmation first, so the latest dialog is that confirmation.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("dialog: " + StartRun.texts(confirm.getWindow().getDecorView()));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Querying the contacts provider by _id after confirming must find zero rows.
		try (Cursor left = profile.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, "_id = " + bob, null, null)) {
			assertEquals(0, left.getCount());
		}
		// The profile closes itself once its contact is deleted.
		assertTrue(profile.isFinishing());
	}

	@Test
	public void shareFromTheProfileMenuSendsBobsCard() throws Exception {
		chooseOnBobsProfile(ViewIds.menu_share);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The share item starts a chooser whose EXTRA_INTENT wraps the ACTION_SEND. The text is
		// checked for the vCard FN and TEL lines.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String card = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(card, card.contains("FN:Bob Brown") && card.contains("TEL:15550100002"));
	}

	/** The contact picker as the call screen's add-to-call opens it, with Bob tapped in its list. */
	private SelectContactActivity pickBob(String action, ArrayList<String> alreadySelected) throws Exception {
		assertTrue("bob marked", StartRun.waitFor(() -> appUser(bob) != null, 10000));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectContactActivity.class);
		// selectContactType sets the picker's mode, and selectedContacts holds the entries already
		// chosen.
		intent.putExtra("selectContactType", action);
		intent.putExtra("selectedContacts", alreadySelected);
		SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, intent).setup().get();
		ListView list = (ListView) picker.findViewById(ViewIds.buddy_list);
		System.out.println("picker: " + names(list));
		int row = names(list).indexOf("Bob Brown");
		// The tap uses the row's index as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
		return picker;
	}

	@Test
	public void aTapInThePickerReturnsTheContact() throws Exception {
		// In ADD_CONTACT_TO_CALL mode, a single tap ends the picker.
		SelectContactActivity picker = pickBob("ADD_CONTACT_TO_CALL", null);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("bob", shadowOf(picker).getResultIntent().getStringExtra("buddyUserId"));
	}

	@Test
	public void pickingPastTheParticipantLimitShowsItsToast() throws Exception {
		// Ten entries are already selected, so tapping Bob makes eleven.
		ArrayList<String> ten = new ArrayList<String>(java.util.Collections.nCopies(10, "someone"));
		SelectContactActivity picker = pickBob("NEW_MESSAGE", ten);
		RoboMenu menu = new RoboMenu(picker);
		picker.onCreateOptionsMenu(menu);
		// Done with eleven chosen shows maxParticipantsExceeded formatted with 10 and keeps the
		// picker open.
		picker.onOptionsItemSelected(menu.findItem(ViewIds.menuDone));
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		assertEquals(picker.getString(Strings.maxParticipantsExceeded, 10), ShadowToast.getTextOfLatestToast());
		assertTrue(!picker.isFinishing());
	}

	@Test
	public void aSentChatIsListedInMessagesAndItsRowOpensTheChat() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TimeLineActivity.class);
		open.putExtra("buddyUserId", "bob");
		TimeLineActivity chat = Robolectric.buildActivity(TimeLineActivity.class, open).setup().get();
		((EditText) chat.findViewById(ViewIds.CHAT_TEXT_INPUT)).setText("hello bob");
		chat.findViewById(ViewIds.CHAT_SEND).performClick();
		// The chat is finished before the messages list is read. The sent chat must be the first
		// row.
		chat.finish();
		ListView list = (ListView) StartRun.messagesList().findViewById(ViewIds.event_log_list);
		// Tapping row 0 must reopen the chat with bob.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TimeLineActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("bob", next.getStringExtra("buddyUserId"));
	}

	@Test
	public void aReceivedChatIsListedAndMultiSelectDeletesIt() throws Exception {
		ChatPeer bobsDevice = new ChatPeer("bob", "bob-pass");
		try {
			bobsDevice.chat("alice", "hi alice");
			MessageLogActivity messages = StartRun.messagesList();
			ListView list = (ListView) messages.findViewById(ViewIds.event_log_list);
			// A long click on the first row starts multi-select with that row chosen.
			list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
			RoboMenu menu = new RoboMenu(messages);
			messages.onCreateOptionsMenu(menu);
			messages.onOptionsItemSelected(menu.findItem(ViewIds.menu_delete_selected));
			// Deletion is polled rather than checked once, because the list may update later.
			assertTrue("deleted", StartRun.waitFor(() -> list.getAdapter().getCount() == 0, 5000));
		} finally {
			// Bob's device is stopped even when a step fails.
			bobsDevice.stop();
		}
	}

	@Test
	public void theMessagesListsButtonOpensNewMessageAndNewGroup() throws Exception {
		MessageLogActivity messages = Robolectric.buildActivity(MessageLogActivity.class).setup().get();
		ViewGroup fab = (ViewGroup) messages.findViewById(ViewIds.floating_action_button);
		// Child 3 is clicked before each choice to open the choices. Child 0 is expected to start
		// a new message.
		fab.getChildAt(3).performClick();
		fab.getChildAt(0).performClick();
		Intent message = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TimeLineActivity.class.getName(), message.getComponent().getClassName());
		fab.getChildAt(3).performClick();
		// After child 3 is clicked again, child 2 must start the group chat flow with the contacts
		// selector flag set.
		fab.getChildAt(2).performClick();
		Intent group = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(group.getBooleanExtra("new_group_chat_open_contacts_selector", false));
	}

	/** The intent a tap on a RemoteViews row fills in (its click response). */
	private static Intent fillIn(RemoteViews row) throws Exception {
		// Reads RemoteViews' private mActions list by reflection.
		java.lang.reflect.Field actions = RemoteViews.class.getDeclaredField("mActions");
		actions.setAccessible(true);
		for (Object action : (List<?>) actions.get(row)) {
			// For each action, the class chain is walked upward, because the mResponse field may
			// be declared on a parent action class. The first response found supplies its
			// mFillIntent. The method returns null when no action has a response.
			for (Class<?> type = action.getClass(); type != null; type = type.getSuperclass()) {
				for (java.lang.reflect.Field field : type.getDeclaredFields()) {
					if (field.getName().equals("mResponse")) {
						field.setAccessible(true);
						Object response = field.get(action);
						java.lang.reflect.Field fill = response.getClass().getDeclaredField("mFillIntent");
						fill.setAccessible(true);
						return (Intent) fill.get(response);
					}
				}
			}
		}
		return null;
	}

	@Test
	public void theFavouritesWidgetListsBobAndATapOpensHisChat() throws Exception {
		chooseOnBobsProfile(ViewIds.menu_add_favorite);
		android.app.Application app = RuntimeEnvironment.getApplication();
		FavoritesWidgetFactory widget = new FavoritesWidgetFactory(app, new Intent(app, WidgetService.class));
		// onDataSetChanged loads the favourites before getCount is read, in the order a widget
		// host calls them.
		widget.onDataSetChanged();
		assertEquals(1, widget.getCount());
		RemoteViews row = widget.getViewAt(0);
		// Applying the RemoteViews into a throwaway FrameLayout inflates the row, so its text1
		// label can be read.
		TextView name = (TextView) row.apply(app, new FrameLayout(app)).findViewById(android.R.id.text1);
		System.out.println("widget: " + name.getText());
		assertEquals("Bob Brown", name.getText().toString());
		// the launcher fills the tapped row's extras into the widget's template intent
		Intent tap = new Intent(app, SplashActivity.class).putExtra("launched_from_widget", true);
		// With flags 0, fillIn merges the row's extras and sets only the fields the template
		// lacks, so the row's values are joined with launched_from_widget.
		tap.fillIn(fillIn(row), 0);
		// Splash is built with the combined intent and must forward to bob's chat.
		Robolectric.buildActivity(SplashActivity.class, tap).setup();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(TimeLineActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("bob", next.getStringExtra("buddyUserId"));
	}

	@Test
	public void theConnectivityIndicatorShowsWhileTheAppServerIsDown() throws Exception {
		MessageLogActivity messages = Robolectric.buildActivity(MessageLogActivity.class).setup().get();
		TextView text = (TextView) messages.findViewById(ViewIds.connectivity_indicator_text);
		String trying = messages.getString(Strings.connectivity_trying_to_connect);
		// The app server is started again in finally, so later tests and the wait for reconnection
		// below find it running.
		appServer.stop();
		try {
			// Allows up to 15 seconds for the app to notice the loss. The panel flag is read
			// directly from the activity.
			assertTrue("shown", StartRun.waitFor(() -> messages.mConnectivityPanelIsShown && trying.equals(text.getText().toString()), 15000));
			System.out.println("indicator: " + text.getText());
		} finally {
			appServer.start();
		}
		// the panel slides away a moment after the app is connected again
		assertTrue("gone", StartRun.waitFor(() -> !messages.mConnectivityPanelIsShown
				&& messages.getString(Strings.connectivity_connected).equals(text.getText().toString()), 30000));
	}

	@Test
	public void thePhonesDialerOpensBobsProfileFromHisNumber() throws Exception {
		assertTrue("bob marked", StartRun.waitFor(() -> appUser(bob) != null, 10000));
		// A CALL_PRIVILEGED intent with bob's tel: number must open his profile instead of placing
		// a call.
		SplashLaunchTest.launch(run, new Intent("android.intent.action.CALL_PRIVILEGED", android.net.Uri.parse("tel:15550100002")));
		System.out.println("screen: " + run.getCurrent().getClass().getSimpleName() + " " + StartRun.texts(run.getCurrent().getWindow().getDecorView()));
		assertTrue(run.getCurrent() instanceof UserProfileActivity);
		assertTrue(StartRun.texts(run.getCurrent().getWindow().getDecorView()).contains("bob"));
	}

	@Test
	public void theAddressBooksRowOfTheAppOpensBobsProfile() throws Exception {
		assertTrue("bob marked", StartRun.waitFor(() -> appUser(bob) != null, 10000));
		long row;
		// The app's own data row for bob is found by contact_id and its custom mimetype. Its _id
		// forms the Data URI that the view intent targets.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "_id" },
				"contact_id = ? AND mimetype = ?", new String[] { String.valueOf(bob), "vnd.android.cursor.item/vnd.com.m2syncadapter.profile" }, null)) {
			assertTrue(c.moveToFirst());
			row = c.getLong(0);
		}
		Intent view = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, row));
		// setClass sends the ACTION_VIEW straight to the profile screen.
		Activity profile = Robolectric.buildActivity(UserProfileActivity.class, view.setClass(RuntimeEnvironment.getApplication(), UserProfileActivity.class)).setup().get();
		List<String> shown = StartRun.texts(profile.getWindow().getDecorView());
		System.out.println("screen: UserProfileActivity " + shown);
		assertTrue(shown.contains("bob") && shown.contains("15550100002"));
		profile.findViewById(ViewIds.contact_info_call).performClick();
		// Call on the profile records bob as the pending callee, so the call goes through the app.
		assertEquals("bob", TeltelinApplication.getInstance().getCallLogManager().getPendingCallee());
	}

	@Test
	public void bobsMessageAndCallAreNamedAfterHisDeviceContact() throws Exception {
		assertTrue("bob marked", StartRun.waitFor(() -> appUser(bob) != null, 10000));
		android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		List<String> names = new ArrayList<String>();
		ChatPeer bobsDevice = new ChatPeer("bob", "bob-pass");
		try {
			bobsDevice.chat("alice", "hi alice");
			// Exactly one notification is expected after the chat, so the missed call's
			// notification below is at index 1.
			assertTrue(StartRun.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1, 5000));
			names.add(shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle().toString());
			// Index 1 of the list's texts is taken as the row's name.
			names.add(StartRun.texts(StartRun.messagesList().findViewById(ViewIds.event_log_list)).get(1));
			names.add(Robolectric.buildActivity(TimeLineActivity.class, new Intent().putExtra("buddyUserId", "bob")).setup().get().getSupportActionBar().getTitle().toString());
		} finally {
			bobsDevice.stop();
		}
		// A ring timeout of 1500 ms makes the unanswered call end quickly, so the incoming screen
		// finishes and a missed call is logged within the waits.
		appServer.setRingTimeout(1500);
		CallPeer bobsPhone = new CallPeer("bob", "bob-pass");
		try {
			bobsPhone.send(UnansweredCallTest.dial("alice"));
			assertTrue(run.until(10000, () -> run.getCurrent() instanceof AudioCallScreenActivity));
			Activity screen = run.getCurrent();
			names.add(StartRun.texts(screen.getWindow().getDecorView()).get(0));
			// The incoming screen must finish by itself once the ring times out.
			assertTrue(run.until(15000, screen::isFinishing));
			// The greedy .* removes everything up to the last ": ". For example, "Missed call: Bob
			// Brown" becomes "Bob Brown".
			names.add(shadowOf(shadowOf(manager).getAllNotifications().get(1)).getContentText().toString().replaceFirst(".*: ", ""));
			ListView list = (ListView) Robolectric.buildActivity(CallLogActivity.class).setup().get().findViewById(ViewIds.event_log_list);
			assertTrue(StartRun.waitFor(() -> list.getAdapter().getCount() > 0, 5000));
			// Index 1 of the newest call log row's texts is taken as the name.
			names.add(StartRun.texts(list.getAdapter().getView(0, null, list)).get(1));
		} finally {
			bobsPhone.stop();
		}
		// the message's notification, its messages list row, the chat's title, the incoming call screen, the missed call's notification, its call log row
		System.out.println("bob named: " + names);
		// All six places must show the device contact's name.
		assertEquals(java.util.Collections.nCopies(6, "Bob Brown"), names);
	}

	@Test
	public void t9FindsBobFrom262AndATapCallsHim() throws Exception {
		assertTrue("bob marked", StartRun.waitFor(() -> appUser(bob) != null, 10000));
		DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
		// Keys 2, 6, 2 spell Bob on a phone keypad: B is on 2, O on 6 and B on 2.
		for (int key : new int[] { ViewIds.keyTwo, ViewIds.keySix, ViewIds.keyTwo }) {
			dialer.findViewById(key).performClick();
		}
		ListView results = (ListView) dialer.findViewById(ViewIds.searchResults);
		assertTrue("found", StartRun.waitFor(() -> results.getAdapter().getCount() > 0, 5000));
		View row = results.getAdapter().getView(0, null, results);
		System.out.println("T9 262: " + StartRun.texts(row));
		assertTrue(StartRun.texts(row).contains("Bob Brown"));
		// The tap is idled so the call it starts is recorded before the checks.
		results.performItemClick(row, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("tap: " + next);
		assertEquals(CallProcessingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("bob", TeltelinApplication.getInstance().getCallLogManager().getPendingCallee()); // through the app, not a call-out
	}

	@Test
	public void theDialersCountryPickerRewritesTheCountryCode() throws Exception {
		DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
		TextView number = (TextView) dialer.findViewById(ViewIds.numberInput);
		// The number starts with the +1 country code, which the picker is expected to replace.
		number.setText("+15550100003");
		dialer.findViewById(ViewIds.countryFlag).performClick();
		AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = countries.getListView();
		// Scans the country dialog's rows and taps the first one that mentions United Kingdom.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (StartRun.texts(list.getAdapter().getView(i, null, list)).toString().contains("United Kingdom")) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("number: " + number.getText());
		// Every character except + and digits is stripped before comparing, so spacing the field
		// adds does not matter. +1 is replaced by +44 and the rest is kept: +15550100003 becomes
		// +445550100003.
		assertEquals("+445550100003", number.getText().toString().replaceAll("[^+0-9]", ""));
	}

	/** Starts each screen the app asks for until the condition holds. */
	private static boolean followUntil(java.util.function.BooleanSupplier condition, long millis) throws Exception {
		return StartRun.waitFor(() -> {
			// Each poll starts at most one pending screen, built with the intent the app started.
			// A chain of started screens therefore advances one step per poll until the condition
			// holds or time runs out.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				try {
					Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
				} catch (ClassNotFoundException e) {
					// The supplier cannot throw a checked exception, so a missing class is turned
					// into a test failure.
					throw new AssertionError(e);
				}
			}
			return condition.getAsBoolean();
		}, millis);
	}

	/** Dials bob's number (bob is not logged in) and follows the call's screens until the call log lists it. */
	private CallLogActivity callBobsNumber() throws Exception {
		return callNumber("15550100002", "Bob Brown");
	}

	/** Dials the number (its user is not logged in) and follows the call's screens until the call log lists it under the name. */
	private CallLogActivity callNumber(String number, String name) throws Exception {
		// The call log is built before dialing, and the same list is polled once the call has been
		// followed.
		CallLogActivity callLog = Robolectric.buildActivity(CallLogActivity.class).setup().get();
		ListView list = (ListView) callLog.findViewById(ViewIds.event_log_list);
		DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
		((TextView) dialer.findViewById(ViewIds.numberInput)).setText(number);
		dialer.findViewById(ViewIds.call).performClick();
		// 15 seconds covers the call ending unanswered and then being logged.
		assertTrue("logged under the name", followUntil(() -> row(list, name) >= 0, 15000));
		System.out.println("screen: CallLogActivity " + StartRun.texts(list));
		return callLog;
	}

	private static int bobsRow(ListView list) {
		return row(list, "Bob Brown");
	}

	private static int row(ListView list, String name) {
		// Returns the first row whose texts contain the name, or -1 when none does, which
		// followUntil treats as not yet logged.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (StartRun.texts(list.getAdapter().getView(i, null, list)).contains(name)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void aCallIsLoggedUnderTheContactsNameAndItsRowOpensTheContact() throws Exception {
		ListView list = (ListView) callBobsNumber().findViewById(ViewIds.event_log_list);
		int row = bobsRow(list);
		// Tapping the logged row must open the contact's profile.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void callLogMultiSelectStartsAGroupChatWithTheSelectedCalls() throws Exception {
		long carol = contacts.add("Carol Clark", "15550100007");
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null); // the address book tells of her
		// Twenty seconds, twice the usual wait, leaves room for the reload that the change notice
		// triggers.
		assertTrue("bob and carol marked", StartRun.waitFor(() -> appUser(bob) != null && appUser(carol) != null, 20000));
		// Both numbers are dialed without the leading 1 that the stored numbers have, yet they are
		// still logged under the contacts' names.
		callNumber("5550100002", "Bob Brown");
		CallLogActivity callLog = callNumber("5550100007", "Carol Clark");
		ListView list = (ListView) callLog.findViewById(ViewIds.event_log_list);
		int row = bobsRow(list);
		// A long click on bob's row starts multi-select, and a plain click then adds carol's row.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
		row = row(list, "Carol Clark");
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		RoboMenu menu = new RoboMenu(callLog);
		callLog.onCreateOptionsMenu(menu);
		assertEquals("New group chat", menu.findItem(ViewIds.menu_multi_select_action).getTitle().toString()); // the action bar's item
		callLog.onOptionsItemSelected(menu.findItem(ViewIds.menu_multi_select_action));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TimeLineActivity.class.getName(), next.getComponent().getClassName());
		// The action must open a new group chat rather than a chat with a single user.
		assertTrue(next.getBooleanExtra("new_group_chat", false));
		ChatPeer bobsDevice = new ChatPeer("bob", "bob-pass");
		ChatPeer carolsDevice = new ChatPeer("carol", "carol-pass");
		try {
			TimeLineActivity chat = Robolectric.buildActivity(TimeLineActivity.class, next).setup().get();
			((EditText) chat.findViewById(ViewIds.CHAT_TEXT_INPUT)).setText("Lunch, both of you?");
			chat.findViewById(ViewIds.CHAT_SEND).performClick();
			// Both peers must receive the message within ten seconds. got also guards the printout
			// below, so it does not index empty lists.
			boolean got = StartRun.waitFor(() -> !bobsDevice.received.isEmpty() && !carolsDevice.received.isEmpty(), 10000);
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + "; bob gets " + (got ? bobsDevice.received.get(0).text : "nothing")
					+ "; carol gets " + (got ? carolsDevice.received.get(0).text : "nothing"));
			assertTrue("bob and carol get it", got);
			assertEquals("Lunch, both of you?", bobsDevice.received.get(0).text);
			assertEquals("Lunch, both of you?", carolsDevice.received.get(0).text);
		} finally {
			bobsDevice.stop();
			carolsDevice.stop();
		}
	}

	@Test
	public void theBackToCallButtonShowsOnOtherScreensDuringACallAndReturnsToIt() throws Exception {
		assertTrue("bob marked", StartRun.waitFor(() -> appUser(bob) != null, 10000));
		ChatPeer bobsDevice = new ChatPeer("bob", "bob-pass");
		try {
			// Call on bob's profile. followUntil starts the screens the call asks for until the
			// call log manager reports a call in progress.
			openFromAppContacts("Bob Brown").findViewById(ViewIds.contact_info_call).performClick();
			assertTrue("calling", followUntil(() -> TeltelinApplication.getInstance().getCallLogManager().isInCall(), 10000));
			BuddyListActivity home = Robolectric.buildActivity(BuddyListActivity.class).setup().get();
			View back = home.findViewById(ViewIds.back_to_call_button);
			// A home screen built during the call must show the back-to-call button.
			assertEquals(View.VISIBLE, back.getVisibility());
			back.performClick();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			System.out.println("back to call: " + next.getComponent().getShortClassName());
			// The button must open the screen class that the active call names, whatever kind of
			// call it is.
			assertEquals(TeltelinApplication.getInstance().getCallLogManager().getActiveCall().getCallScreenActivity().getName(),
					next.getComponent().getClassName());
		} finally {
			bobsDevice.stop();
		}
	}
}
