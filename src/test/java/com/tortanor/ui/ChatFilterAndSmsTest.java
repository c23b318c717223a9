/*
 * UI tests for the media view's filter flow, saving and manual download of received pictures, and
 * chats texted through the device's SMS. The servers start once per class through StartRun. Before
 * each test, two device contacts are added and the user "alice" logs in. Screens are built by hand
 * through open, which keeps each controller so that exitApp can pause, stop and destroy them after
 * each test. next turns the last intent the application started into a live activity, so a tap
 * that starts a screen is followed by next before that screen is used. SMS tests first install a
 * proxy SMS service, then read what ShadowSmsManager recorded.
 */
package com.tortanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.teltelin.Buddy;
import com.teltelin.BuddyEvents;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;
import com.teltelin.ViewIds;
import com.teltelin.chat.ChatStateHelper;
import com.teltelin.ui.ImageFilterFragment;
import com.teltelin.util.Serializer;
import com.tortanor.ChatPeer;
import com.tortanor.DeviceContacts;
import com.tortanor.StartRun;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A picture filtered from the media view, a received picture saved to the gallery, and a chat
 * with a device contact who isn't an app user, texted through the device's SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFilterAndSmsTest {
	/**
	 * The contact id that DeviceContacts.add returned for Bob Brown. The send method toggle test
	 * looks him up by it in the native contacts map.
	 */
	private long bob;
	/**
	 * Every controller that open built, in order of opening. exitApp tears them down and empties
	 * the list.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	@BeforeClass
	public static void startServers() throws Exception {
		// Runs once for the class; the servers stay up for every test until stopServers.
		StartRun.startServers(true);
	}

	@AfterClass
	public static void stopServers() {
		StartRun.stopServers();
	}

	@Before
	public void logIn() throws Exception {
		DeviceContacts contacts = DeviceContacts.setUp();
		// Carol is stored with a leading plus and Bob without one. The SMS tests assert these
		// exact strings as destination addresses.
		contacts.add("Carol", "+15550100003");
		bob = contacts.add("Bob Brown", "15550100002");
		StartRun.logIn("alice");
	}

	@After
	public void exitApp() {
		for (ActivityController<? extends Activity> screen : screens) {
			// Each screen goes through pause, stop and destroy. The list is then cleared, so after
			// the mid-test exitApp in the messages-list test, the later @After call closes only
			// the screens opened after it.
			screen.pause().stop().destroy();
		}
		screens.clear();
		// The application exits only after its screens are destroyed, ending the session that
		// logIn started.
		TeltelinApplication.getInstance().exitApplication();
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup takes the activity through create, start, postCreate, resume and visible, so the
		// returned screen is laid out and can be clicked.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		// Logs the texts of the whole window, as StartRun.texts collects them, so the screen each
		// step reached can be read in the test output.
		System.out.println(type.getSimpleName() + ": " + StartRun.texts(screen.get().getWindow().getDecorView()));
		return screen.get();
	}

	/** The screen the last tap started, opened. */
	private Activity next() throws Exception {
		// getNextStartedActivity removes the intent it returns, so each call to next takes the
		// next started screen. Null fails the assertion as "no screen started".
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("a screen started", intent);
		// The class to build comes from the intent's component, so next can open whichever screen
		// the tap started without naming it.
		return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	private static Uri picture(String name) throws Exception {
		// A 40x30 bitmap filled with one color and written as a PNG into the cache dir under the
		// given name gives the media view a real file to decode.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 40));
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	@Test
	public void aFilterChosenFromTheMediaViewIsThePictureItSends() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaViewActivity.class);
		intent.putExtra(MediaViewActivity.FILE_URI, picture("photo.png"));
		intent.putExtra(MediaViewActivity.MIME_TYPE, "image/png");
		MediaViewActivity media = open(MediaViewActivity.class, intent);
		media.findViewById(ViewIds.filter_button).performClick();
		// Tapping filter must finish the media view rather than leave it under the filters screen.
		assertTrue("the filters take the media view's place", media.isFinishing());
		Activity filters = next();
		// Runs the main thread's pending work, so the filter fragment's container holds its grid
		// before the grid's children are read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup grid = (ViewGroup) ((ViewGroup) filters.findViewById(ViewIds.filter_fragment_container)).getChildAt(0);
		System.out.println("filters shown: " + grid.getChildCount());
		// The third filter, index 2, is tapped; the intent it starts must carry that same index in
		// EXTRA_FILTER_INDEX.
		grid.getChildAt(2).performClick();
		Intent filtered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// FLAG_ACTIVITY_FORWARD_RESULT makes the started media view hand its result to the
		// activity that started the filters, not to the filters screen.
		assertTrue("the answer goes to the chat", (filtered.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		assertEquals(2, filtered.getIntExtra(ImageFilterFragment.EXTRA_FILTER_INDEX, -1));
		// The filtered intent opens as a new media view. It must show a preview and, on send,
		// finish with RESULT_OK and a nonempty file under FILE_URI.
		MediaViewActivity result = open(MediaViewActivity.class, filtered);
		assertNotNull(((ImageView) result.findViewById(ViewIds.media_preview)).getDrawable());
		result.findViewById(ViewIds.send_button).performClick();
		Uri sent = shadowOf(result).getResultIntent().getParcelableExtra(MediaViewActivity.FILE_URI);
		System.out.println("media view sends " + sent);
		assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
		assertTrue(new File(sent.getPath()).length() > 0);
	}

	/** The phone's SMS service, which Robolectric lacks: SmsManager asks it for the subscription. */
	private static void deviceSms() throws Exception {
		// ISms is looked up by name, since it is an internal platform interface that the SDK does
		// not expose.
		Class<?> type = Class.forName("com.android.internal.telephony.ISms");
		// Every method of the proxy returns 1 when it returns int, false when it returns boolean,
		// and null otherwise, whatever its arguments.
		Object service = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null);
		// The proxy goes into TelephonyManager's static sISms field, so the platform reads it
		// there.
		ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", service);
	}

	@Test
	public void aContactWhoIsNotAnAppUserIsTextedBySmsFromTheChat() throws Exception {
		deviceSms();
		BuddyListActivity home = open(BuddyListActivity.class, new Intent(RuntimeEnvironment.getApplication(), BuddyListActivity.class));
		ViewPager pager = (ViewPager) home.findViewById(ViewIds.buddy_list_pager);
		ListView list = null;
		// Walks every pager page and picks the one titled with the all-contacts tab string.
		// Selecting it and idling creates its fragment, which is then found by the
		// "android:switcher:<pager id>:<position>" tag built here.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			if (home.getString(Strings.tab_all_contacts).equals(pager.getAdapter().getPageTitle(i))) {
				pager.setCurrentItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				Fragment page = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
				list = (ListView) page.getView().findViewById(ViewIds.buddy_list);
			}
		}
		// Copied into a local that isn't reassigned, so the lambda below can capture it. It is
		// still null if no page title matched.
		ListView contacts = list;
		assertTrue(StartRun.waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0, 5000));
		int row = 0;
		// The adapter's rows are Buddy items. The loop stops at the first whose display name is
		// exactly Carol.
		while (!"Carol".equals(((Buddy) contacts.getAdapter().getItem(row)).getDisplayName())) {
			row++;
		}
		// The row's view is built fresh from the adapter, and the row index is passed as both
		// position and id.
		contacts.performItemClick(contacts.getAdapter().getView(row, null, contacts), row, row);
		Activity profile = next();
		profile.findViewById(ViewIds.contact_info_chat).performClick();
		TimeLineActivity chat = (TimeLineActivity) next();
		((EditText) chat.findViewById(ViewIds.CHAT_TEXT_INPUT)).setText("hi carol");
		chat.findViewById(ViewIds.CHAT_SEND).performClick();
		// The last multipart send that ShadowSmsManager recorded. The text may be split into
		// parts, so the parts are joined before they are compared.
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertNotNull("an SMS sent", sms);
		System.out.println("SMS to " + sms.getDestinationAddress() + ": " + sms.getParts());
		// The destination is the number stored for Carol, plus sign included.
		assertEquals("+15550100003", sms.getDestinationAddress());
		assertEquals("hi carol", String.join("", sms.getParts()));
		ListView messages = (ListView) chat.findViewById(ViewIds.chat_messages);
		String sentBySms = chat.getString(Strings.chat_status_sms);
		// Exactly one row, the SMS just sent; its texts must hold the message and the SMS status
		// string.
		assertTrue(StartRun.waitFor(() -> messages.getAdapter().getCount() == 1, 5000));
		String shown = StartRun.texts(messages.getAdapter().getView(0, null, messages)).toString();
		System.out.println("alice sees: " + shown);
		assertTrue(shown, shown.contains("hi carol") && shown.contains(sentBySms));
	}

	@Test
	public void anSmsChatIsListedInMessagesAndItsRowReopensItBySms() throws Exception {
		deviceSms();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeLineActivity.class); // as carol's contact screen opens it
		// The chat is keyed by Carol's phone number as its user id, not by an app user id.
		intent.putExtra("buddyUserId", "+15550100003");
		intent.putExtra(ChatStateHelper.SERVICE, (int) TServiceId.EfringOut.getCode());
		intent.putExtra("DisplayNameKey", "Carol");
		TimeLineActivity chat = open(TimeLineActivity.class, intent);
		((EditText) chat.findViewById(ViewIds.CHAT_TEXT_INPUT)).setText("hi carol");
		chat.findViewById(ViewIds.CHAT_SEND).performClick();
		// alice leaves the app and comes back: the messages list is read back from the database
		exitApp();
		// Logs in again after exitApp. exitApp has closed this chat's controller and emptied
		// screens, so @After tears down only the screens opened from here on.
		StartRun.logIn("alice");
		ListView list = (ListView) StartRun.messagesList().findViewById(ViewIds.event_log_list);
		// Row 0 of the messages list must be this conversation, the only one this test wrote.
		assertTrue(StartRun.texts(list.getAdapter().getView(0, null, list)).contains("hi carol"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The reopened chat gets only what the row's intent carries, and its send must still go to
		// Carol's number as an SMS.
		TimeLineActivity again = (TimeLineActivity) next();
		((EditText) again.findViewById(ViewIds.CHAT_TEXT_INPUT)).setText("still there?");
		again.findViewById(ViewIds.CHAT_SEND).performClick();
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		System.out.println("SMS to " + sms.getDestinationAddress() + ": " + sms.getParts());
		assertEquals("+15550100003", sms.getDestinationAddress());
		assertEquals("still there?", String.join("", sms.getParts()));
	}

	@Test
	public void theSendMethodToggleTextsAnAppUserAtHisNumber() throws Exception {
		deviceSms();
		// Polls up to 10000 until the native contact under bob's contact id exists and is marked
		// as an app user, before his chat is opened.
		assertTrue("bob marked", StartRun.waitFor(() -> {
			Buddy buddy = TeltelinApplication.getInstance().getBuddyListManager().getNativeContacts().get(bob);
			return buddy != null && buddy.isTeltelinUser();
		}, 10000));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeLineActivity.class);
		intent.putExtra("buddyUserId", "bob");
		intent.putExtra("DisplayNameKey", "Bob Brown");
		TimeLineActivity chat = open(TimeLineActivity.class, intent);
		View toggle = chat.findViewById(ViewIds.SEND_METHOD_TOGGLE);
		assertTrue("the send method toggle shows", toggle.isShown());
		// One tap on the toggle switches the send method. The message below must then go by SMS to
		// his device number, 15550100002, exactly as stored.
		toggle.performClick();
		((EditText) chat.findViewById(ViewIds.CHAT_TEXT_INPUT)).setText("hi bob by sms");
		chat.findViewById(ViewIds.CHAT_SEND).performClick();
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		System.out.println("SMS to " + sms.getDestinationAddress() + ": " + sms.getParts());
		assertEquals("15550100002", sms.getDestinationAddress());
	}

	@Test
	public void withSaveToGalleryAReceivedPictureGoesToTheGallery() throws Exception {
		MessageSettingsActivity settings = open(MessageSettingsActivity.class, new Intent());
		CompoundButton save = (CompoundButton) settings.findViewById(ViewIds.MESSAGE_SETTINGS_MEDIA_ACTION_BUTTON);
		// Checking the save switch is the only setting this test changes; a received picture must
		// then land in the gallery folder.
		save.setChecked(true);
		ChatPeer bobsDevice = new ChatPeer("bob", "bob-pass");
		try {
			bobsDevice.chat("alice", pictureMessage());
			// The folder is the external media folder followed by the value BuddyEvents gives for
			// "images_files_dir".
			File gallery = new File(Serializer.getExternalMediaFolder() + BuddyEvents.getValue("images_files_dir"));
			// list returns null while the folder does not exist, so null is checked before
			// counting; exactly one .jpg must be there.
			assertTrue(StartRun.waitFor(() -> gallery.list((dir, name) -> name.endsWith(".jpg")) != null
					&& gallery.list((dir, name) -> name.endsWith(".jpg")).length == 1, 5000));
			File kept = gallery.listFiles((dir, name) -> name.endsWith(".jpg"))[0];
			System.out.println("the gallery folder holds " + kept);
			// the file is written before the gallery is told of it
			assertTrue("the gallery is told of it", StartRun.waitFor(() -> {
				boolean scanned = false;
				// Scans every broadcast sent so far. scanned is combined with |=, so any
				// media-scanner broadcast whose data equals the kept file's Uri makes the poll
				// succeed.
				for (Intent broadcast : new java.util.ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
					scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction()) && Uri.fromFile(kept).equals(broadcast.getData());
				}
				return scanned;
			}, 5000));
		} finally {
			bobsDevice.stop();
		}
	}

	/** A picture message as the chat sends it (a JPEG, base64 in "data"). */
	private static String pictureMessage() {
		// A blank 40x30 bitmap encoded as JPEG at quality 80. NO_WRAP keeps line breaks out of the
		// base64, so it fits inside the one JSON string.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		return "{\"type\":\"image\",\"data\":\"" + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP) + "\"}";
	}

	@Test
	public void withManualDownloadAReceivedPictureWaitsForATap() throws Exception {
		MessageSettingsActivity settings = open(MessageSettingsActivity.class, new Intent());
		// Chooses manual download; a received picture must then show the download string until its
		// row is tapped.
		settings.findViewById(ViewIds.MESSAGE_SETTINGS_DOWNLOAD_MANUAL_LAYOUT).performClick();
		ChatPeer bobsDevice = new ChatPeer("bob", "bob-pass");
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeLineActivity.class);
			intent.putExtra("buddyUserId", "bob");
			intent.putExtra("DisplayNameKey", "Bob");
			// The chat is open before bob sends, so the picture arrives in this screen's list.
			TimeLineActivity chat = open(TimeLineActivity.class, intent);
			bobsDevice.chat("alice", pictureMessage());
			ListView list = (ListView) chat.findViewById(ViewIds.chat_messages);
			String waiting = chat.getString(Strings.chat_picture_download);
			assertTrue(StartRun.waitFor(() -> list.getAdapter().getCount() == 1
					&& StartRun.texts(list.getAdapter().getView(0, null, list)).contains(waiting), 5000));
			System.out.println("alice sees: " + StartRun.texts(list.getAdapter().getView(0, null, list)));
			// The row is tapped with the list's own item id for position 0.
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
			String picture = chat.getString(Strings.chat_picture_message);
			// After the tap, the row must read as a picture and its image view must hold a
			// drawable.
			assertTrue(StartRun.waitFor(() -> StartRun.texts(list.getAdapter().getView(0, null, list)).contains(picture), 5000));
			ImageView shown = (ImageView) list.getAdapter().getView(0, null, list).findViewById(ViewIds.chat_message_image);
			System.out.println("after the tap: " + StartRun.texts(list.getAdapter().getView(0, null, list)) + " " + shown.getDrawable());
			assertNotNull(shown.getDrawable());
		} finally {
			bobsDevice.stop();
		}
	}
}
