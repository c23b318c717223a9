/*
 * Lets the user log into or out of an external billing account with a username and password, and
 * keeps the form in step with the stored login state. A click first checks the network and the
 * session: with no session the connection monitor runs, and its onServerAvailable callback calls
 * subscribe; otherwise subscribe runs at once. subscribe validates the input, shows a blocking
 * spinner and sends a registration message. The reply reaches the messaging helper, which closes
 * the spinner, shows a result dialog and, on success, saves the new state in the settings manager.
 */
package com.tortanor.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltelin.AppState;
import com.teltelin.DrawableRes;
import com.teltelin.LayoutIds;
import com.teltelin.TeltelinApplication;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.ViewIds;
import com.teltelin.analytics.EventAction;
import com.teltelin.comm.MessageHelper;
import com.teltelin.comm.ServerConnectionMonitor;
import com.teltelin.comm.message.BillingRegistrationMessage;
import com.teltelin.comm.message.BillingRegistrationPayload;
import com.teltelin.comm.message.BillingResponse;
import com.teltelin.comm.message.BillingStatus;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageType;
import com.teltelin.logging.Logger;
import com.teltelin.ui.InputValidator;
import com.teltelin.ui.UiLog;
import com.teltelin.ui.menu.MenuActivity;
import com.teltelin.ui.topbar.TopBarSection;
import com.teltelin.ui.Dialogs;

public class CustomAccountActivity extends MenuActivity {
	/**
	 * Wait time passed to the messaging helper for the billing reply: 1000 * 30 = 30,000 ms, or 30
	 * seconds.
	 */
	public static final int BILLING_MESSAGE_TIMEOUT_IN_MILLIS = 1000 * 30;

	ProgressDialog progressDialog;
	FrameLayout loginArea;
	/**
	 * True while the form shows a logged-in account, and negated to pick the request kind, so true
	 * means the next click sends a logout.
	 */
	boolean isLoggedIn;

	private EditText mEditUserName, mEditPassword;
	private Button mBtnLogInOutButton;

	private Typeface mRobotoBoldFont;
	private Typeface mRobotoLightFont;

