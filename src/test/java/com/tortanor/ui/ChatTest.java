/*
 * Robolectric UI tests of the chat screen with the user "alice" on the device and "bob" as a
 * ChatPeer connection. The app and SDK servers start once per class, and the app server takes
 * group membership from the SDK server. Before each test, logIn stores alice's credentials, marks
 * the tutorial read, runs StartRun until the session exists and the buddy list shows, and connects
 * bob, whose received list records what reaches him. Tests open chats through openChat, which
 * keeps each controller for teardown. They poll with until, which advances the main looper on the
 * wall clock, and read rows as "text | time" through rowTexts. Groups are made either from the
 * device by createGroupWithBob, or from bob's SDK calls followed by sdkPush, which makes alice's
 * phone fetch the change.
 */
package com.tortanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.util.Base64;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.teltelin.AppState;
import com.teltelin.Strings;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.ViewIds;
import com.teltelin.chat.ChatItem;
import com.teltelin.chat.ChatStateHelper;
import com.teltelin.chat.LocationChatItem;
import com.teltelin.chat.StickerChatItem;
import com.teltelin.chat.VcfChatItem;
import com.teltelin.chat.gallerymultiselect.GalleryItem;
import com.teltelin.contacts.Contact;
import com.tortanor.ChatPeer;
import com.tortanor.DeviceContacts;
import com.tortanor.DeviceMedia;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.app.AppServer;
import stubs.server.sdk.SdkServer;

