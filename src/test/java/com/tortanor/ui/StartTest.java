package com.tortanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.teltelin.AppState;
import com.teltelin.Strings;
import com.teltelin.TeltelinApplication;
import com.tortanor.CallService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import stubs.server.app.AppServer;
import stubs.server.sdk.SdkServer;

/**
 * The start: launcher splash, the service's start-up and login against the replacement servers,
 * then the home screen, or the wrong-password dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static AppServer appServer;
	private static SdkServer sdkServer;

	@BeforeClass
	public static void startServers() throws Exception {
		appServer = new AppServer(20001, 20002);
		appServer.addUser("alice", "alice-pass", "Alice");
		appServer.start();
		sdkServer = SdkServer.start(8080, 8081, new File("stubs/java/stubs/server/sdk/users.json"));
	}

	@AfterClass
	public static void stopServers() {
		appServer.stop();
		sdkServer.stop();
	}

	@After
	public void exitApp() {
		TeltelinApplication.getInstance().exitApplication();
	}

	private SplashActivity start(String user, String password) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("TeltelinStart", 0).edit().putString("userName", user).putString("password", password)
				.putBoolean("USER_VALIDATED", true).putBoolean("read_tutorial", true).commit();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(CallService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(CallService.class, service).create().startCommand(0, 1);
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AppState state = TeltelinApplication.getInstance().getAppState();
			if (state == AppState.SESSION_CREATED || state == AppState.LOGIN_FAILED_WRONG_CREDENTIALS) {
				break;
			}
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return splash.get();
	}

	@Test
	public void knownUserReachesTheHomeScreen() throws Exception {
		SplashActivity splash = start("alice", "alice-pass");
		assertEquals(AppState.SESSION_CREATED, TeltelinApplication.getInstance().getAppState());
		Intent home = shadowOf(splash).getNextStartedActivity();
		assertEquals(BuddyListActivity.class.getName(), home.getComponent().getClassName());
		BuddyListActivity buddyList = Robolectric.buildActivity(BuddyListActivity.class, home).setup().get();
		assertNotNull(buddyList.findViewById(com.teltelin.ViewIds.buddy_list_pager));
	}

	@Test
	public void wrongPasswordShowsTheWrongPasswordDialog() throws Exception {
		SplashActivity splash = start("alice", "not-her-password");
		assertEquals(AppState.LOGIN_FAILED_WRONG_CREDENTIALS, TeltelinApplication.getInstance().getAppState());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(splash.getString(Strings.WRONG_PASSWORD_MESSAGE), shadowOf(dialog).getMessage().toString());
	}
}