	ServerConnectionMonitor mMiniServerConnectionMonitor = new ServerConnectionMonitor(
			EventAction.RECONNECT_REASON_CUSTOM_ACCOUNT_REGISTER) {
		@Override
		public final void onServerUnavailable()
		{

			// While the server is unavailable, the monitor is asked to check the connection again
			// on this activity; no request is sent from here.
			mMiniServerConnectionMonitor.checkConnection(CustomAccountActivity.this);

		}

		@Override
		public final void onServerAvailable()
		{
			// Sends what the button would send: a logout if logged in, else a login, using the
			// text currently in the fields.
			subscribe(!isLoggedIn);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// isApplicationReady comes from the parent class; when it is false no layout is set, so
		// the view fields stay null.
		if (!isApplicationReady) {
			onApplicationNotReady();
		}
		else
		{

			setContentView(LayoutIds.custom_account);

			mRobotoBoldFont = TeltelinApplication.getInstance().getTypeface(Strings.FONT_Roboto_Bold_ttf);
			mRobotoLightFont = TeltelinApplication.getInstance().getTypeface(Strings.FONT_Roboto_Light_ttf);

			((TextView) findViewById(ViewIds.textoutUserDetail)).setTypeface(mRobotoBoldFont);
			((TextView) findViewById(ViewIds.instructions)).setTypeface(mRobotoLightFont);
			((TextView) findViewById(ViewIds.selfcareWebText)).setTypeface(mRobotoLightFont);

			loginArea = (FrameLayout) findViewById(ViewIds.loginArea);
			mEditUserName = (EditText) findViewById(ViewIds.edittextUserName);
			mEditPassword = (EditText) findViewById(ViewIds.editTextPassword);
			mBtnLogInOutButton = (Button) findViewById(ViewIds.button_logInOut);

			// Must come after the findViewById calls, because it writes into the text fields and
			// the button.
			initLoginButton();

			mBtnLogInOutButton.setTypeface(mRobotoBoldFont);
			mBtnLogInOutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0)
				{
					// When showNoNetwrokDialogIfNeeded returns true, the click does nothing more.
					if (!showNoNetwrokDialogIfNeeded()) {
						// With no created session the connection monitor runs instead, and its
						// onServerAvailable callback is the path that calls subscribe.
						if (TeltelinApplication.getInstance().getAppState() != AppState.SESSION_CREATED) {
							mMiniServerConnectionMonitor.checkConnection(CustomAccountActivity.this);
						}
						else {
							subscribe(!isLoggedIn);
						}
					}
				}
			});
		}

	}

	/**
	 * Restores the form from the settings manager: a stored login fills both fields and locks
	 * them, otherwise setLoginUi(false) unlocks and empties them.
	 */
	private void initLoginButton()
	{
		if (TeltelinApplication.getInstance().getSettingsManager().isLoggedIn()) {

			String username = TeltelinApplication.getInstance().getSettingsManager().getUsername();
			String password = TeltelinApplication.getInstance().getSettingsManager().getPassword();

			mEditUserName.setText(username);
			mEditPassword.setText(password);
			setLoginUi(true);

		}
		else {
			setLoginUi(false);
		}

	}

	@Override
	protected void setTopMenu()
	{
		super.setTopMenu();

		mTitleFragment.setTitle(getString(Strings.custom_account_title));
	}

	/**
	 * Handling is posted to the UI thread because it touches dialogs and views. A null message is
	 * shown as a server error with isLogin false, so the logout-error title and text appear. Any
	 * other message is cast to BillingResponse.
	 */
	private MessageHelper mMessagingHelper = new MessageHelper() {

		@Override
		public void onMessage(final Message2 message) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dismissProgressDialog();
					if (message == null) {
						showResponseDialog(BillingStatus.SERVER_ERROR, false);
						Logger.instance.error("CustomAccountActivity:handleReceivedMessageexternal billing response is null");
					}
					else {
						BillingResponse response = (BillingResponse) message;
						showResponseDialog(response.getStatus(), response.isLoggedIn());
						handleBillingMessageResponse(response);
					}

				}
			});

		}
	};

	/**
	 * isSubscribing true means log in and false means log out; the same credentials go into the
	 * payload either way. Input is trimmed, so "  bob " is sent as "bob". The username check wins,
	 * so a bad username hides a password error, and while either check fails no spinner is shown
	 * and nothing is sent.
	 */
	final void subscribe(boolean isSubscribing)
	{
		UiLog.hideKeyboard((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE), new View[] { mEditUserName, mEditPassword });

		String username = mEditUserName.getText().toString().trim();
		String password = mEditPassword.getText().toString().trim();

		UiLog.hideKeyboard((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE), new View[] { mEditPassword });

		String usernameError = InputValidator.validateUsername(username, TServiceId.ESIPServiceId);
		String passwordError = InputValidator.validatePassword(password);

		if (usernameError != null) {
			Toast.makeText(this, usernameError, Toast.LENGTH_SHORT).show();
		}
		else if (passwordError != null) {
			Toast.makeText(this, passwordError, Toast.LENGTH_SHORT).show();
		}
		else {
			// The spinner cannot be cancelled, so it stays until the reply handler dismisses it.
			showProgressDialog();
			// create a new login message
			BillingRegistrationMessage msg = new BillingRegistrationMessage(new BillingRegistrationPayload(username, password, isSubscribing));
			// The expected response type and the 30-second timeout go to the helper, which
			// delivers the reply to onMessage.
			mMessagingHelper.send(msg, MessageType.EXTERNAL_BILLING_REGISTRATION_RESPONSE_MESSAGE, BILLING_MESSAGE_TIMEOUT_IN_MILLIS);

		}
	}

	/**
	 * Only an OK status changes state; any other status leaves the form and the stored settings as
	 * they were. On OK, the response's isLoggedIn becomes the local state and is saved. A login
	 * stores the username and password from the response, not from the fields, and a logout sets
	 * both to null.
	 */
	final void handleBillingMessageResponse(BillingResponse response)
	{

		if (response.getStatus() == BillingStatus.OK) {
			isLoggedIn = response.isLoggedIn();
			setLoginUi(isLoggedIn);
			// save login state
			TeltelinApplication.getInstance().getSettingsManager().setLoggedIn(isLoggedIn);

			if (isLoggedIn) {
				TeltelinApplication.getInstance().getSettingsManager().setPassword(response.getPassword());
				TeltelinApplication.getInstance().getSettingsManager().setUsername(response.getUsername());
			}
			else {
				TeltelinApplication.getInstance().getSettingsManager().setPassword(null);
				TeltelinApplication.getInstance().getSettingsManager().setUsername(null);
			}
		}
	}

	/**
	 * Keeps isLoggedIn and the form together: logged in means locked fields under an overlay and a
	 * logout label; logged out means enabled, emptied fields and a login label.
	 */
	private void setLoginUi(boolean isLogedin)
	{
		isLoggedIn = isLogedin;
		if (isLoggedIn) {
			mBtnLogInOutButton.setText(getString(Strings.custom_account_logout));
			disableLoginView();

		}
		else {
			enableLoginView();
			mBtnLogInOutButton.setText(getString(Strings.custom_account_login));
		}
	}

	@Override
	protected TopBarSection getSectionName()
	{
		return TopBarSection.CUSTOM_ACCOUNT;
	}

	private void disableLoginView()
	{
		mEditUserName.setEnabled(false);
		mEditPassword.setEnabled(false);
		loginArea.setForeground(getResources().getDrawable(DrawableRes.login_area_disabled));
	}

	private void enableLoginView()
	{

		mEditUserName.setEnabled(true);
		mEditPassword.setEnabled(true);
		loginArea.setForeground(null);
		// Emptying the fields here means both a startup without a stored login and a logout end
		// with blank fields.
		mEditPassword.setText("");
		mEditUserName.setText("");

	}

	private void showProgressDialog()
	{
		// A new dialog is made on each call; the field keeps only the latest one for
		// dismissProgressDialog.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(Strings.custom_account_progress_title);
		progressDialog.setMessage(getString(Strings.progress_message));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	final void dismissProgressDialog()
	{
		// Covers the case where no dialog was made or it has already closed; an exception from
		// dismiss is logged and not rethrown.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			}
			catch (Exception e) {
				Logger.instance.error("CustomAccountActivity:dismissProgressDialog exeption while trying to close progress dialog");
			}

		}
	}

	/**
	 * The title starts as the error title. OK swaps in the login or logout success texts, and
	 * SERVER_ERROR chooses by isLogin. Any status not listed keeps the error title with a null
	 * message. For example, OK with isLogin false gives the logout-success title and text.
	 */
	final void showResponseDialog(BillingStatus status, boolean isLogin)
	{
		String title = getResources().getString(Strings.custom_account_error_title);
		String message = null;

		switch (status) {
			case AUTHENTICATION_FAILED:
				message = getResources().getString(Strings.custom_account_authentication_failed);
				break;

			case OK:
				if (isLogin) {
					title = getResources().getString(Strings.custom_account_login_success_title);
					message = getResources().getString(Strings.custom_account_login_success);
				}
				else {
					title = getResources().getString(Strings.custom_account_logout_success_title);
					message = getResources().getString(Strings.custom_account_logout_success);
				}
				break;

			case CREDENTIALS_ALREADY_IN_USE:
				message = getResources().getString(Strings.custom_account_credentials_in_use);
				break;

			case SERVER_ERROR:
				if (isLogin) {
					message = getResources().getString(Strings.custom_account_login_server_error);
				}
				else {
					title = getResources().getString(Strings.custom_account_logout_error_title);
					message = getResources().getString(Strings.custom_account_logout_server_error);
				}

				break;
			default:
				break;

		}

		final String dialogTitle = title;
		final String dialogMessage = message;

		// Goes through runOnUiThread, so the dialog is shown on the UI thread whichever thread
		// calls this method.
		runOnUiThread(new Runnable()
		{

			@Override
			public void run() {
				Dialogs.showMessage(CustomAccountActivity.this, dialogTitle, dialogMessage);
			}
		});

	}

}