/**
 * The chat screen as alice uses it on the device, with bob on the other end (a second connection
 * that speaks the app server protocol), against the replacement servers.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Shared by every test: started in startServers and stopped in stopServers. Tests add users
	 * and phone numbers to it as they go.
	 */
	private static AppServer appServer;
	/**
	 * Holds the group member lists that both the app server and the tests' membership assertions
	 * read.
	 */
	private static SdkServer sdkServer;
	/**
	 * A new peer for each test, connected after alice's login and stopped in exitApp. Its received
	 * list grows in arrival order, so get(1) is the second message to reach him.
	 */
	private ChatPeer bob;
	/**
	 * Every chat controller that openChat built, in order. chats.get(0) is a test's first chat,
	 * which the group tests pause and resume around the details screen.
	 */
	private final List<ActivityController<TimeLineActivity>> chats = new ArrayList<ActivityController<TimeLineActivity>>();

	@BeforeClass
	public static void startServers() throws Exception {
		appServer = new AppServer(20001, 20002);
		// Users are loaded from the file before the server starts.
		appServer.loadUsers(new File("stubs/java/stubs/server/app/users.txt"));
		appServer.start();
		sdkServer = SdkServer.start(8080, 8081, new File("stubs/java/stubs/server/sdk/users.json"));
		// The app server looks up a group's members by id through the SDK server, so both servers
		// agree on who is in a group.
		appServer.setGroups(sdkServer::groupMembers);
	}

	@AfterClass
	public static void stopServers() {
		appServer.stop();
		sdkServer.stop();
	}

	@Before
	public void logIn() throws Exception {
		StartRun.storeUser("alice", "alice-pass");
		// Marks the tutorial read in the "TeltelinStart" preferences. commit writes synchronously,
		// so the flag is stored before the start run below begins.
		RuntimeEnvironment.getApplication().getSharedPreferences("TeltelinStart", 0).edit().putBoolean("read_tutorial", true).commit();
		// Waits up to 30000 for the SESSION_CREATED state with BuddyListActivity shown.
		new StartRun(System.out).run(30000, AppState.SESSION_CREATED, BuddyListActivity.class);
		// Bob connects only after alice's session exists.
		bob = new ChatPeer("bob", "bob-pass");
	}

	@After
	public void exitApp() {
		// Chats are torn down first, then bob's connection, then the application.
		for (ActivityController<TimeLineActivity> chat : chats) {
			chat.pause().stop().destroy();
		}
		bob.stop();
		TeltelinApplication.getInstance().exitApplication();
	}

	/** The chat with bob, opened as the contact screens open it. */
	private TimeLineActivity openChat() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeLineActivity.class);
		intent.putExtra("buddyUserId", "bob");
		intent.putExtra("DisplayNameKey", "Bob");
		return openChat(intent);
	}

	private TimeLineActivity openChat(Intent intent) {
		// The controller is kept, so tests can pause, restart or recreate the screen and exitApp
		// can destroy it.
		chats.add(Robolectric.buildActivity(TimeLineActivity.class, intent).setup());
		return chats.get(chats.size() - 1).get();
	}

	/** Runs the main looper on the wall clock until the condition holds or five seconds passed. */
	private static boolean until(Callable<Boolean> condition) throws Exception {
		// The deadline is five seconds of wall time from the first call.
		long end = System.currentTimeMillis() + 5000;
		long last = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			long now = System.currentTimeMillis();
			// Advances the main looper's clock by the wall time since the last poll, so tasks the
			// app posts with a delay come due at real speed while the servers answer on their own
			// threads. For example, a poll 25 ms after the last runs the tasks due within those 25
			// ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			// The condition is checked after idling, so even a condition that is already true sees
			// one run of pending work first.
			if (condition.call()) {
				return true;
			}
			// Sleeps 20 ms between polls. At the deadline it returns false without throwing,
			// leaving the failure to the caller's assertTrue.
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	public void bobTypingShowsInTheChat() throws Exception {
		final TimeLineActivity chat = openChat();
		// the chat first shows when bob was last seen, then his typing in its place
		assertTrue(until(() -> chat.getSupportActionBar().getSubtitle() != null && chat.getSupportActionBar().getSubtitle().length() > 0));
		bob.typing("alice", true);
		// String.valueOf turns a null subtitle into "null" rather than throwing, so the comparison
		// is safe to poll.
		assertTrue(until(() -> chat.getString(Strings.chat_typing).equals(String.valueOf(chat.getSupportActionBar().getSubtitle()))));
		System.out.println("alice sees: Bob " + chat.getSupportActionBar().getSubtitle());
		bob.typing("alice", false);
		// Typing off must replace the typing string; what takes its place isn't checked.
		assertTrue(until(() -> !chat.getString(Strings.chat_typing).equals(String.valueOf(chat.getSupportActionBar().getSubtitle()))));
	}

	@Test
	public void aliceSendsAndSeesDeliveredWhenBobGetsIt() throws Exception {
		TimeLineActivity chat = openChat();
		((EditText) chat.findViewById(ViewIds.CHAT_TEXT_INPUT)).setText("hello bob");
		chat.findViewById(ViewIds.CHAT_SEND).performClick();
		ListView list = (ListView) chat.findViewById(ViewIds.chat_messages);
		String delivered = chat.getString(Strings.chat_status_delivered);
		// Polls for a row starting "hello bob |" whose time part contains the delivered status
		// string.
		assertTrue(until(() -> rowTexts(list).stream().anyMatch(row -> row.startsWith("hello bob |") && row.contains(delivered))));
		System.out.println("alice sees: " + rowTexts(list));
		// Bob's first received item carries the text, with alice as its user id.
		assertEquals("hello bob", bob.received.get(0).text);
		assertEquals("alice", bob.received.get(0).userId.getId());
	}

	@Test
	public void theStickersToggleOpensThePanelAndAStickerFromBobShowsAsASticker() throws Exception {
		TimeLineActivity chat = openChat();
		View panel = chat.findViewById(ViewIds.stickers_pager);
		// The toggle flips the sticker pager from its hidden state to VISIBLE and back to GONE,
		// checked both ways.
		chat.findViewById(ViewIds.TOGGLE_ICONS_KEYBOARD).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		chat.findViewById(ViewIds.TOGGLE_ICONS_KEYBOARD).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		// The sticker arrives as the JSON of a StickerChatItem, sent as ordinary chat text.
		bob.chat("alice", new StickerChatItem("p1", "s1", "s1.png").toJson());
		ListView list = (ListView) chat.findViewById(ViewIds.chat_messages);
		String label = chat.getString(Strings.chat_sticker_message);
		// The last row must start with the sticker label followed by " |", the separator that
		// rowTexts puts before the time.
		assertTrue(until(() -> lastRow(list).startsWith(label + " |")));
		System.out.println("alice sees: " + rowTexts(list));
		// The last laid-out child is that row; its image view must be visible for a sticker.
		View row = list.getChildAt(list.getChildCount() - 1);
		assertEquals(View.VISIBLE, row.findViewById(ViewIds.chat_message_image).getVisibility());
	}

	@Test
	public void aliceSharesHerLocationAndOpensTheOneBobShares() throws Exception {
		TimeLineActivity chat = openChat();
		chat.findViewById(ViewIds.RICH_MESSAGE_BUTTON).performClick();
		chat.findViewById(ViewIds.rich_location).performClick();
		// The location button starts the map screen. Its intent is taken here and used below to
		// build MapActivity.
		Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(32.08);
		here.setLongitude(34.78);
		here.setTime(System.currentTimeMillis());
		// The GPS provider is enabled and given a last known location before the map screen is
		// built, so the position is in place when the screen is created.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		MapActivity mapScreen = Robolectric.buildActivity(MapActivity.class, map).setup().get();
		mapScreen.findViewById(ViewIds.share_location_button).performClick();
		assertTrue(until(() -> !bob.received.isEmpty()));
		// The text bob got parses back as a LocationChatItem whose latitude is 32.08 to within
		// 0.0001.
		ChatItem sent = ChatItem.parse(bob.received.get(0).text);
		assertEquals(32.08, ((LocationChatItem) sent).getLatitude(), 0.0001);

		bob.chat("alice", new LocationChatItem(48.85, 2.35).toJson());
		ListView list = (ListView) chat.findViewById(ViewIds.chat_messages);
		String label = chat.getString(Strings.chat_location_message);
		assertTrue(until(() -> lastRow(list).startsWith(label + " |") && !lastRow(list).contains(" · "))); // received: no status
		System.out.println("alice sees: " + rowTexts(list));
		// the row shows the static map the SDK server stand-in serves (a 64 px placeholder)
		assertTrue(until(() -> lastRow(list) != null && lastImage(list) instanceof BitmapDrawable && lastImage(list).getIntrinsicWidth() == 64));
		int last = list.getAdapter().getCount() - 1;
		// The last row is tapped by its adapter position and list id. For a received location, it
		// must start a view of "geo:48.85,2.35".
		list.performItemClick(list.getChildAt(last), last, list.getItemIdAtPosition(last));
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("geo:48.85,2.35", opened.getDataString());
	}

	@Test
	public void theTextSizeChosenInMessageSettingsSizesTheChat() throws Exception {
		// The font seek bar's progress is the size minus 14, so a progress of 20 - 14 = 6 chooses
		// 20 sp, the size asserted below.
		MessageSettingsActivity settings = Robolectric.buildActivity(MessageSettingsActivity.class).setup().get();
		((SeekBar) settings.findViewById(ViewIds.MESSAGE_SETTINGS_FONT_SIZE_SB)).setProgress(20 - 14);
		// Bob's message is sent before the chat is opened.
		bob.chat("alice", "big letters");
		TimeLineActivity chat = openChat();
		ListView list = (ListView) chat.findViewById(ViewIds.chat_messages);
		assertTrue(until(() -> lastRow(list).startsWith("big letters")));
		TextView text = (TextView) list.getChildAt(list.getChildCount() - 1).findViewById(ViewIds.chat_message_text);
		System.out.println("alice sees: " + text.getText() + " at " + text.getTextSize() / chat.getResources().getDisplayMetrics().scaledDensity + " sp");
		// getTextSize is in pixels; dividing by scaledDensity gives sp. For example, a
		// scaledDensity of 1.5 would make 20 sp into 30 px.
		assertEquals(20f, text.getTextSize() / chat.getResources().getDisplayMetrics().scaledDensity, 0.01f);
	}

	@Test
	public void theWallpaperChosenInMessageSettingsShowsInTheChat() throws Exception {
		MessageSettingsActivity settings = Robolectric.buildActivity(MessageSettingsActivity.class).setup().get();
		// The picker layout starts the wallpaper screen, which is built from that intent.
		settings.findViewById(ViewIds.MESSAGE_SETTINGS_TOTAL_PICKER_LAYOUT).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		TimeLineWallpaperActivity wallpapers = Robolectric.buildActivity(TimeLineWallpaperActivity.class, next).setup().get();
		wallpapers.findViewById(ViewIds.wallpaper_pick).performClick();
		File picture = picture("beach.png", 40, 30);
		// The gallery request is answered with the file Uri of a 40x30 PNG; no gallery screen
		// runs.
		shadowOf(wallpapers).receiveResult(shadowOf(wallpapers).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		TimeLineActivity chat = openChat();
		Drawable background = chat.findViewById(ViewIds.BACKGROUND).getBackground();
		System.out.println("alice sees the chat on: " + background);
		assertTrue(background instanceof BitmapDrawable);
		// -1 means the drawable was not made from a resource id, so the background is the picked
		// file rather than a packaged image.
		assertEquals(-1, shadowOf(background).getCreatedFromResId());
	}

	@Test
	public void aliceSendsAContactCardAndOpensTheOneBobSends() throws Exception {
		// Dave's contact id builds the contacts content Uri returned below as the pick result.
		long dave = DeviceContacts.setUp().add("Dave", "+15557777");
		TimeLineActivity chat = openChat();
		chat.findViewById(ViewIds.RICH_MESSAGE_BUTTON).performClick();
		chat.findViewById(ViewIds.rich_contact).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, dave)));
		assertTrue(until(() -> !bob.received.isEmpty()));
		VcfChatItem sent = (VcfChatItem) ChatItem.parse(bob.received.get(0).text);
		assertEquals("Dave", sent.getDisplayName());
		// The card sent must carry Dave's number as a cell TEL line.
		assertTrue(sent.getCard().contains("TEL;TYPE=CELL:+15557777"));

		// The incoming card is built by hand, with the CRLF line ends that vCard uses.
		VcfChatItem card = new VcfChatItem("-1", "Erin", null);
		card.setCard("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Erin\r\nTEL;TYPE=CELL:+15558888\r\nEND:VCARD\r\n");
		bob.chat("alice", card.toJson());
		ListView list = (ListView) chat.findViewById(ViewIds.chat_messages);
		String label = chat.getString(Strings.chat_vcf_message);
		assertTrue(until(() -> lastRow(list).startsWith(label + " |") && !lastRow(list).contains(" · ")));
		System.out.println("alice sees: " + rowTexts(list));
		int last = list.getAdapter().getCount() - 1;
		list.performItemClick(list.getChildAt(last), last, list.getItemIdAtPosition(last));
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// Opening the card must view a file whose UTF-8 text holds the FN line of the card bob
		// sent.
		assertTrue(new String(Files.readAllBytes(new File(opened.getData().getPath()).toPath()), "UTF-8").contains("FN:Erin"));
	}

	@Test
	public void aliceSendsAPictureAndOpensTheOneBobSends() throws Exception {
		TimeLineActivity chat = openChat();
		sendPicture(chat);
		assertTrue(until(() -> !bob.received.isEmpty()));
		String data = ChatItem.parse(bob.received.get(0).text).getPicture();
		// The base64 is decoded twice, once for the bytes and once for their length. Only the
		// longer side is checked: 320 px, down from the 800 of the picture that sendPicture picks.
		Bitmap arrived = BitmapFactory.decodeByteArray(Base64.decode(data, Base64.DEFAULT), 0, Base64.decode(data, Base64.DEFAULT).length);
		assertEquals(320, Math.max(arrived.getWidth(), arrived.getHeight()));

		// Bob echoes alice's own message back, so the picture alice receives is the same 320 px
		// data.
		bob.chat("alice", bob.received.get(0).text);
		ListView list = (ListView) chat.findViewById(ViewIds.chat_messages);
		String label = chat.getString(Strings.chat_picture_message);
		assertTrue(until(() -> lastRow(list).startsWith(label + " |") && !lastRow(list).contains(" · ")));
		System.out.println("alice sees: " + rowTexts(list));
		int last = list.getAdapter().getCount() - 1;
		list.performItemClick(list.getChildAt(last), last, list.getItemIdAtPosition(last));
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The media view is built from the intent the row's tap started, and must show the picture
		// at the same 320 px longer side.
		MediaViewActivity view = Robolectric.buildActivity(MediaViewActivity.class, opened).setup().get();
		Drawable shown = ((ImageView) view.findViewById(ViewIds.media_preview)).getDrawable();
		assertEquals(320, Math.max(shown.getIntrinsicWidth(), shown.getIntrinsicHeight()));
		// the messages list's row reads as a picture too
		ListView conversations = (ListView) StartRun.messagesList().findViewById(ViewIds.event_log_list);
		List<String> row = StartRun.texts(conversations.getAdapter().getView(0, null, conversations));
		System.out.println("alice's messages list: " + row);
		assertTrue(row.contains(label));
	}

	/** Attach, Picture, an 800x600 picture picked from the gallery, Send. */
	private static void sendPicture(TimeLineActivity chat) throws Exception {
		// Attach opens the rich message panel.
		chat.findViewById(ViewIds.RICH_MESSAGE_BUTTON).performClick();
		assertTrue(chat.findViewById(ViewIds.rich_picture).isShown()); // the panel opened
		chat.findViewById(ViewIds.rich_picture).performClick();
		File beach = picture("beach.png", 800, 600);
		ArrayList<GalleryItem> picked = new ArrayList<GalleryItem>();
		// The gallery's answer is built by hand: a one-item list under MULTI_SELECT_RESULT,
		// holding the file's Uri and path.
		picked.add(new GalleryItem(1, Uri.fromFile(beach).toString(), beach.getPath(), false, System.currentTimeMillis()));
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra(MultiSelectGalleryActivity.MULTI_SELECT_RESULT, picked));
		// Send is tapped on the rich panel, not on the chat's text send button.
		chat.findViewById(ViewIds.rich_send).performClick();
	}

	@Test
	public void aliceSendsAPictureInTheGroupChatAndBobGetsIt() throws Exception {
		TimeLineActivity chat = createGroupWithBob("hi");
		sendPicture(chat);
		// Two messages: the group's first text, sent by createGroupWithBob, then the picture at
		// index 1.
		assertTrue(until(() -> bob.received.size() == 2));
		System.out.println("bob gets in " + bob.received.get(1).userId + ": " + bob.received.get(1).text.length() + " characters");
		// The picture must be addressed to the group's chat id, not to bob alone.
		assertEquals(chat.getChatUserId().getId(), bob.received.get(1).userId.getId());
		assertTrue(ChatItem.parse(bob.received.get(1).text).isPicture());
	}

	@Test
	public void aliceSendsAVideoFromTheGalleryAndOpensTheOneBobSends() throws Exception {
		DeviceMedia media = DeviceMedia.setUp();
		File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
		byte[] bytes = new byte[100000]; // more than one chat frame holds
		// A Random seeded with 7 makes the same bytes on every run; the byte-for-byte check below
		// compares against them.
		new java.util.Random(7).nextBytes(bytes);
		Files.write(clip.toPath(), bytes);
		// Adds the file to the device's media, so the gallery grid lists it at position 0.
		media.add(clip);
		TimeLineActivity chat = openChat();
		chat.findViewById(ViewIds.RICH_MESSAGE_BUTTON).performClick();
		chat.findViewById(ViewIds.rich_video).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		MultiSelectGalleryActivity gallery = Robolectric.buildActivity(MultiSelectGalleryActivity.class, pick).setup().get();
		GridView grid = (GridView) gallery.findViewById(ViewIds.gallery_grid);
		// Clicks grid position 0 by its adapter id, with no view passed.
		grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
		gallery.findViewById(ViewIds.gallery_done).performClick();
		// The gallery's own result code and intent are handed back to the chat as the answer to
		// the picking intent.
		shadowOf(chat).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		chat.findViewById(ViewIds.rich_send).performClick();
		assertTrue(until(() -> !bob.received.isEmpty()));
		String sent = bob.received.get(0).text;
		assertTrue(sent, ChatItem.parse(sent).isVideo());

		// Bob sends the very item alice sent, so she receives the same video.
		bob.chat("alice", sent);
		ListView list = (ListView) chat.findViewById(ViewIds.chat_messages);
		String label = chat.getString(Strings.chatVideoLabel);
		// kept once downloaded: its row names the file (the adapter's cursor is read after laying the rows out, which moves it)
		assertTrue(until(() -> {
			if (!lastRow(list).startsWith(label + " |")) {
				return false;
			}
			// The adapter's item is a Cursor; its "Content" column holds the item JSON, whose path
			// must be set.
			android.database.Cursor row = (android.database.Cursor) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
			return ChatItem.parse(row.getString(row.getColumnIndexOrThrow("Content"))).path != null;
		}));
		System.out.println("alice sees: " + rowTexts(list));
		// The file the app last asked the media scanner to index must hold exactly the 100000
		// bytes that were sent.
		assertTrue(Arrays.equals(bytes, Files.readAllBytes(new File(scanned().getPath()).toPath())));
		// Adding that file to the device's media gives the content Uri that the row's tap must
		// open.
		Uri indexed = media.add(new File(scanned().getPath()));
		int last = list.getAdapter().getCount() - 1;
		list.performItemClick(list.getChildAt(last), last, list.getItemIdAtPosition(last));
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(indexed, opened.getData());
	}

	/** The file the app last asked the media scanner to index. */
	private static Uri scanned() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Walks the broadcasts from newest to oldest, so the latest scan request wins; null when
		// none was sent.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.get(i).getAction())) {
				return sent.get(i).getData();
			}
		}
		return null;
	}

	/** A picture file of the given size, as the gallery keeps it. */
	private static File picture(String name, int width, int height) throws Exception {
		// Always the cache dir, so a second call with the same name overwrites the earlier file.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A blank bitmap of the given size: these tests check sizes and drawable types, not
			// pixels.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return picture;
	}

	/** Downloads the cats package as the market page's link does. */
	private static void downloadCatsPackage() throws Exception {
		StickersMarketActivity market = Robolectric.buildActivity(StickersMarketActivity.class).setup().get();
		WebView page = (WebView) market.findViewById(ViewIds.stickers_market_web_view);
		// The HTML is read straight from the URL that the web view last loaded.
		String html = new String(new URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
		Matcher link = Pattern.compile("href=\"(inapp://download/cats/[^\"]+)\"").matcher(html);
		// The HTML is the failure message when no such link is found.
		assertTrue(html, link.find());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1));
	}

	@Test
	public void aStickerTappedInThePanelIsSentToBob() throws Exception {
		downloadCatsPackage();
		TimeLineActivity chat = openChat();
		chat.findViewById(ViewIds.TOGGLE_ICONS_KEYBOARD).performClick();
		ViewPager panel = (ViewPager) chat.findViewById(ViewIds.stickers_pager);
		// Polls until the pager has two pages, the downloaded package's page being the second.
		assertTrue(until(() -> panel.getAdapter().getCount() == 2));
		panel.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Page 1 is selected and the main looper idled, so the pager adds its view; the last child
		// is taken as that page.
		View page = panel.getChildAt(panel.getChildCount() - 1);
		GridView grid = (GridView) page.findViewById(ViewIds.stickers_grid);
		assertTrue(until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
		// populateItems lays out the grid's children, so child 0 exists to be clicked.
		shadowOf(grid).populateItems();
		grid.getChildAt(0).performClick();
		assertTrue(until(() -> !bob.received.isEmpty()));
		StickerChatItem sent = (StickerChatItem) ChatItem.parse(bob.received.get(0).text);
		System.out.println("bob gets: " + bob.received.get(0).text);
		// The sticker sent must name the package "cats".
		assertEquals("cats", sent.getPackageId());
		ListView list = (ListView) chat.findViewById(ViewIds.chat_messages);
		assertTrue(until(() -> lastRow(list).startsWith(chat.getString(Strings.chat_sticker_message) + " |")));
	}

	@Test
	public void aStickerPackageFromTheMarketDownloadsIntoTheChatsPanelAndIsHiddenInSettings() throws Exception {
		downloadCatsPackage();
		TimeLineActivity chat = openChat();
		chat.findViewById(ViewIds.TOGGLE_ICONS_KEYBOARD).performClick();
		ViewPager panel = (ViewPager) chat.findViewById(ViewIds.stickers_pager);
		assertTrue(until(() -> panel.getAdapter().getCount() == 2)); // the recently used page and the package's
		System.out.println("alice's sticker panel: " + panel.getAdapter().getCount() + " pages");
		assertTrue(until(() -> !TeltelinApplication.getInstance().getStickerManager().isDownloading())); // its download stores the package last

		StickersSettingsActivity settings = Robolectric.buildActivity(StickersSettingsActivity.class).setup().get();
		ListView packages = (ListView) settings.findViewById(ViewIds.stickers_list);
		// Exactly one package row: cats.
		assertTrue(until(() -> packages.getAdapter() != null && packages.getAdapter().getCount() == 1));
		shadowOf(packages).populateItems();
		CompoundButton shown = (CompoundButton) packages.getChildAt(0).findViewById(ViewIds.package_check);
		assertTrue(shown.isChecked());
		// The check starts on, meaning the package shows; clicking it hides the package.
		shown.performClick();
		chat.findViewById(ViewIds.TOGGLE_ICONS_KEYBOARD).performClick();
		// The panel is closed and opened again before its page count is read.
		chat.findViewById(ViewIds.TOGGLE_ICONS_KEYBOARD).performClick();
		assertTrue(until(() -> panel.getAdapter().getCount() == 1)); // hidden: the recently used page alone
	}

	@Test
	public void aMessageToAClosedChatNotifiesAndTheNotificationOpensTheChat() throws Exception {
		bob.chat("alice", "are you there?");
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(until(() -> shadowOf(manager).getAllNotifications().size() == 1));
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		System.out.println("notification: " + shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText());
		assertEquals("are you there?", shadowOf(notification).getContentText().toString());
		// Sends the notification's PendingIntent, as a tap on it would.
		notification.contentIntent.send();
		// A one-element array, so the lambda can keep the intent it found.
		Intent[] next = new Intent[1];
		// Each poll takes one started intent until one targets TimeLineActivity; any intents
		// before it are dropped.
		assertTrue(until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& TimeLineActivity.class.getName().equals(next[0].getComponent().getClassName())));
		TimeLineActivity chat = openChat(next[0]);
		List<String> rows = rowTexts((ListView) chat.findViewById(ViewIds.chat_messages));
		System.out.println("alice sees: " + rows);
		assertTrue(rows.get(rows.size() - 1).startsWith("are you there?"));
		// Opening the chat must clear its notification.
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
	}

	@Test
	public void aliceCreatesAGroupWithBobByMessagingIt() throws Exception {
		TimeLineActivity chat = createGroupWithBob("hello group");
		System.out.println("alice sees: " + chat.getTitle() + " " + rowTexts((ListView) chat.findViewById(ViewIds.chat_messages)));
		assertEquals("hello group", bob.received.get(0).text);
		assertEquals(chat.getChatUserId().getId(), bob.received.get(0).userId.getId());
		assertEquals("alice", bob.received.get(0).sender.getId()); // bob sees who wrote it
		// The SDK server lists the members in this order: alice, then bob.
		assertEquals(Arrays.asList("alice", "bob"), sdkServer.groupMembers(chat.getChatUserId().getId()));
		ListView list = (ListView) chat.findViewById(ViewIds.chat_messages);
		String delivered = chat.getString(Strings.chat_status_delivered);
		assertTrue(until(() -> lastRow(list).startsWith("hello group |") && lastRow(list).contains(delivered)));
		// Bob writes to the group's id, and alice's row prefixes his text with "bob: ".
		bob.chat(chat.getChatUserId().getId(), "hi all");
		assertTrue(until(() -> lastRow(list).startsWith("bob: hi all |")));
		System.out.println("alice sees: " + rowTexts(list));
	}

	@Test
	public void aCreatedGroupIsKeptWhenTheChatIsRecreated() throws Exception {
		TimeLineActivity chat = createGroupWithBob("hi");
		// recreate rebuilds the activity through a save and restore of its state; the rebuilt
		// screen must keep the same group id.
		TimeLineActivity again = chats.get(chats.size() - 1).recreate().get();
		System.out.println("alice sees: " + again.getSupportActionBar().getTitle());
		assertEquals(chat.getChatUserId(), again.getChatUserId()); // the next send goes to it, and makes no second group
	}

	@Test
	public void theGroupsDetailsListItsMembersAndRenameIt() throws Exception {
		TimeLineActivity chat = createGroupWithBob("hi");
		GroupDetailsActivity details = openDetails(chat);
		ListView participants = (ListView) details.findViewById(ViewIds.participants_list);
		assertTrue(until(() -> participants.getAdapter().getCount() == 4)); // header, alice, bob, footer
		System.out.println("alice sees: " + StartRun.texts(details.getWindow().getDecorView()));
		shadowOf(participants).populateItems();
		assertTrue(!participants.getChildAt(0).performLongClick() && !participants.getChildAt(3).performLongClick()); // a long-press on the header or footer row: no menu
		details.findViewById(ViewIds.edit_group_button).performClick();
		// The rename dialog is the latest dialog shown; the name is typed into its input.
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(ViewIds.name_input)).setText("Weekend");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The toast is compared as literal English text.
		assertTrue(until(() -> "Name changed".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("Weekend", ((TextView) details.findViewById(ViewIds.group_name)).getText().toString());
		assertTrue(until(() -> "Weekend".equals(String.valueOf(chat.getSupportActionBar().getTitle())))); // her chat's title too
		ListView conversations = (ListView) StartRun.messagesList().findViewById(ViewIds.event_log_list);
		assertTrue(StartRun.texts(conversations.getAdapter().getView(0, null, conversations)).contains("Weekend")); // and her messages list's row
	}

	@Test
	public void aliceLeavesTheGroup() throws Exception {
		TimeLineActivity chat = createGroupWithBob("bye");
		chats.get(0).pause().stop(); // the details cover the chat
		GroupDetailsActivity details = openDetails(chat);
		ListView participants = (ListView) details.findViewById(ViewIds.participants_list);
		assertTrue(until(() -> participants.getAdapter().getCount() == 4));
		// Leave opens a confirm dialog, whose positive button is clicked next.
		details.findViewById(ViewIds.leave_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(until(() -> details.isFinishing()));
		System.out.println("alice sees: " + ShadowToast.getTextOfLatestToast());
		// Only bob remains on the server.
		assertEquals(Arrays.asList("bob"), sdkServer.groupMembers(chat.getChatUserId().getId()));
		// the app shows her the messages list, whose group row opens the chat with the notice and no send area
		assertEquals(MessageLogActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		ListView conversations = (ListView) StartRun.messagesList().findViewById(ViewIds.event_log_list);
		conversations.performItemClick(conversations.getAdapter().getView(0, null, conversations), 0, 0);
		// The group row's tap started a chat. It is opened through openChat, so teardown closes
		// it.
		TimeLineActivity left = openChat(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		System.out.println("alice sees: " + StartRun.texts(left.getWindow().getDecorView()));
		assertTrue(left.findViewById(ViewIds.NON_MEMBER_NOTICE).isShown());
		assertTrue(!left.findViewById(ViewIds.CHAT_TEXT_INPUT).isShown() && !left.findViewById(ViewIds.CHAT_SEND).isShown());
		// back to the chat that was open beneath the details: the notice alone too
		left.onBackPressed();
		// restart, start and resume bring the first chat back to the front, as closing the details
		// would.
		chats.get(0).restart().start().resume();
		System.out.println("alice sees: " + StartRun.texts(chat.getWindow().getDecorView()));
		assertTrue(chat.findViewById(ViewIds.NON_MEMBER_NOTICE).isShown() && !chat.findViewById(ViewIds.GROUP_SEND_WRAPPER).isShown());
	}

	@Test
	public void aliceRemovesBobFromTheGroupAndAddsHimBack() throws Exception {
		// Bob is stored in the address book under Bob Brown, the name his participant menu must
		// show.
		DeviceContacts.setUp().add("Bob Brown", "15550100002");
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null); // the address book tells of him
		// Polls up to 20000 until the app matches the new contact with the app user bob.
		assertTrue(StartRun.waitFor(() -> com.teltelin.Buddy.getAppUserContact("bob") != null, 20000));
		TimeLineActivity chat = createGroupWithBob("hi");
		String group = chat.getChatUserId().getId();
		GroupDetailsActivity details = openDetails(chat);
		ListView participants = (ListView) details.findViewById(ViewIds.participants_list);
		assertTrue(until(() -> participants.getAdapter().getCount() == 4));
		// bob's row (after the header and alice's): its menu's remove, confirmed
		MenuItem remove = menuItem(details, participants, 2, details.getString(Strings.menu_remove_participant, "Bob Brown")); // his device contact's name
		System.out.println("bob's menu: " + remove.getTitle());
		// The menu item is handed to the details as if chosen there; the next line confirms the
		// dialog that follows.
		details.onContextItemSelected(remove);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Both the server and the list must reflect the removal: three rows are the header, alice
		// and the footer.
		assertTrue(until(() -> Arrays.asList("alice").equals(sdkServer.groupMembers(group)) && participants.getAdapter().getCount() == 3));
		assertTrue(until(() -> "Participant removed".equals(ShadowToast.getTextOfLatestToast())));

		details.findViewById(ViewIds.add_participant).performClick();
		Contact contact = new Contact();
		contact.userId = new UserId("bob");
		contact.name = "Bob";
		ArrayList<Contact> picked = new ArrayList<Contact>();
		picked.add(contact);
		shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("multiple_contact", picked));
		assertTrue(until(() -> Arrays.asList("alice", "bob").equals(sdkServer.groupMembers(group)) && participants.getAdapter().getCount() == 4));
		System.out.println("alice sees: " + ShadowToast.getTextOfLatestToast() + " " + StartRun.texts(details.getWindow().getDecorView()));
		assertEquals("Participants count: 2/10", ((TextView) details.findViewById(ViewIds.participants_header)).getText().toString()); // her and bob
	}

	@Test
	public void addParticipantCountsTheMembersWithThePicksAndRefusesPicksPastTheLimit() throws Exception {
		DeviceContacts contacts = DeviceContacts.setUp();
		contacts.add("Bob Brown", "15550100002");
		contacts.add("Carol Clark", "15550100007");
		String[] nine = new String[9];
		for (int i = 1; i <= 9; i++) { // nine more app users in her address book
			// Each user gets an app account with password "pass" and the phone 1555010010 followed
			// by its number, the same number the address book stores, so the app can match the
			// contact to the user.
			appServer.addUser("user" + i, "pass", null);
			appServer.setPhone("user" + i, "1555010010" + i);
			nine[i - 1] = "User " + i;
			contacts.add(nine[i - 1], "1555010010" + i);
		}
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		// Polls up to 20000 until bob, carol and the last of the nine are matched to app users.
		assertTrue(StartRun.waitFor(() -> com.teltelin.Buddy.getAppUserContact("bob") != null
				&& com.teltelin.Buddy.getAppUserContact("carol") != null && com.teltelin.Buddy.getAppUserContact("user9") != null, 20000));
		TimeLineActivity chat = createGroupWithBob("hi");
		String group = chat.getChatUserId().getId();
		GroupDetailsActivity details = openDetails(chat);
		ListView participants = (ListView) details.findViewById(ViewIds.participants_list);
		assertTrue(until(() -> participants.getAdapter().getCount() == 4));
		// carol picked: bob counts with her, and Done adds her
		SelectContactActivity picker = addParticipants(details, "Carol Clark");
		// With carol picked, the counter must read 2 of 10: bob and carol. The 11 below, bob plus
		// carol plus nine picks, shows that alice is not counted.
		tapCounter(picker, details.getString(Strings.participantsCount, 2, 10));
		// Within the limit, Done finishes the picker, and its result is handed back to the
		// details.
		assertTrue(picker.isFinishing());
		shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Five rows now: the header, three members and the footer.
		assertTrue(until(() -> Arrays.asList("alice", "bob", "carol").equals(sdkServer.groupMembers(group)) && participants.getAdapter().getCount() == 5));
		// nine more with bob and carol are past ten: the toast, the picker stays, and nobody is added
		SelectContactActivity past = addParticipants(details, nine);
		tapCounter(past, details.getString(Strings.participantsCount, 11, 10));
		System.out.println("alice sees: " + ShadowToast.getTextOfLatestToast());
		// The toast must name the limit, 10.
		assertEquals(details.getString(Strings.maxParticipantsExceeded, 10), ShadowToast.getTextOfLatestToast());
		// Past the limit the picker stays open, and the server's members are unchanged.
		assertTrue(!past.isFinishing());
		assertEquals(Arrays.asList("alice", "bob", "carol"), sdkServer.groupMembers(group));
	}

	/** Add participant in the group's details, with the picker's rows of these names tapped; returns the picker. */
	private static SelectContactActivity addParticipants(GroupDetailsActivity details, String... names) {
		details.findViewById(ViewIds.add_participant).performClick();
		// peek leaves the intent queued, so a caller can still take it with getNextStartedActivity
		// to answer it.
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, pick).setup().get();
		ListView list = (ListView) picker.findViewById(ViewIds.buddy_list);
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			// Taps every row whose display name is in names, idling after each tap so its posted
			// work runs before the next row.
			if (Arrays.asList(names).contains(((com.teltelin.Buddy) list.getAdapter().getItem(row)).getDisplayName())) {
				list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		return picker;
	}

	/** Taps the picker's participants counter (its Done), which reads this. */
	private static void tapCounter(SelectContactActivity picker, String label) {
		ArrayList<View> counter = new ArrayList<View>();
		// Finds views whose text matches the label. Exactly one must match, so the label doubles
		// as a check of the count shown.
		picker.getWindow().getDecorView().findViewsWithText(counter, label, View.FIND_VIEWS_WITH_TEXT);
		System.out.println("alice sees: " + StartRun.texts(picker.getWindow().getDecorView()));
		assertEquals(1, counter.size());
		counter.get(0).performClick();
	}

	/** The item of this title in the menu of the participant row at this list position (1 is the first, after the header); null when it has none. */
	private static MenuItem menuItem(GroupDetailsActivity details, ListView participants, int position, String title) {
		// The RoboMenu collects the items. The proxy returns itself for methods declared on
		// ContextMenu, such as header setters that chain, and passes every other call on to the
		// RoboMenu.
		RoboMenu items = new RoboMenu(details);
		ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(), new Class<?>[] { ContextMenu.class },
				(proxy, method, args) -> method.getDeclaringClass() == ContextMenu.class ? proxy : method.invoke(items, args));
		// Passes the position in an AdapterContextMenuInfo, as a long press on that row would; the
		// view is null and the id 0.
		details.onCreateContextMenu(menu, participants, new AdapterView.AdapterContextMenuInfo(null, position, 0));
		for (int i = 0; i < items.size(); i++) {
			// Titles must match exactly, so the title asked for must carry the name that the row
			// shows.
			if (items.getItem(i).getTitle().toString().equals(title)) {
				return items.getItem(i);
			}
		}
		return null;
	}

	@Test
	public void inBobsGroupAliceMayAddAndRemoveOnlyOnceSheIsItsAdmin() throws Exception {
		// Bob owns this group, and alice is its member.
		String group = bobsGroupWithAlice("Trip");
		JsonObject members = new JsonObject();
		members.addProperty("group_id", group);
		members.add("members", com.google.gson.JsonParser.parseString("[\"carol\"]"));
		// Carol is added by bob's SDK call, and the push makes alice's phone fetch the change.
		bob.sdk(sdkServer.baseUrl(), "POST", "/users/chatgroups/chatgroup/members", members);
		sdkPush();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeLineActivity.class);
		// The chat is opened by the group's id with the @teltelin.local suffix.
		intent.putExtra("buddyUserId", group + "@teltelin.local");
		TimeLineActivity chat = openChat(intent);
		GroupDetailsActivity details = openDetails(chat);
		ListView participants = (ListView) details.findViewById(ViewIds.participants_list);
		String removeCarol = details.getString(Strings.menu_remove_participant, "carol");
		assertTrue(until(() -> participants.getAdapter().getCount() == 5)); // header, bob (the owner), alice, carol, footer
		System.out.println("alice, a member, sees: " + StartRun.texts(details.getWindow().getDecorView()));
		assertEquals(View.GONE, details.findViewById(ViewIds.add_participant).getVisibility());
		// As a plain member, alice gets no remove item for carol's row at position 3.
		assertEquals(null, menuItem(details, participants, 3, removeCarol));
		// bob leaves: alice, the first member, is the group's owner now
		bob.sdk(sdkServer.baseUrl(), "DELETE", "/users/chatgroups/chatgroup/members/membership?group_id=" + group, null);
		sdkPush();
		// Waits until bob is no longer stored as a participant before opening a second details
		// screen, so that screen reads the new members.
		assertTrue(until(() -> !com.teltelin.db.GroupsTable.isParticipant(chat.getChatUserId(), new UserId("bob"))));
		details = openDetails(chat);
		ListView owners = (ListView) details.findViewById(ViewIds.participants_list);
		assertTrue(until(() -> owners.getAdapter().getCount() == 4)); // header, alice, carol, footer
		System.out.println("alice, the owner, sees: " + StartRun.texts(details.getWindow().getDecorView()));
		assertEquals(View.VISIBLE, details.findViewById(ViewIds.add_participant).getVisibility());
		// Carol is at position 2 now, after the header and alice.
		details.onContextItemSelected(menuItem(details, owners, 2, removeCarol));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Only alice remains.
		assertTrue(until(() -> Arrays.asList("alice").equals(sdkServer.groupMembers(group))));
	}

	@Test
	public void aliceAddsCarolFromTheDetailsAndHerNextGroupMessageReachesBobAndCarol() throws Exception {
		DeviceContacts.setUp();
		// Carol connects as a second peer, so what reaches her can be counted.
		ChatPeer carol = new ChatPeer("carol", "carol-pass");
		TimeLineActivity chat = createGroupWithBob("hi");
		String group = chat.getChatUserId().getId();
		chats.get(0).pause().stop(); // the details cover the chat
		GroupDetailsActivity details = openDetails(chat);
		details.findViewById(ViewIds.add_participant).performClick();
		Contact contact = new Contact();
		contact.userId = new UserId("carol");
		contact.name = "Carol";
		ArrayList<Contact> picked = new ArrayList<Contact>();
		picked.add(contact);
		shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("multiple_contact", picked));
		// The server must hold all three members before the chat is resumed.
		assertTrue(until(() -> Arrays.asList("alice", "bob", "carol").equals(sdkServer.groupMembers(group))));
		details.onBackPressed();
		chats.get(0).restart().start().resume(); // back to the chat
		((EditText) chat.findViewById(ViewIds.CHAT_TEXT_INPUT)).setText("Carol joins us");
		chat.findViewById(ViewIds.CHAT_SEND).performClick();
		// Bob has the first text and this one; carol has only this one.
		assertTrue(until(() -> bob.received.size() == 2 && carol.received.size() == 1));
		System.out.println("alice sees: " + chat.getSupportActionBar().getTitle() + " " + rowTexts((ListView) chat.findViewById(ViewIds.chat_messages)));
		assertEquals(group, bob.received.get(1).userId.getId()); // the group's, not a new one's
		assertEquals(group, carol.received.get(0).userId.getId());
		carol.stop();
	}

	@Test
	public void aliceGivesTheGroupAPhotoFromTheGallery() throws Exception {
		TimeLineActivity chat = createGroupWithBob("hi");
		GroupDetailsActivity details = openDetails(chat);
		details.findViewById(ViewIds.group_avatar).performClick();
		AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(sources).clickOnItem(0); // choose photo
		File beach = picture("beach.png", 60, 60);
		// The chosen photo is a 60x60 PNG, returned as the answer to the started picker.
		shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(beach)));
		assertTrue(until(() -> "Image changed".equals(ShadowToast.getTextOfLatestToast())));
		// bob sees the group's picture
		JsonObject group = bob.sdk(sdkServer.baseUrl(), "GET", "/users/chatgroups/chatgroup?group_id=" + chat.getChatUserId().getId(), null).getAsJsonObject();
		System.out.println("alice sees: " + ShadowToast.getTextOfLatestToast() + "; bob gets the group: " + group);
		// The group on the server must now carry a content uuid for its image.
		assertTrue(group.getAsJsonObject("group_image").has("content_uuid"));
		assertTrue(until(() -> ((ImageView) details.findViewById(ViewIds.group_avatar)).getDrawable() instanceof BitmapDrawable));
	}

	@Test
	public void bobsGroupChangesReachAlicesOpenGroupChatByPush() throws Exception {
		String group = bobsGroupWithAlice("Trip");
		// UserIds of the group and of alice, both under EOFServiceId, used below to ask
		// GroupsTable whether alice is still matched to the group.
		UserId id = new UserId(group + "@teltelin.local", com.teltelin.TServiceId.EOFServiceId);
		UserId alice = new UserId("alice", com.teltelin.TServiceId.EOFServiceId);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeLineActivity.class);
		intent.putExtra("buddyUserId", id.getValue());
		TimeLineActivity chat = openChat(intent); // as the messages list opens it: by its id alone
		assertEquals("Trip", String.valueOf(chat.getSupportActionBar().getTitle()));
		assertEquals(View.VISIBLE, chat.findViewById(ViewIds.GROUP_SEND_WRAPPER).getVisibility()); // a member writes in it
		// bob renames it, then removes alice: her open chat shows the new name, then that she is no longer in it
		JsonObject renamed = new JsonObject();
		renamed.addProperty("group_id", group);
		renamed.addProperty("group_name", "Weekend");
		// Renames the group through bob's SDK call; the push below makes alice's phone fetch it.
		bob.sdk(sdkServer.baseUrl(), "PUT", "/users/chatgroups/chatgroup", renamed);
		sdkPush();
		assertTrue(until(() -> "Weekend".equals(String.valueOf(chat.getSupportActionBar().getTitle()))));
		// The members to remove are given in the query as a URL-encoded JSON array holding alice.
		bob.sdk(sdkServer.baseUrl(), "DELETE", "/users/chatgroups/chatgroup/members?group_id=" + group + "&members=%5B%22alice%22%5D", null);
		sdkPush();
		// Both the notice on screen and the stored membership must show that she was removed.
		assertTrue(until(() -> chat.findViewById(ViewIds.NON_MEMBER_NOTICE).getVisibility() == View.VISIBLE && !com.teltelin.db.GroupsTable.matches(id, alice)));
		System.out.println("alice sees: " + chat.getSupportActionBar().getTitle() + ", not a member: " + chat.findViewById(ViewIds.NON_MEMBER_NOTICE).isShown());
	}

	@Test
	public void bobsGroupPhotoShowsInAlicesGroupDetails() throws Exception {
		String group = bobsGroupWithAlice("Trip");
		// A random uuid names the uploaded content, and the group's image JSON below refers to it.
		String uuid = java.util.UUID.randomUUID().toString();
		// Uploads the bytes of a 60x60 PNG with "image/png" as the content type.
		bob.sdk(sdkServer.baseUrl(), "POST", "/devices/content?content_uuid=" + uuid, Files.readAllBytes(picture("beach.png", 60, 60).toPath()), "image/png");
		JsonObject photo = com.google.gson.JsonParser.parseString("{\"content_uuid\":\"" + uuid + "\",\"mimeType\":\"image/png\",\"content_name\":\"beach.png\"}").getAsJsonObject();
		JsonObject update = new JsonObject();
		update.addProperty("group_id", group);
		update.add("group_image", photo);
		bob.sdk(sdkServer.baseUrl(), "PUT", "/users/chatgroups/chatgroup", update);
		sdkPush();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeLineActivity.class);
		intent.putExtra("buddyUserId", group + "@teltelin.local");
		GroupDetailsActivity details = openDetails(openChat(intent));
		ImageView avatar = (ImageView) details.findViewById(ViewIds.group_avatar);
		assertTrue(until(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 60)); // the photo, not the placeholder
	}

	@Test
	public void bobsGroupMessageToAlicesClosedChatNotifiesUnderTheGroupsNameAndHis() throws Exception {
		String group = bobsGroupWithAlice("Trip");
		// The group's chat address is its id with the @teltelin.local suffix.
		bob.chat(group + "@teltelin.local", "hi all");
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(until(() -> shadowOf(manager).getAllNotifications().size() == 1));
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		System.out.println("notification: " + shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText());
		assertEquals("Trip", shadowOf(notification).getContentTitle().toString());
		// The title is the group's name, and the text carries the sender prefix "bob: ".
		assertEquals("bob: hi all", shadowOf(notification).getContentText().toString());
	}

	@Test
	public void aLocationBobSendsReadsAsItsLabelInAlicesMessagesListAndNotification() throws Exception {
		bob.chat("alice", new LocationChatItem(48.85, 2.35).toJson());
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(until(() -> shadowOf(manager).getAllNotifications().size() == 1));
		String label = RuntimeEnvironment.getApplication().getString(Strings.chat_location_message);
		System.out.println("notification: " + shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
		// The notification text must be the location label, not the item's JSON.
		assertEquals(label, shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString());
		ListView conversations = (ListView) StartRun.messagesList().findViewById(ViewIds.event_log_list);
		List<String> row = StartRun.texts(conversations.getAdapter().getView(0, null, conversations));
		System.out.println("alice's messages list: " + row);
		assertTrue(row.contains(label));
	}

	@Test
	public void bobsGroupMessageThatComesBeforeTheGroupIsListedAndNotifiedUnderTheGroupsName() throws Exception {
		// The text reaches alice before the push stores the group.
		bobsGroupWithAlice("Trip", "hi all");
		ListView conversations = (ListView) StartRun.messagesList().findViewById(ViewIds.event_log_list);
		assertTrue(StartRun.texts(conversations.getAdapter().getView(0, null, conversations)).contains("Trip"));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification first shown before the group existed must be updated, by polling, to
		// carry the group's name as its title.
		assertTrue(until(() -> "Trip".equals(String.valueOf(shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle()))));
		System.out.println("notification once the group is stored: " + shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
	}

	private String bobsGroupWithAlice(String name) throws Exception {
		// Without text, the group is made and stored with no message first.
		return bobsGroupWithAlice(name, null);
	}

	/**
	 * bob makes a group with alice (and sends it text, which her phone gets first, unless null); the SDK's push has her
	 * phone fetch its events, and the group is hers. Its SDK id.
	 */
	private String bobsGroupWithAlice(String name, String text) throws Exception {
		JsonObject made = new JsonObject();
		made.addProperty("group_name", name);
		// Creates the group as bob through the SDK; the response's "group_id" is the id returned.
		String group = bob.sdk(sdkServer.baseUrl(), "POST", "/users/chatgroups", made).getAsJsonObject().get("group_id").getAsString();
		JsonObject members = new JsonObject();
		members.addProperty("group_id", group);
		members.add("members", com.google.gson.JsonParser.parseString("[\"alice\"]"));
		bob.sdk(sdkServer.baseUrl(), "POST", "/users/chatgroups/chatgroup/members", members);
		// With text, the message is sent and its notification awaited before the push, so it
		// reaches alice ahead of the group.
		if (text != null) {
			bob.chat(group + "@teltelin.local", text);
			NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			assertTrue(until(() -> shadowOf(manager).getAllNotifications().size() == 1));
			System.out.println("notification before the group: " + shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
		}
		sdkPush();
		// Returns only once alice's phone has the group stored with her in it.
		assertTrue(until(() -> com.teltelin.db.GroupsTable.matches(new UserId(group + "@teltelin.local", com.teltelin.TServiceId.EOFServiceId),
				new UserId("alice", com.teltelin.TServiceId.EOFServiceId))));
		return group;
	}

	/** The SDK's push ("go fetch your pending events"), delivered as the push service would. */
	private static void sdkPush() {
		// "com.google.android.c2dm.intent.RECEIVE" is the broadcast action for incoming Google
		// push messages. The message holds a fresh UUID each time and the messageType "goFetch".
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "{\"UUID\":\"" + java.util.UUID.randomUUID() + "\",\"messageType\":\"goFetch\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		// Idling runs the receivers on the main thread. Any services they start are only recorded,
		// and are run by the loop below.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		// Drains every started service intent, running only those for GCMIntentService: the
		// service is built and startCommand is called with flags 0 and start id 1.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (next.getComponent().getClassName().equals(com.tortanor.GCMIntentService.class.getName())) {
				Robolectric.buildService(com.tortanor.GCMIntentService.class, next).create().startCommand(0, 1);
			}
		}
	}

	private static GroupDetailsActivity openDetails(TimeLineActivity chat) {
		// Tapping the toolbar starts the details screen, which is built from that intent.
		chat.findViewById(ViewIds.toolbar).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(GroupDetailsActivity.class, next).setup().get();
	}

	/** A new group chat with bob, made by sending its first message. */
	private TimeLineActivity createGroupWithBob(String text) throws Exception {
		Contact contact = new Contact();
		contact.userId = new UserId("bob");
		contact.name = "Bob";
		ArrayList<Contact> picked = new ArrayList<Contact>();
		picked.add(contact);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeLineActivity.class);
		// "new_group_chat", with bob as the only participant, makes the first send create the
		// group.
		intent.putExtra("new_group_chat", true);
		intent.putParcelableArrayListExtra("group_participants", picked);
		TimeLineActivity chat = openChat(intent);
		((EditText) chat.findViewById(ViewIds.CHAT_TEXT_INPUT)).setText(text);
		chat.findViewById(ViewIds.CHAT_SEND).performClick();
		// The latest dialog right after Send is taken as the progress dialog; the wait ends when
		// it is hidden and bob has received a message.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(until(() -> !progress.isShowing() && !bob.received.isEmpty()));
		return chat;
	}

	/** The picture of the last message row, as laid out on screen. */
	private static Drawable lastImage(ListView list) {
		// Reads the image view of the last child laid out in the list.
		return ((ImageView) list.getChildAt(list.getChildCount() - 1).findViewById(ViewIds.chat_message_image)).getDrawable();
	}

	private static String lastRow(ListView list) {
		List<String> rows = rowTexts(list);
		// Empty when there are no rows, so callers' startsWith checks fail without throwing.
		return rows.isEmpty() ? "" : rows.get(rows.size() - 1);
	}

	/** The texts of the chat's message rows, as laid out on screen. */
	private static List<String> rowTexts(ListView list) {
		// populateItems lays out the list's rows, so getChildAt sees the adapter's current items.
		shadowOf(list).populateItems();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Each row reads "<text> | <time>", the form the tests match with startsWith and
			// contains.
			texts.add(((TextView) row.findViewById(ViewIds.chat_message_text)).getText() + " | "
					+ ((TextView) row.findViewById(ViewIds.chat_message_time)).getText());
		}
		return texts;
	}
}
