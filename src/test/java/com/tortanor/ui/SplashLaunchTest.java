package com.tortanor.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.teltelin.CallType;
import com.teltelin.TeltelinApplication;
import com.tortanor.StartRun;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The splash started from outside the launcher once the user is logged in: a number to call from
 * the phone's own dialer or address book, a notification of a buddy, a favourites widget row.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashLaunchTest {

	@BeforeClass
	public static void startServers() throws Exception {
		StartRun.startServers(true);
	}

	@AfterClass
	public static void stopServers() {
		StartRun.stopServers();
	}

	@After
	public void exitApp() {
		TeltelinApplication.getInstance().exitApplication();
	}

	/** Alice logged in on her home screen. */
	static StartRun loggedIn() throws InterruptedException {
		StartRun run = StartRun.logIn("alice");
		assertTrue(run.getCurrent() instanceof BuddyListActivity);
		return run;
	}

	/** Starts the splash with the intent, as the system does, and follows the app to its next screen. */
	static void launch(StartRun run, Intent intent) throws InterruptedException {
		intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		run.start(intent);
		run.until(5000, () -> !(run.getCurrent() instanceof SplashActivity));
	}

	@Test
	public void launchesFromOutsideOpenWhatTheyCarry() throws Exception {
		StartRun run = loggedIn();
		launch(run, new Intent().putExtra("launched_from_notification", true).putExtra("buddyUserId", "bob").putExtra("is_teltelin_user", true));
		assertTrue(run.getCurrent() instanceof UserProfileActivity);
		assertTrue(StartRun.texts(run.getCurrent().getWindow().getDecorView()).contains("bob"));
		launch(run, new Intent().putExtra("launched_from_widget", true).putExtra("buddyUserId", "bob").putExtra("is_teltelin_user", true)
				.putExtra("widget_action_detail", CallType.TELTELIN_CHAT.getValue()));
		assertTrue(run.getCurrent() instanceof TimeLineActivity);
		assertTrue(StartRun.texts(run.getCurrent().getWindow().getDecorView()).contains("bob"));
		launch(run, new Intent("android.intent.action.CALL_PRIVILEGED", Uri.parse("tel:+15550100002")));
		assertTrue(run.getCurrent() instanceof CallProcessingActivity);
		assertTrue(StartRun.texts(run.getCurrent().getWindow().getDecorView()).contains("+15550100002"));
	}
}
