/*
 * Runs new-user registration flows against local servers that print each SMS or call text instead
 * of sending it. Standard output is copied into a shared buffer one whole line at a time, and the
 * printedText, printedTexts and printedSms helpers read the codes and counts back from it. The
 * helpers toTheNumberScreen and toTheCodeScreen walk the app from the launcher to a given screen.
 * Feature flags are switched on through the configuration screen's rows, and always before the
 * step whose flow they change. Each test ends by cancelling any activation wait timer and exiting
 * the app, so the next test starts from a fresh launch.
 */
package com.tortanor.ui.register;

import static com.tortanor.StartRun.appServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.teltelin.AppState;
import com.teltelin.Strings;
import com.teltelin.TeltelinApplication;
import com.teltelin.ViewIds;
import com.tortanor.StartRun;
import com.teltelin.config.FeatureFlags;
import com.teltelin.ui.SettingsItem;
import com.tortanor.ui.BuddyListActivity;
import com.tortanor.ui.ConfigurationSettingsActivity;
import com.tortanor.ui.LegalScreen;
import com.tortanor.ui.TutorialActivity;
import com.tortanor.ui.WelcomeScreen;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A new user from the launcher (fresh install) against the replacement servers: Welcome,
 * registration, activation with the code of the text the server prints in place of its SMS,
 * tutorial and home.
 */
@RunWith(RobolectricTestRunner.class)
public class NewUserTest {
	/** What the servers print, in whole lines: the app server prints the text of each SMS it would send. */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Holds the characters of the current line until its newline arrives. It is guarded by the
	 * same lock as printed.
	 */
	private static final ByteArrayOutputStream line = new ByteArrayOutputStream();

