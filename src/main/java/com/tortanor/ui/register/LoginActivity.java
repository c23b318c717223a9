/*
 * Username and password sign-in screen. Optional SIP credentials from the launching intent are
 * passed with the typed ones to a LoginTask, which reports back through onSuccess or onFail.
 * mRunningLogin marks an attempt in progress. It keeps the sign-in button disabled when the button
 * is re-evaluated, and it makes onResume show the progress dialog again, because onPause always
 * dismisses it. On success a registration request is sent, and when it finishes the home screen is
 * started with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.tortanor.ui.register;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.config.FeatureFlags;
import com.teltelin.contacts.listener.RegistrationListener;
import com.teltelin.login.LoginParams;
import com.teltelin.login.LoginResultListener;
import com.teltelin.login.LoginTask;
import com.teltelin.registration.RegistrationCallback;
import com.teltelin.registration.RegistrationDialogs;
import com.teltelin.registration.RegistrationSender;
import com.teltelin.logging.Logger;
import com.tortanor.ui.BaseTeltelinActivity;

public class LoginActivity extends BaseTeltelinActivity implements LoginResultListener, RegistrationFinishListener {
	private static final String TAG = LoginActivity.class.getSimpleName();

	View mSignIn;
	EditText mUsername;
	EditText mPassword;

	private TextView mForgorPasswordLink;

	private boolean mRunningLogin;

	private ProgressDialogFragment mProgress;

	private String mSipUsername;
	private String mSipPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.login);
		
		final Bundle b = getIntent().getExtras();
		// Without extras both SIP fields stay null and are passed to LoginParams as null.
		if (b != null) {
			mSipUsername = b.getString("USER_ID");
			mSipPassword = b.getString("password");
		}
		
		initUi();
	}

	private void initUi() {
		mSignIn = findViewById(ViewIds.sign_in_button);
		mUsername = (EditText) findViewById(ViewIds.username_edit);
		mPassword = (EditText) findViewById(ViewIds.password_edit);

		mForgorPasswordLink = (TextView) findViewById(ViewIds.forgot_password_link);

		// Both fields share this watcher, and only onTextChanged acts: after any edit to either
		// field the button state is recomputed.
		final TextWatcher watcher = new TextWatcher() {
			@Override
			public void afterTextChanged(final Editable s) {
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				mSignIn.setEnabled(enableSignIn());
			}
		};

		// limit user name length
		int maxLength = FeatureFlags.getInt("username_max_length");
		// The filter is installed only for a non-negative configured value, and setFilters
		// replaces any filters already on the field; a value of zero would allow no characters.
		if (maxLength >= 0) {
			Logger.info(TAG + "initUi: set user name max length to " + maxLength);
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(maxLength);
			mUsername.setFilters(FilterArray);
		}
		mUsername.addTextChangedListener(watcher);
		mPassword.addTextChangedListener(watcher);

		mSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				runAuthorization(mUsername.getText().toString(), mPassword.getText().toString());
			}
		});

		String forgotPasswordUrl = FeatureFlags.getString("url_forgot_password");
		// The link is built only when a URL is configured; otherwise the view keeps its layout
		// text and is not made clickable.
		if (!TextUtils.isEmpty(forgotPasswordUrl)) {
			mForgorPasswordLink.setText(Html.fromHtml("<a href=\"" + forgotPasswordUrl + "\">" + getResources().getString(Strings.forgot_password) + "</a>"));
			mForgorPasswordLink.setClickable(true);
			mForgorPasswordLink.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	final boolean enableSignIn() {
		// Sign-in needs no attempt in progress and both fields non-empty.
		return !mRunningLogin && (mUsername.length() > 0) && (mPassword.length() > 0);
	}

	final void runAuthorization(final String username, final String password) {
		// The flag is set before the task starts, so a pause and resume during the attempt brings
		// the progress dialog back.
		mRunningLogin = true;
		showWaitDialog();
		new LoginTask().execute(new LoginParams(this, username, password, mSipUsername, mSipPassword));
	}

	private void showWaitDialog() {
		mProgress = new ProgressDialogFragment(this);

		// show throws IllegalStateException once the fragment manager has saved its state;
		// mProgress is then nulled so dismissWaitDialog skips it.
		try {
			mProgress.show(getSupportFragmentManager(), "dialogProgressLogin");
		}
		catch (final IllegalStateException e) {
			mProgress = null;
			Logger.debug("LoginActivity:showWaitDialog IllegalStateException" + e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		mSignIn.setEnabled(enableSignIn());

		if (mRunningLogin) {
			showWaitDialog();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		dismissWaitDialog();
	}

	private void dismissWaitDialog() {
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}

	@Override
	public void onSuccess() {
		// The flag is cleared first, so a resume that happens after this point does not bring the
		// progress dialog back.
		mRunningLogin = false;

		sendFinishRegistration();

		dismissWaitDialog();
	}

	@Override
	public void onFail(String errorMessage) {
		mRunningLogin = false;

		// The error dialog is shown before the progress dialog is dismissed.
		ErrorDialogFragment fragment = new ErrorDialogFragment(this, errorMessage);
		fragment.show(getSupportFragmentManager(), "dialogProgressLoginError");

		dismissWaitDialog();
	}

	@Override
	public void sendFinishRegistration() {
		// The callback's finishRegistration clears the progress dialog before opening the home
		// screen.
		RegistrationSender sender = new RegistrationSender();
		sender.sendRegistration(this, new RegistrationCallback(this, new RegistrationListener() {

			@Override
			public void finishRegistration() {
				clearProgressDialog();

				Intent intent = new Intent(LoginActivity.this, BaseTeltelinActivity.getHomeScreenActivity());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);
			}

			@Override
			public void onError(int status, String message) {
			}
		}));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Logger.debug("ConfirmRegistrationActivity onCreateDialog id = " + id);

		// RegistrationDialogs supplies dialogs for the ids it knows; for a null result the
		// framework's default is used.
		final Dialog dialog = RegistrationDialogs.createDialog(id, this);
		if (dialog == null) {
			return super.onCreateDialog(id);
		}

		return dialog;
	}
}
