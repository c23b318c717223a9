/*
 * Runs the app from its launcher against the replacement servers and checks the outcome of login.
 * A known user reaches the home screen and the server's credit arrives, while a wrong stored
 * password ends in the wrong-credentials state with its dialog. The servers are started once for
 * the class, and the application is exited after every test.
 */
package com.tortanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.teltelin.AppState;
import com.teltelin.Strings;
import com.teltelin.TeltelinApplication;
import com.teltelin.account.AccountManager2;
import com.teltelin.credit.CurrencyType;
import com.tortanor.StartRun;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launcher splash, the service's start-up and login against the replacement servers,
 * then the home screen, or the wrong-password dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void startServers() throws Exception {
		StartRun.startServers(false);
	}

	@AfterClass
	public static void stopServers() {
		StartRun.stopServers();
	}

	@After
	public void exitApp() {
		TeltelinApplication.getInstance().exitApplication();
	}

	@Test
	public void knownUserReachesTheHomeScreen() throws Exception {
		StartRun run = StartRun.logIn("alice");
		assertEquals(AppState.SESSION_CREATED, TeltelinApplication.getInstance().getAppState());
		assertTrue(run.getCurrent() instanceof BuddyListActivity);
		assertNotNull(run.getCurrent().findViewById(com.teltelin.ViewIds.buddy_list_pager));
	}

	@Test
	public void theCreditTheServerSendsAtLoginReachesTheDialer() throws Exception {
		StartRun.logIn("alice");
		AccountManager2 account = TeltelinApplication.getInstance().getSettingsManager();
		// The credit comes asynchronously, so the test polls up to 100 times at 20 ms, about two
		// seconds.
		for (int i = 0; i < 100 && account.getCreditInfo() == null; i++) {
			Thread.sleep(20);
		}
		assertEquals(CurrencyType.USD, account.getCreditInfo().getCurrency());
		assertEquals('$', account.getCreditInfo().getCurrencySymbol().charValue());
		assertEquals(0f, account.getCreditInfo().getBalance(), 0f);
		// The dialer only has to build and set up without error once the credit is known.
		Robolectric.buildActivity(DialerActivity.class).setup();
	}

	@Test
	public void wrongPasswordShowsTheWrongPasswordDialog() throws Exception {
		// The wrong password is stored before the run starts, so login uses it. The run lasts
		// until the wrong-credentials state and a Dialog appear, or 30 seconds pass.
		StartRun.storeUser("alice", "not-her-password");
		StartRun run = new StartRun(System.out);
		run.run(30000, AppState.LOGIN_FAILED_WRONG_CREDENTIALS, Dialog.class);
		assertEquals(AppState.LOGIN_FAILED_WRONG_CREDENTIALS, TeltelinApplication.getInstance().getAppState());
		TextView message = run.getDialog().findViewById(android.R.id.message);
		assertEquals(RuntimeEnvironment.getApplication().getString(Strings.WRONG_PASSWORD_MESSAGE), message.getText().toString());
	}
}