	@BeforeClass
	public static void startServers() throws Exception {
		// Everything written still reaches the real console, so the run's log stays visible while
		// it is also captured.
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				// Readers take the printed lock too, so a read never sees a line half appended.
				synchronized (printed) {
					line.write(b); // a line is read once written whole, not half
					if (b == '\n') {
						// Only a complete line, newline included, moves into printed. A text's
						// regex therefore always finds its line whole.
						printed.write(line.toByteArray(), 0, line.size());
						line.reset();
					}
				}
			}
		}, true));
		// The servers start after the capture is in place, so their first lines are captured too.
		StartRun.startServers(false);
	}

	@AfterClass
	public static void stopServers() {
		StartRun.stopServers();
	}

	@After
	public void exitApp() {
		// the wait for an activation SMS ends with its screen, which the run leaves open
		if (BaseUserAutomaticValidating.timer != null) {
			BaseUserAutomaticValidating.timer.cancel();
			BaseUserAutomaticValidating.timer = null;
		}
		// Every test starts the app anew through StartRun, and this exit clears the previous app
		// state before that.
		TeltelinApplication.getInstance().exitApplication();
	}

	/** The latest text the app server printed for the number (country code 1 in front). */
	static String printedText(String number) {
		String all;
		synchronized (printed) {
			all = printed.toString();
		}
		// The dot does not match a newline, so group 1 is the rest of one line. The loop keeps the
		// last match, so a resend replaces an earlier text. If no line matches, null is returned.
		Matcher matcher = Pattern.compile("AppServer: \\w+ to 1" + number + ": (.*)").matcher(all);
		String text = null;
		while (matcher.find()) {
			text = matcher.group(1);
		}
		return text;
	}

	/** Follows the app until it shows the screen (Dialog: a dialog) in the state (null: any). */
	static void show(StartRun run, long millis, AppState state, Class<?> screen) throws InterruptedException {
		// The wait itself asserts nothing. Callers that need the screen assert on it afterwards,
		// so a timeout fails there with the actual screen.
		run.until(millis, () -> (state == null || TeltelinApplication.getInstance().getAppState() == state)
				&& (screen == android.app.Dialog.class ? run.getDialog() != null : screen.isInstance(run.getCurrent())));
	}

	/** From the launcher of a fresh install to the number screen, as a user taps through. */
	static StartRun toTheNumberScreen() throws InterruptedException {
		StartRun run = new StartRun(System.out);
		// Waits up to twenty seconds for the launch to settle in the credentials-waiting state on
		// the Welcome screen.
		run.run(20000, AppState.WAITING_FOR_CREDENTIALS, WelcomeScreen.class);
		assertTrue(run.getCurrent() instanceof WelcomeScreen);
		run.getCurrent().findViewById(ViewIds.continueButton).performClick();
		show(run, 10000, null, UserSMSRegistrationActivity.class);
		assertTrue(run.getCurrent() instanceof UserSMSRegistrationActivity);
		return run;
	}

	/** Registers a number new to the server and waits for the code screen. */
	static StartRun toTheCodeScreen(String number) throws InterruptedException {
		StartRun run = toTheNumberScreen();
		((EditText) run.getCurrent().findViewById(ViewIds.user_id_edit)).setText(number);
		run.getCurrent().findViewById(ViewIds.continue_button).performClick();
		show(run, 10000, AppState.PENDING_VALIDATION, UserValidationActivity.class);
		assertTrue(run.getCurrent() instanceof UserValidationActivity);
		return run;
	}

	@Test
	public void aNewUserRegistersActivatesAndReachesTheHome() throws Exception {
		// Each test registers its own number, so texts printed by earlier tests never match this
		// one.
		StartRun run = toTheCodeScreen("5550123401");
		String sms = printedText("5550123401");
		((EditText) run.getCurrent().findViewById(ViewIds.code_input)).setText(sms.substring(sms.length() - 4));
		run.getCurrent().findViewById(ViewIds.activate_button).performClick();
		show(run, 20000, AppState.SESSION_CREATED, TutorialActivity.class);
		assertTrue(run.getCurrent() instanceof TutorialActivity);
		// There are at most three taps. Each one waits up to two seconds for the home screen, and
		// the loop stops as soon as the tutorial is no longer current.
		for (int page = 0; page < 3 && run.getCurrent() instanceof TutorialActivity; page++) {
			run.getCurrent().findViewById(ViewIds.txt_proceed).performClick();
			show(run, 2000, AppState.SESSION_CREATED, BuddyListActivity.class);
		}
		assertTrue(run.getCurrent() instanceof BuddyListActivity);
		assertEquals(AppState.SESSION_CREATED, TeltelinApplication.getInstance().getAppState());
		// The stored username is the typed number with country code 1 in front.
		assertEquals("15550123401", TeltelinApplication.getInstance().getUsername());
		// The home screen must have started exactly once over the whole run.
		assertEquals(1, java.util.Collections.frequency(run.getScreens(), "BuddyListActivity"));
	}

	@Test
	public void aTooShortNumberIsRefused() throws Exception {
		StartRun run = toTheNumberScreen();
		EditText number = run.getCurrent().findViewById(ViewIds.user_id_edit);
		// With the number field still empty, continue starts disabled.
		assertFalse(run.getCurrent().findViewById(ViewIds.continue_button).isEnabled());
		number.setText("55");
		assertFalse(run.getCurrent().findViewById(ViewIds.continue_button).isEnabled());
		// Two digits keep continue disabled and three enable it, so three is the shortest number
		// accepted.
		number.setText("555");
		assertTrue(run.getCurrent().findViewById(ViewIds.continue_button).isEnabled());
	}

	@Test
	public void aWrongCodeShowsItsErrorDialog() throws Exception {
		StartRun run = toTheCodeScreen("5550123402");
		String sms = printedText("5550123402");
		// This picks a four-digit code that always differs from the real one. A text ending in
		// "0000" gets "1111", and any other text gets "0000".
		String wrong = sms.endsWith("0000") ? "1111" : "0000";
		((EditText) run.getCurrent().findViewById(ViewIds.code_input)).setText(wrong);
		run.getCurrent().findViewById(ViewIds.activate_button).performClick();
		String invalid = RuntimeEnvironment.getApplication().getString(Strings.invalid_code_message);
		// This waits until a dialog is up whose views contain the invalid-code message, not just
		// for any dialog.
		run.until(10000, () -> run.getDialog() != null && StartRun.texts(run.getDialog().getWindow().getDecorView()).contains(invalid));
		TextView message = run.getDialog().findViewById(android.R.id.message);
		assertEquals(invalid, message.getText().toString());
		// The code screen stays current under the dialog, so the user can try again.
		assertTrue(run.getCurrent() instanceof UserValidationActivity);
	}

	/** Turns a flag on as a user does in the configuration screen: its row's check box. */
	static void turnOnInTheConfigurationScreen(String flag) {
		// The screen is built on its own rather than reached by navigation, so it does not disturb
		// the registration screen that is current.
		ActivityController<ConfigurationSettingsActivity> screen = Robolectric.buildActivity(ConfigurationSettingsActivity.class).setup();
		ListView list = (ListView) screen.get().findViewById(ViewIds.hn);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (flag.equals(((SettingsItem) list.getAdapter().getItem(i)).getKey())) {
				// Each adapter row with the flag's key gets a fresh row view, and the click goes
				// to that view's child, which the user would tap.
				list.getAdapter().getView(i, null, list).findViewById(ViewIds.ku).performClick();
			}
		}
		// The screen is torn down before the check, so the flag is read as the app would see it
		// after leaving the screen.
		screen.pause().stop().destroy();
		assertTrue(FeatureFlags.isEnabled(flag));
	}

	/** In the configuration screen a user types a number too large for a number flag and taps OK: the screen stays and the flag keeps its value. */
	@Test
	public void aTooLargeNumberForANumberFlagInTheConfigurationScreenKeepsItsValue() throws Exception {
		// The app is launched to the Welcome screen first, so the flags and the configuration
		// screen have an app to work in.
		new StartRun(System.out).run(20000, AppState.WAITING_FOR_CREDENTIALS, WelcomeScreen.class);
		ActivityController<ConfigurationSettingsActivity> screen = Robolectric.buildActivity(ConfigurationSettingsActivity.class).setup();
		ListView list = (ListView) screen.get().findViewById(ViewIds.hn);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("groupChat_maxParticipants".equals(((SettingsItem) list.getAdapter().getItem(i)).getKey())) {
				// Here the row itself is clicked, not a child, and that opens the value dialog
				// read on the next line.
				list.getAdapter().getView(i, null, list).performClick();
			}
		}
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(ViewIds.configValue)).setText("99999999999");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper's queued work lets anything posted by OK happen before the
		// asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(screen.get().isFinishing());
		// The flag still holds the value it had before, not the number typed.
		assertEquals(10, FeatureFlags.getInt("groupChat_maxParticipants"));
		screen.pause().stop().destroy();
	}

	@Test
	public void withTheLoginFlowOnLoginRefusesAWrongPasswordAndLogsInWithTheRight() throws Exception {
		StartRun run = toTheCodeScreen("5550123403");
		// The flag is turned on after the number is registered but before activation, so only the
		// step after the code takes the login route.
		turnOnInTheConfigurationScreen("featureEnable_loginFlow");
		String sms = printedText("5550123403");
		((EditText) run.getCurrent().findViewById(ViewIds.code_input)).setText(sms.substring(sms.length() - 4));
		run.getCurrent().findViewById(ViewIds.activate_button).performClick();
		show(run, 10000, null, LoginActivity.class);
		assertTrue(run.getCurrent() instanceof LoginActivity);
		((EditText) run.getCurrent().findViewById(ViewIds.username_edit)).setText("alice");
		((EditText) run.getCurrent().findViewById(ViewIds.password_edit)).setText("not-her-password");
		run.getCurrent().findViewById(ViewIds.sign_in_button).performClick();
		// The wait ends on the dialog's button2 being shown, which is the button tapped later to
		// dismiss the refusal.
		run.until(10000, () -> run.getDialog() != null && run.getDialog().findViewById(android.R.id.button2).isShown());
		assertTrue(StartRun.texts(run.getDialog().getWindow().getDecorView()).contains("invalid user id or password"));
		run.getDialog().findViewById(android.R.id.button2).performClick();
		((EditText) run.getCurrent().findViewById(ViewIds.password_edit)).setText("alice-pass");
		run.getCurrent().findViewById(ViewIds.sign_in_button).performClick();
		show(run, 20000, AppState.SESSION_CREATED, TutorialActivity.class);
		assertEquals(AppState.SESSION_CREATED, TeltelinApplication.getInstance().getAppState());
		assertEquals("alice", TeltelinApplication.getInstance().getUsername());
	}

	/** A text message as the phone network delivers it (GSM 7-bit SMS-DELIVER PDU) in SMS_RECEIVED. */
	static Intent smsReceived(String from, String text) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no service centre
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes.
		pdu.write(from.length());
		pdu.write(0x91); // international number
		// Digits are packed two per byte, so an odd count is padded with F. "15550000000" has 11
		// digits and becomes "15550000000F".
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair is written with its digits swapped, as the PDU's BCD form requires. The
			// pair "15" becomes the byte 0x51, and a padded pair "0F" becomes 0xF0.
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0); // protocol
		pdu.write(0); // GSM 7-bit
		pdu.writeBytes(new byte[] { 0x62, 0x21, 0x61, 0x41, 0x00, 0x00, 0x00 }); // time stamp
		pdu.writeBytes(GsmAlphabet.stringToGsm7BitPacked(text));
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The intent carries one PDU, marked as 3GPP format, as a delivered message's broadcast
		// does.
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		intent.putExtra("format", "3gpp");
		return intent;
	}

	@Test
	public void theSmsReceiverActivatesFromTheSmsOfTheServer() throws Exception {
		StartRun run = toTheNumberScreen();
		// This flag is turned on before continue, so the registration that follows waits for an
		// SMS instead of typed entry.
		turnOnInTheConfigurationScreen("registration_isUseSMSAsDefaultCodeRetrieval");
		((EditText) run.getCurrent().findViewById(ViewIds.user_id_edit)).setText("5550123404");
		run.getCurrent().findViewById(ViewIds.continue_button).performClick();
		run.until(10000, () -> printedText("5550123404") != null
				&& TeltelinApplication.getInstance().getAppState() == AppState.PENDING_AUTOMATIC_VALIDATION); // the SMS comes after the answer
		// The whole printed text is delivered as the message body, so the app's receiver must find
		// the code in it itself.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(smsReceived("15550000000", printedText("5550123404")), null);
		show(run, 20000, AppState.SESSION_CREATED, TutorialActivity.class);
		assertEquals("15550123404", TeltelinApplication.getInstance().getUsername());
		// The predicate never holds, so this waits the full second for a late duplicate start to
		// show up.
		run.until(1000, () -> false);
		// Exactly one tutorial screen must have started, even though the SMS delivery and the
		// state change could each lead there.
		assertEquals(1, java.util.Collections.frequency(run.getScreens(), "TutorialActivity"));
	}

	/** How many texts the app server printed for the number. */
	static int printedTexts(String number) {
		synchronized (printed) {
			// The negative limit keeps trailing empty pieces, so the count is the number of
			// separators. Two texts for the number split into three pieces, giving 2.
			return printed.toString().split(" to 1" + number + ": ", -1).length - 1;
		}
	}

	/** The latest line the app server printed for the number, from "SMS to" or "call to". */
	static String printedSms(String number) {
		String all;
		synchronized (printed) {
			all = printed.toString();
		}
		int end = all.lastIndexOf(" to 1" + number + ": ");
		// The slice runs from just after the 11-character "AppServer: " prefix before the last
		// text for the number, up to the end of that line. It requires that text to exist.
		return all.substring(all.lastIndexOf("AppServer: ", end) + 11, all.indexOf('\n', end));
	}

	/** The no-code button counts the resend delay down, disabled, and is enabled when it ends. */
	static void waitOutTheCountdown(StartRun run) {
		TextView noCode = (TextView) run.getCurrent().findViewById(ViewIds.no_code_button);
		// Before the wait, the button shows a time of the form 00:SS with seconds 00 to 59, and it
		// is disabled.
		assertTrue(noCode.getText().toString().matches(".*00:[0-5][0-9]") && !noCode.isEnabled());
		// Sixty seconds of the main looper's clock cover any shown count, so the countdown ends
		// without real waiting.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
		assertTrue(noCode.isEnabled());
	}

	@Test
	public void withoutACodeResendCallMeAndChangeNumberReachTheServer() throws Exception {
		StartRun run = toTheCodeScreen("5550123405");
		turnOnInTheConfigurationScreen("registration_isUseSMSAsDefaultCodeRetrieval");
		// Both flags go on while the code screen is current, so the no-code screen offers the SMS
		// resend and the call.
		turnOnInTheConfigurationScreen("registration_enable_activation_code_by_call");
		waitOutTheCountdown(run);
		run.getCurrent().findViewById(ViewIds.no_code_button).performClick();
		show(run, 5000, null, UserNoSmsCodeActivity.class);
		run.getCurrent().findViewById(ViewIds.resendSmsButton).performClick();
		// the app has the answer to its SMS request (and waits for the SMS) before the next request
		run.until(10000, () -> TeltelinApplication.getInstance().getAppState() == AppState.PENDING_AUTOMATIC_VALIDATION);
		// Two texts: one from the registration and one from the resend.
		assertEquals(2, printedTexts("5550123405"));
		assertTrue(printedSms("5550123405").startsWith("SMS to"));
		run.getCurrent().findViewById(ViewIds.resendCallButton).performClick();
		// At least three, since the call request adds one more line for the number.
		run.until(10000, () -> printedTexts("5550123405") >= 3);
		assertTrue(printedSms("5550123405").startsWith("call to"));
		// After the call request the app goes back to the code screen, whose countdown starts
		// again.
		show(run, 10000, null, UserValidationActivity.class);
		waitOutTheCountdown(run);
		run.getCurrent().findViewById(ViewIds.no_code_button).performClick();
		show(run, 5000, null, UserNoSmsCodeActivity.class);
		run.getCurrent().findViewById(ViewIds.changeNumberView).performClick();
		show(run, 5000, null, UserSMSRegistrationActivity.class);
		((EditText) run.getCurrent().findViewById(ViewIds.user_id_edit)).setText("5550123406");
		run.getCurrent().findViewById(ViewIds.continue_button).performClick();
		// The new number has exactly one text, from its own registration. Texts for the old number
		// are not counted.
		assertTrue(run.until(10000, () -> printedTexts("5550123406") == 1));
		// the app has the answer (and waits for the SMS) before the test ends and the next app starts
		run.until(10000, () -> TeltelinApplication.getInstance().getAppState() == AppState.PENDING_AUTOMATIC_VALIDATION);
	}

	@Test
	public void withTheTermsOnTheLegalScreenComesBeforeRegistrationAndAfterTheCode() throws Exception {
		StartRun run = new StartRun(System.out);
		run.run(20000, AppState.WAITING_FOR_CREDENTIALS, WelcomeScreen.class);
		// Both flags are turned on from the Welcome screen, before continue, so the terms show on
		// both sides of registration.
		turnOnInTheConfigurationScreen("registration_show_terms_before_registration");
		turnOnInTheConfigurationScreen("registration_show_terms_after_validation");
		run.getCurrent().findViewById(ViewIds.continueButton).performClick();
		show(run, 5000, null, LegalScreen.class);
		assertTrue(run.getCurrent() instanceof LegalScreen);
		run.getCurrent().findViewById(ViewIds.legalAcceptButton).performClick();
		show(run, 5000, null, UserSMSRegistrationActivity.class);
		((EditText) run.getCurrent().findViewById(ViewIds.user_id_edit)).setText("5550123407");
		run.getCurrent().findViewById(ViewIds.continue_button).performClick();
		show(run, 10000, AppState.PENDING_VALIDATION, UserValidationActivity.class);
		String sms = printedText("5550123407");
		((EditText) run.getCurrent().findViewById(ViewIds.code_input)).setText(sms.substring(sms.length() - 4));
		run.getCurrent().findViewById(ViewIds.activate_button).performClick();
		// After the code is accepted, the terms screen comes again, before the tutorial.
		show(run, 10000, null, LegalScreen.class);
		assertTrue(run.getCurrent() instanceof LegalScreen);
		run.getCurrent().findViewById(ViewIds.legalAcceptButton).performClick();
		show(run, 20000, AppState.SESSION_CREATED, TutorialActivity.class);
		assertTrue(run.getCurrent() instanceof TutorialActivity);
		assertEquals("15550123407", TeltelinApplication.getInstance().getUsername());
	}

	/**
	 * On the landline flow's number screen, a landline number (its code by a call) to the confirm screen,
	 * which shows the number.
	 */
	static void landlineToTheConfirmScreen(StartRun run, String number) throws InterruptedException {
		// The server is told the number, with country code 1, is a landline, so it takes the call
		// route rather than an SMS.
		appServer.addLandline("1" + number);
		((EditText) run.getCurrent().findViewById(ViewIds.user_id_edit)).setText(number);
		run.getCurrent().findViewById(ViewIds.continue_button).performClick();
		show(run, 10000, null, CallMeRegistrationActivity.class);
		// No text has been printed for the number before the user asks for a call.
		assertEquals(0, printedTexts(number));
		run.getCurrent().findViewById(ViewIds.callMeButton).performClick();
		show(run, 10000, null, LandlineValidationActivity.class);
		assertTrue(printedSms(number).startsWith("call to"));
		assertTrue(run.getCurrent().findViewById(ViewIds.calling_now_text).isShown());
		String call = printedText(number);
		int[] digits = { ViewIds.code_digit_1, ViewIds.code_digit_2, ViewIds.code_digit_3, ViewIds.code_digit_4 };
		for (int i = 0; i < 4; i++) {
			((EditText) run.getCurrent().findViewById(digits[i])).setText(call.substring(call.length() - 4 + i, call.length() - 3 + i));
		}
		run.getCurrent().findViewById(ViewIds.activate_button).performClick();
		show(run, 10000, null, ConfirmRegistrationActivity.class);
		String prefix = RuntimeEnvironment.getApplication().getString(Strings.confirmNumberPrefix);
		// The confirmation shows the number as typed, without the country code, after the prefix
		// and a space.
		assertTrue(StartRun.texts(run.getCurrent().getWindow().getDecorView()).contains(prefix + " " + number));
	}

	@Test
	public void withTheLandlineFlowAMobileAndThenALandlineAreConfirmedAndLogIn() throws Exception {
		StartRun run = new StartRun(System.out);
		run.run(20000, AppState.WAITING_FOR_CREDENTIALS, WelcomeScreen.class);
		turnOnInTheConfigurationScreen("registration_flowWithLandlineAndMobile");
		run.getCurrent().findViewById(ViewIds.continueButton).performClick();
		show(run, 5000, null, LandlineSMSRegistrationActivity.class);
		((EditText) run.getCurrent().findViewById(ViewIds.user_id_edit)).setText("5550123411");
		run.getCurrent().findViewById(ViewIds.continue_button).performClick();
		// The mobile number's SMS is printed after the server answers. The wait requires both the
		// text and the automatic-validation state before the SMS is delivered.
		run.until(10000, () -> printedText("5550123411") != null
				&& TeltelinApplication.getInstance().getAppState() == AppState.PENDING_AUTOMATIC_VALIDATION); // the SMS comes after the answer
		assertTrue(printedSms("5550123411").startsWith("SMS to"));
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(smsReceived("15550000000", printedText("5550123411")), null);
		show(run, 10000, null, ConfirmRegistrationActivity.class);
		String prefix = RuntimeEnvironment.getApplication().getString(Strings.confirmNumberPrefix);
		assertTrue(StartRun.texts(run.getCurrent().getWindow().getDecorView()).contains(prefix + " 5550123411"));
		// Instead of confirming the mobile, this goes back to the number screen to register a
		// landline.
		run.getCurrent().findViewById(ViewIds.bottomOtherActionButton).performClick();
		show(run, 5000, null, LandlineSMSRegistrationActivity.class);
		landlineToTheConfirmScreen(run, "5550123412");
		run.getCurrent().findViewById(ViewIds.continueButton).performClick();
		show(run, 20000, AppState.SESSION_CREATED, TutorialActivity.class);
		assertTrue(run.getCurrent() instanceof TutorialActivity);
		// The landline confirmed last becomes the username.
		assertEquals("15550123412", TeltelinApplication.getInstance().getUsername());
	}

	@Test
	public void withTheLandlineFlowOnADeviceWithoutPhoneContinueTakesTheNumberAndThenTheDeviceName() throws Exception {
		// a tablet: no phone, so the screen asks for a device name beside the number
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		StartRun run = new StartRun(System.out);
		run.run(20000, AppState.WAITING_FOR_CREDENTIALS, WelcomeScreen.class);
		turnOnInTheConfigurationScreen("registration_flowWithLandlineAndMobile");
		run.getCurrent().findViewById(ViewIds.continueButton).performClick();
		show(run, 5000, null, LandlineSMSRegistrationActivity.class);
		View screen = run.getCurrent().getWindow().getDecorView();
		((EditText) screen.findViewById(ViewIds.user_id_edit)).setText("5550123413");
		// Without a phone, the number alone leaves continue disabled.
		assertFalse(screen.findViewById(ViewIds.continue_button).isEnabled());
		((EditText) screen.findViewById(ViewIds.device_name_edit)).setText("Tablet");
		// The screen's texts are printed to the log so the layout seen on a phone-less device can
		// be read after the run.
		System.out.println("screen: LandlineSMSRegistrationActivity " + StartRun.texts(screen));
		// Once a device name is entered beside the number, continue is enabled.
		assertTrue(screen.findViewById(ViewIds.continue_button).isEnabled());
	}
}
