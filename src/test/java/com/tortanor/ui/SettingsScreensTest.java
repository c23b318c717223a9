/*
 * Drives the settings, account, profile, self-care and configuration screens under Robolectric
 * with alice logged in, and checks what each screen shows and what reaches the servers or the
 * stored preferences. Screens are built directly with Robolectric.buildActivity, and rows are
 * found by their rendered texts through row, click and checkbox. Work on other threads is awaited
 * with waitFor, which polls while idle advances the main looper against the wall clock. login
 * empties the started-activity queue, so nextActivity returns only intents started by a test's own
 * taps.
 */
package com.tortanor.ui;

import static com.tortanor.StartRun.appServer;
import static com.tortanor.StartRun.sdkServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.teltelin.AppState;
import com.teltelin.TeltelinApplication;
import com.teltelin.ViewIds;
import com.teltelin.config.FeatureFlags;
import com.tortanor.StartRun;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The settings, profile and account screens as alice uses them, logged in against the replacement
 * servers with the shipped flags.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // The servers start once for the class and are shared by every test, so server state a
        // test changes (such as a nickname) carries into later tests unless the test puts it back.
        StartRun.startServers(true);
    }

    @AfterClass
    public static void stopServers() {
        StartRun.stopServers();
    }

    @After
    public void exitApp() {
        // Runs after every test, so the next test's login does not begin inside the previous
        // test's application state.
        TeltelinApplication.getInstance().exitApplication();
    }

    @Test
    public void shippedRowsShowAndOpenTheirScreens() throws Exception {
        login();
        // The same activity serves every section; the section extra chosen in open decides which
        // list of rows it shows.
        MainSettingsActivity settings = open("more_settings_item");
        List<String> rows = rows(settings);
        for (String row : new String[] {"Language item", "Sip item", "Wifi only item", "Hidden contacts item", "Last seen item"}) {
            // rows.toString() is searched as one string, so a title passes if it appears anywhere
            // inside any row's joined texts.
            assertTrue(rows + " lacks " + row, rows.toString().contains(row));
        }
        click(settings, "Sip item");
        // login emptied the started-activity queue, so the intent taken here is the one the Sip
        // tap started.
        assertEquals(SipSubscribeActivity.class.getName(), nextActivity().getComponent().getClassName());
        MainSettingsActivity info = open("more_info_item");
        click(info, "Help item");
        // The Help row starts an intent whose data is exactly the url_faq value from the flags.
        assertEquals(FeatureFlags.getStringParam("url_faq"), nextActivity().getDataString());
        MainSettingsActivity account = open("more_my_account_item");
        // The account list shows the zero balance the server gives alice.
        assertTrue(rows(account).toString().contains("$ 0.00"));
        click(account, "Custom account item");
        assertEquals(CustomAccountActivity.class.getName(), nextActivity().getComponent().getClassName());
        click(account, "Call out settings item");
        assertEquals(CallOutSettingsActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void theDrawerOpensTheAccountAndInfoSections() throws Exception {
        BuddyListActivity home = login().latest(BuddyListActivity.class);
        Intent account = drawerRow(home, "My account");
        // The drawer's intent is used to build the settings screen, so the check proves the intent
        // selects the account section rather than only naming the activity.
        assertTrue(rows(Robolectric.buildActivity(MainSettingsActivity.class, account).setup().get()).toString().contains("Custom account item"));
        Intent info = drawerRow(home, "Info");
        assertTrue(rows(Robolectric.buildActivity(MainSettingsActivity.class, info).setup().get()).toString().contains("Help item"));
    }

    /** Taps the row of the home screen's navigation drawer; the screen it starts. */
    private static Intent drawerRow(Activity home, String title) throws InterruptedException {
        // The drawer's list is the first child of the navigation_drawer group, and its adapter
        // items are the row titles themselves, compared with equals.
        ListView drawer = (ListView) ((android.view.ViewGroup) home.findViewById(ViewIds.navigation_drawer)).getChildAt(0);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (title.equals(drawer.getAdapter().getItem(i))) {
                // The position is also passed as the item id.
                drawer.performItemClick(row(drawer, i), i, i);
                // The click's work is posted, so the looper runs for 100 ms before the started
                // intent is read.
                idle(100);
                return nextActivity();
            }
        }
        // Reaching here means no adapter item equals the title.
        throw new AssertionError("no drawer row " + title);
    }

    private static void network(int type) {
        // Only the shadowed connectivity manager changes; the app learns of it from the broadcast
        // sent afterwards.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void wifiOnlyToggleEndsTheSessionOffWifiAndBackOn() throws Exception {
        login();
        MainSettingsActivity settings = open("more_settings_item");
        // The box is drawn checked while the stored featureEnable_wifiOnly flag is false: the
        // first tap stores true and clears the box, and the tap at the end sets the box checked
        // again.
        assertTrue(checkbox(settings, "Wifi only item").isChecked());
        View tapped = click(settings, "Wifi only item");
        assertTrue(TeltelinApplication.getInstance().getPreferences().getBoolean("featureEnable_wifiOnly", false));
        // The tapped view and a row freshly built by the adapter, read on the next line, must
        // agree.
        assertFalse(((CompoundButton) tapped.findViewById(ViewIds.settings_item_checkbox)).isChecked()); // the box tapped
        assertFalse(checkbox(settings, "Wifi only item").isChecked());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !appServer.isOnline("alice");
            }
        });
        // Wi-Fi brings alice back online while wifi-only is on, and the switch to TYPE_MOBILE on
        // the next step ends her session again.
        network(ConnectivityManager.TYPE_WIFI); // on Wi-Fi the session comes back, back on mobile data it ends
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return appServer.isOnline("alice");
            }
        });
        network(ConnectivityManager.TYPE_MOBILE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !appServer.isOnline("alice");
            }
        });
        // The last network set is TYPE_MOBILE, so going back online after this tap shows that
        // turning wifi-only off reconnects on mobile data.
        tapped = click(settings, "Wifi only item");
        assertTrue(((CompoundButton) tapped.findViewById(ViewIds.settings_item_checkbox)).isChecked());
        assertTrue(checkbox(settings, "Wifi only item").isChecked());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return appServer.isOnline("alice");
            }
        });
    }

    @Test
    public void lastSeenAndHiddenContactsTogglesStoreAndFlip() throws Exception {
        login();
        MainSettingsActivity settings = open("more_settings_item");
        // Last seen starts checked, and the tap turns the featureShow_lastSeen flag off. Hidden
        // contacts starts unchecked, and its tap stores the string "numbers_only" instead of a
        // boolean.
        assertTrue(checkbox(settings, "Last seen item").isChecked());
        View lastSeen = click(settings, "Last seen item");
        assertFalse(FeatureFlags.isEnabled("featureShow_lastSeen"));
        assertFalse(((CompoundButton) lastSeen.findViewById(ViewIds.settings_item_checkbox)).isChecked());
        assertFalse(checkbox(settings, "Hidden contacts item").isChecked());
        View hidden = click(settings, "Hidden contacts item");
        assertEquals("numbers_only", FeatureFlags.getStringParam("featureEnable_displayHiddenContactsInList"));
        assertTrue(((CompoundButton) hidden.findViewById(ViewIds.settings_item_checkbox)).isChecked());
    }

    @Test
    public void myProfileShowsTheServersNicknameAndSendsAChange() throws Exception {
        login();
        // setup runs create, start and resume, and the fields are then expected to hold alice's
        // profile as the server knows it.
        org.robolectric.android.controller.ActivityController<MyProfileActivity> controller = Robolectric.buildActivity(MyProfileActivity.class).setup();
        android.widget.EditText nickname = (android.widget.EditText) controller.get().findViewById(ViewIds.my_profile_nickname);
        assertEquals("Alice", nickname.getText().toString());
        assertEquals("alice", ((android.widget.TextView) controller.get().findViewById(ViewIds.my_profile_user_id)).getText().toString());
        assertEquals("15550100001", ((android.widget.TextView) controller.get().findViewById(ViewIds.my_profile_number)).getText().toString());
        nickname.setText("Alice L");
        // The test relies on pause, not on the edit itself, to send the new nickname to the
        // server.
        controller.pause();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Alice L".equals(appServer.getNickname("alice"));
            }
        });
        // Puts alice's nickname and phone back, because the servers are shared across this class.
        appServer.addUser("alice", "alice-pass", "Alice");
        appServer.setPhone("alice", "15550100001");
    }

    @Test
    public void aPictureChosenInTheUserMenuReachesTheServerAndWhoLooksTheUserUp() throws Exception {
        login();
        // A 120 by 90 PNG in the cache directory plays the picked file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(120, 90, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        UserInfoActivity menu = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ListView list = (ListView) menu.findViewById(ViewIds.user_menu_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            // The loop does not stop at a match, so every row showing "Change picture" is clicked.
            if (StartRun.texts(row).contains("Change picture")) {
                row.performClick();
            }
        }
        // The tap starts a GET_CONTENT request for a result; the file's URI is then handed back as
        // an OK result, as a picker would.
        Intent pick = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return appServer.getPicture("alice") != null;
            }
        });
        // A separate peer, bob, fetches alice's picture from the server. The 120-wide source comes
        // back 80 wide, so the picture is resized between the pick and bob's lookup. The finally
        // block stops bob even when an assertion fails.
        com.tortanor.ChatPeer bob = new com.tortanor.ChatPeer("bob", "bob-pass");
        try {
            android.graphics.Bitmap seen = bob.picture("alice");
            assertEquals(80, seen.getWidth());
        } finally {
            bob.stop();
        }
    }

    @Test
    public void customAccountLogsInAndOutOnTheServer() throws Exception {
        login();
        CustomAccountActivity screen = Robolectric.buildActivity(CustomAccountActivity.class).setup().get();
        android.widget.EditText user = (android.widget.EditText) screen.findViewById(ViewIds.edittextUserName);
        android.widget.EditText password = (android.widget.EditText) screen.findViewById(ViewIds.editTextPassword);
        View button = screen.findViewById(ViewIds.button_logInOut);
        // The same button logs in and out: a wrong password yields a failure dialog, the right one
        // makes bob the server's billing account for alice, and a third click clears it to null.
        user.setText("bob");
        password.setText("not-bobs");
        button.performClick();
        assertTrue(dialogText().contains("Custom account authentication failed"));
        password.setText("bob-pass");
        button.performClick();
        assertTrue(dialogText().contains("Custom account login success"));
        assertEquals("bob", appServer.getBillingAccount("alice"));
        button.performClick();
        assertTrue(dialogText().contains("Custom account logout success"));
        assertEquals(null, appServer.getBillingAccount("alice"));
    }

    @Test
    public void accountListsNoSubscriptionsForAnUnpaidUser() throws Exception {
        login();
        // The records have to arrive before the account screen is built, so that the list is
        // complete and ends with the Subscriptions row, with no subscription rows after it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TeltelinApplication.getInstance().getRecordsManager().getRecords() != null;
            }
        });
        List<String> rows = rows(open("more_my_account_item"));
        assertEquals("Subscriptions item", rows.get(rows.size() - 1));
    }

    @Test
    public void buyCreditsOpensTheSelfCareSite() throws Exception {
        login();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The call-out screen is built only after the server has supplied the EfringOut
                // service.
                return TeltelinApplication.getInstance().getGroupManager().getService(com.teltelin.TServiceId.EfringOut) != null;
            }
        });
        CallOutSettingsActivity callOut = Robolectric.buildActivity(CallOutSettingsActivity.class).setup().get();
        click(callOut, "Call out buy credits");
        // The site is built from the intent the buy-credits tap started, so it receives that tap's
        // extras.
        SelfCareWebActivity site = Robolectric.buildActivity(SelfCareWebActivity.class, nextActivity()).setup().get();
        assertFalse(site.isFinishing());
        String url = shadowOf(findWebView(site.getWindow().getDecorView())).getLastLoadedUrl();
        // The loaded URL must start with url_self_care followed by "?user=".
        assertTrue(url, url.startsWith(FeatureFlags.getStringParam("url_self_care") + "?user="));
    }

    @Test
    public void aClosedSelfCareSiteHearsNoMoreCreditUpdates() throws Exception {
        login();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TeltelinApplication.getInstance().getGroupManager().getService(com.teltelin.TServiceId.EfringOut) != null;
            }
        });
        // The credit view is kept after the site is paused, stopped and destroyed, then cleared. A
        // credit message built here by hand is dispatched, and the text must stay empty once the
        // main looper has run.
        org.robolectric.android.controller.ActivityController<SelfCareWebActivity> site = Robolectric.buildActivity(SelfCareWebActivity.class).setup();
        android.widget.TextView credit = (android.widget.TextView) site.get().findViewById(ViewIds.fringoutCredit);
        site.pause().stop().destroy();
        credit.setText("");
        byte[] payload = new byte[15];
        payload[0] = 1;
        payload[1] = '$';
        TeltelinApplication.getInstance().getConnectionManager().getMessageDispatcher().dispatch(new com.teltelin.comm.message.UserCreditInfoMessage(payload, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", credit.getText().toString());
    }

    @Test
    public void messageSettingsShowItsRowsAndStoreTheChoices() throws Exception {
        login();
        click(open("more_settings_item"), "Message settings item");
        MessageSettingsActivity screen = Robolectric.buildActivity(MessageSettingsActivity.class, nextActivity()).setup().get();
        String texts = StartRun.texts(screen.getWindow().getDecorView()).toString();
        System.out.println("MessageSettingsActivity " + texts);
        for (String text : new String[] {"Messages", "Media", "Save to gallery", "Always", "On Wi-Fi only", "Manually"}) {
            assertTrue(texts + " lacks " + text, texts.contains(text));
        }
        // Choosing the Wi-Fi layout selects its radio, clears the download-all radio, and stores
        // DOWNLOAD_MODE_WIFI under auto_download.
        screen.findViewById(ViewIds.MESSAGE_SETTINGS_DOWNLOAD_WIFI_LAYOUT).performClick();
        assertTrue(((CompoundButton) screen.findViewById(ViewIds.MESSAGE_SETTINGS_DOWNLOAD_WIFI_RADIO)).isChecked());
        assertFalse(((CompoundButton) screen.findViewById(ViewIds.MESSAGE_SETTINGS_DOWNLOAD_ALL_RADIO)).isChecked());
        assertEquals(MessageSettingsActivity.DOWNLOAD_MODE_WIFI, TeltelinApplication.getInstance().getPreferences().getInt("auto_download", -1));
        ((android.widget.SeekBar) screen.findViewById(ViewIds.MESSAGE_SETTINGS_FONT_SIZE_SB)).setProgress(6);
        // Progress 6 on the font-size bar is stored as a text_size of 20.
        assertEquals(20, TeltelinApplication.getInstance().getPreferences().getInt("text_size", -1));
    }

    @Test
    public void configurationShowsTheStoredValueAfterReopening() throws Exception {
        login();
        ConfigurationSettingsActivity screen = Robolectric.buildActivity(ConfigurationSettingsActivity.class).setup().get();
        // The tap opens a dialog with a configValue field. Its positive button stores the value,
        // and a second, newly built screen must show it in the row.
        click(screen, "email_contactSupport");
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(ViewIds.configValue)).setText("help@example.org");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        ConfigurationSettingsActivity reopened = Robolectric.buildActivity(ConfigurationSettingsActivity.class).setup().get();
        assertTrue(StartRun.texts(row(reopened, "email_contactSupport")).contains("help@example.org"));
    }

    @Test
    public void additionalDetailsShowTheServersProfile() throws Exception {
        login();
        click(open("more_info_item"), "Additional details item");
        AdditionalDetailsActivity screen = Robolectric.buildActivity(AdditionalDetailsActivity.class, nextActivity()).setup().get();
        final ListView list = (ListView) screen.findViewById(ViewIds.detailsList);
        // The list's adapter is set only later, so the test waits for it before reading the rows.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join("/", StartRun.texts(row(list, i))));
        }
        System.out.println("AdditionalDetailsActivity " + rows);
        // A row's texts are joined with "/", so the label and alice's full id must form one row.
        assertTrue(rows.toString(), rows.contains("User Id Label/alice@teltelin.local"));
    }

    @Test
    public void aChangedServedDeviceConfigurationReachesTheAppAfterTheFetch() throws Exception {
        // The file sets NEW_VIDEO to 640 by 480, and sdkServer serves it in place of the default
        // before login. The test then waits until the app's video profiles report that width.
        File served = File.createTempFile("device_configuration", ".xml");
        java.nio.file.Files.write(served.toPath(), ("<deviceConfiguration revision=\"2\"><profile name=\"Default\" models=\"\">"
                + "<mode type=\"NEW_VIDEO\" width=\"640\" height=\"480\"/></profile></deviceConfiguration>").getBytes("UTF-8"));
        sdkServer.deviceConfig = served;
        try {
            login();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return com.teltelin.video.VideoProfiles.getVideoProfile().getWidth(com.teltelin.video.VideoMode.NEW_VIDEO) == 640;
                }
            });
        } finally {
            // Restores the default served file for later tests and deletes the temporary one, even
            // on failure.
            sdkServer.deviceConfig = new File("src/main/res/raw/default_device_configuration.xml");
            served.delete();
        }
    }

    /**
     * A depth-first search that returns the first WebView found under view, or null if there is
     * none.
     */
    private static android.webkit.WebView findWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the next dialog the screen shows. */
    static String dialogText() throws Exception {
        // Clearing the latest dialog first makes the wait below return only a dialog shown after
        // this call, not one left from an earlier step. The dialog is dismissed after its texts
        // are read.
        org.robolectric.shadows.ShadowDialog.reset();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null;
            }
        });
        String texts = StartRun.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        System.out.println("dialog: " + texts);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        return texts;
    }

    /** Alice logged in from the launcher to the buddy list. */
    static StartRun login() throws Exception {
        StartRun run = StartRun.logIn("alice");
        assertEquals(AppState.SESSION_CREATED, TeltelinApplication.getInstance().getAppState());
        // Intents started during the login flow are dropped here, so nextActivity in the tests
        // sees only later ones.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return run;
    }

    static MainSettingsActivity open(String section) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainSettingsActivity.class).putExtra("more_settings_section", section);
        return Robolectric.buildActivity(MainSettingsActivity.class, intent).setup().get();
    }

    /** The texts of each row, as the list shows them. */
    static List<String> rows(Activity screen) {
        // Each row is built anew through the adapter and its texts joined with "/", giving one
        // string per row.
        ListView list = (ListView) screen.findViewById(ViewIds.hn);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join("/", StartRun.texts(row(list, i))));
        }
        System.out.println(screen.getClass().getSimpleName() + " rows: " + rows);
        return rows;
    }

    static View row(Activity screen, String title) {
        ListView list = (ListView) screen.findViewById(ViewIds.hn);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            // The title must equal one whole text of the row, unlike the substring check that
            // rows' callers use.
            if (StartRun.texts(row).contains(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static View row(ListView list, int i) {
        // Passing null for the recycled view makes the adapter build a new row each time, not the
        // one the ListView laid out.
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps a row: a check box row on its box area, another row itself. */
    static View click(Activity screen, String title) throws InterruptedException {
        View row = row(screen, title);
        // If the row holds the view with id ViewIds.ku, that view is clicked; otherwise the whole
        // row is.
        View box = row.findViewById(ViewIds.ku);
        (box != null ? box : row).performClick();
        idle(200);
        return row;
    }

    static CompoundButton checkbox(Activity screen, String title) {
        // Reads a freshly built row, so it shows the state the adapter renders now, not the state
        // of a view tapped earlier.
        return (CompoundButton) row(screen, title).findViewById(ViewIds.settings_item_checkbox);
    }

    static Intent nextActivity() {
        // Takes the next started intent off the queue and fails if none was started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** Runs the main looper with the wall clock. */
    static void idle(long millis) throws InterruptedException {
        // Each pass moves the looper clock 20 ms and sleeps 20 ms of real time, so idle(100) runs
        // about five passes. The loop runs at least once, even for 0.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls at most 250 times with idle(40) between checks, about ten seconds of waiting at
        // least. The final assertion checks the condition once more, so a condition still false
        // fails the test.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            idle(40);
        }
        assertTrue(condition.call());
    }
}
