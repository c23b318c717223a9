/*
 * Runs the screen where a user enters the activation code after registering, sends it through an
 * AccountActivationTask and turns returned response codes into dialogs by id. The code field is
 * either a plain EditText or a DashedEditTextView, picked by the view type the layout provides.
 * Both feed onValidationCodeAfterTextChanged, and the send path dispatches the same way. A resend
 * countdown, whose start time is kept in SharedPreferences under PENDING_VALIDATION_START_TIME,
 * disables the no-code button and back navigation until it expires, and it resumes with the
 * remaining time when the screen comes back. Registration fields are saved to preferences on
 * destroy while a countdown is pending, and are cleared when it finishes, on back, or when the
 * no-code path is chosen.
 */
package com.tortanor.ui.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltelin.AppState;
import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.comm.registration.ValidationMethod;
import com.teltelin.config.FeatureFlags;
import com.teltelin.ui.DashedEditTextListener;
import com.teltelin.ui.DashedEditTextView;
import com.teltelin.logging.Logger;
import com.tortanor.ui.BaseTeltelinActivity;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class UserValidationActivity extends BaseTeltelinActivity implements DashedEditTextListener {

	/**
	 * Local dialog ids, kept apart from the server response codes (408, 500, 1001 to 1011, 1408)
	 * that onCreateDialog also accepts as ids.
	 */
	public static final int DIALOG_NO_NETWORK = 4000;
	public static final int DIALOG_VALIDATING = 4001;
	/**
	 * Set to true on create and on every handled intent, and to false in onStop, so getResendDelay
	 * returns zero instead of a fresh full delay when the screen returns from the background with
	 * no stored start time.
	 */
	private boolean mNeedToStartResendTimer;
	private boolean mIsLandline;

	/**
	 * A code shorter than this keeps the activate button disabled and is not sent from the Enter,
	 * done or complete keys.
	 */
	public static final int ACTIVATION_CODE_MIN_LENGTH = 4;

	public static final String USER_ID = "USER_ID";
	public static final String USER_PHONE_NMBER = "USER_PHONE_NMBER";
	public static final String DEVICE_ID = "DEVICE_ID";
	public static final String DEVICE_NAME = "DEVICE_NAME";
	public static final String CREATE_DATE = "CREATE_DATE";
	public static final String VALIDATION_METHOD = "VALIDATION_METHOD";
	public static final String VALIDATION_RESPONSE_CODE = "VALIDATION_RESPONSE_CODE";
	public static final String ACTIVATION_CODE_SMS_PREFIX = "Your teltelin activation code is:";
	public static final String IS_LANDLINE = "IS_LANDLINE";
	public static final String OTP_RESENDED = "OTP_RESENDED";

	protected static final int SMS_NOT_RECIEVED = 3001;
	/**
	 * Default for the VALIDATION_RESPONSE_CODE extra; any other value is shown as a dialog in
	 * onPostCreate.
	 */
	public static final int REGULAR_VALIDATION = 3002;

	String mUserId;
	String mUserPhoneNumber;
	String mUserInternationalPrefix;
	String mCountryTwoLetersCode;

	String mDeviceId;
	String mDeviceName;
	long mCreateDate;
	Button mActivateBtn;
	protected LinearLayout mCodeViewLayout;
	ValidationMethod mValidationMethod;
	CountDownTimer mCountDown;
	DashedEditTextView mDashedEditTextView;
	private Button mNoCodeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returns before setContentView, so no views are looked up when the application is not
		// ready.
		if (!isApplicationReady) {
			onApplicationNotReady();
			return;
		}

		setContentView(LayoutIds.user_validation);
		mNeedToStartResendTimer = true;
		// Must run before the mIsLandline check below, which reads the value that handleIntent
		// sets.
		handleIntent(getIntent());
		TextView tv = (TextView) this.findViewById(ViewIds.validation_title);
		tv.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.title_font));

		TextView tv2 = (TextView) this.findViewById(ViewIds.validation_instructions);
		tv2.setTypeface(TeltelinApplication.getInstance().getTypeface(
				Strings.body_font));
		if (mIsLandline) {
			tv2.setText(getApplicationContext().getResources()
					.getText(Strings.landline_validation_instructions));
		}

		TextView tv3 = (TextView) this.findViewById(ViewIds.validation_hint);
		tv3.setTypeface(TeltelinApplication.getInstance().getTypeface(
				Strings.body_font));

		if (FeatureFlags.getBoolean("registration_ActionBarBackNavigation")) {
			// This only takes effect when the countdown flag is also on, because
			// setDisplayHomeAsUpEnabled checks that flag.
			setDisplayHomeAsUpEnabled(true);
		}

		mNoCodeButton = (Button) this.findViewById(ViewIds.no_code_button);

		if (FeatureFlags.getBoolean("registration_allowNoCodeSection")) {
			mNoCodeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Clears the stored start time and the saved registration data so that neither
					// is restored later, blanks the code, and cancels the timer so its finish
					// callback cannot fire after leaving.
					removeCurrentTime();
					deleteRegistrationDataWhenResendIsNotAllowed();
					if (mDashedEditTextView != null) {
						mDashedEditTextView.setCode("");
					}
					if (mCountDown != null) {
						mCountDown.cancel();
					}

					Intent intent = new Intent(UserValidationActivity.this,
							BaseUserNoCodeActivity.getNoCodeClass());
					intent.putExtra(USER_PHONE_NMBER, mUserPhoneNumber);
					intent.putExtra(USER_ID, mUserId);
					intent.putExtra(DEVICE_NAME, mDeviceName);
					intent.putExtra("COUNTRY_CODE", mUserInternationalPrefix);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					setIntentProperties(intent);
					startActivity(intent);
				}
			});
		} else {// noCode section won't be shown
			mNoCodeButton.setVisibility(View.GONE);

		}

		mActivateBtn = (Button) this.findViewById(ViewIds.activate_button);
		mActivateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendActivationRequest();
			}
		});
		reportEvent(EventCategory.SCREEN_VIEWS,
				EventAction.VIEW_SUBMIT_CODE_SCREEN);

		// A null transformation method removes the button's default text transformation, so the
		// label shows exactly as set.
		mActivateBtn.setTransformationMethod(null);
		mNoCodeButton.setTransformationMethod(null);
		TeltelinApplication.getInstance().setState(AppState.PENDING_VALIDATION);

		View codeView = this.findViewById(ViewIds.code_input);

		// The layout decides the input style, and sendActivationRequest() repeats the same
		// instanceof test when reading the code back.
		if (codeView instanceof EditText) {
			initiateEditTextCodeInput(codeView);
		} else {// this case is the default dash view code
			intiateDashedCodeInput(codeView);
		}
	}

	/**
	 * Stores the current time only when the delay equals the full configured delay, that is, when
	 * a countdown starts fresh. With 60000 configured, resuming 20000 ms into a countdown passes
	 * 40000, so the original start time stays and the remaining time keeps shrinking across
	 * restarts.
	 */
	private void saveCurrentTime(long delay) {
		SharedPreferences preferences = TeltelinApplication.getInstance()
				.getPreferences();
		long COUNT_DOWN_DELAY = FeatureFlags
				.getLong("registration_ResendCodeDelay");

		long currentTime = System.currentTimeMillis();

		if (delay == COUNT_DOWN_DELAY) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("PENDING_VALIDATION_START_TIME",
					currentTime);
			editor.commit();
		}
	}

	/**
	 * Removing the key makes getResendDelay fall back to zero or the full delay, and onDestroy
	 * stops saving registration data.
	 */
	final void removeCurrentTime() {
		SharedPreferences.Editor preferencesEditor = TeltelinApplication.getInstance()
				.getPreferences().edit();
		preferencesEditor.remove("PENDING_VALIDATION_START_TIME");
		preferencesEditor.commit();
	}

	/**
	 * There are three cases. With 60000 configured and a start stored 15000 ms ago, it returns
	 * 45000. With no stored start, or one at least 60000 ms old, it returns 0 after onStop and the
	 * full 60000 otherwise.
	 */
	private long getResendDelay() {

		SharedPreferences preferences = TeltelinApplication.getInstance()
				.getPreferences();
		long COUNT_DOWN_DELAY = FeatureFlags
				.getLong("registration_ResendCodeDelay");

		long currentTime = System.currentTimeMillis();
		long timeFromPreferences = preferences.getLong(
				"PENDING_VALIDATION_START_TIME", -1);
		long timeDelta = currentTime - timeFromPreferences;

		// The -1 check comes first so the delta computed from a missing start time is never used.
		if ((timeFromPreferences != -1) && (timeDelta < COUNT_DOWN_DELAY)) {
			return COUNT_DOWN_DELAY - timeDelta;

		} else if (!mNeedToStartResendTimer) {
			return 0L;

		} else {
			return COUNT_DOWN_DELAY;

		}

	}

	final void handleCounterTick(long millisUntilFinished) {
		// Formats the remaining milliseconds as minutes and seconds, so 125000 shows as 02:05.
		// Durations of an hour or more wrap, and 3700000 shows as 01:40.
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		// the remaining time is a duration, so it must not be shifted by the local time zone
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		String date = formatter.format(millisUntilFinished);

		String info = String.format(
				getResources().getString(Strings.resend_code_countdown_format), date);
		mNoCodeButton.setText(info);
		// until resend time expires we mustn't allow user to resend
		// a message and click on no code button
		mNoCodeButton.setEnabled(false);
	}

	final void handleCounterFinish() {
		// lets activate back button once the resend time expires
		setDisplayHomeAsUpEnabled(true);
		String info = String.format(getResources().getString(
				Strings.no_code_button_text));
		mNoCodeButton.setText(info);
		mNoCodeButton.setEnabled(true);
		// Clearing the start time means the next onResume computes its delay without it, and the
		// saved registration data is dropped once resending is possible again.
		removeCurrentTime();
		deleteRegistrationDataWhenResendIsNotAllowed();
	}

	/**
	 * Does nothing unless the countdown flag is on or when there is no support action bar.
	 */
	private void setDisplayHomeAsUpEnabled(boolean bool) {
		if (FeatureFlags
				.getBoolean("registration_allowNoCodeSectionTimer")) {
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(bool);
			}
		}
	}

	@Override
	public void onBackPressed() {

		// While the countdown runs, the no-code button is disabled and the back press is
		// swallowed. When the no-code section is off, the button is only hidden, not disabled, so
		// back still works.
		if (mNoCodeButton != null && mNoCodeButton.isEnabled()) {
			// if timer has expired or no codeSection is allowed back
			// button is allowed
			removeCurrentTime();
			deleteRegistrationDataWhenResendIsNotAllowed();
			super.onBackPressed();

		}

	}

	private void intiateDashedCodeInput(View view) {
		mDashedEditTextView = (DashedEditTextView) view;
		// An initial empty-code pass hides the error layout and disables the activate button,
		// since zero characters is below the minimum.
		validateText("");
		mDashedEditTextView.setListener(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	private void initiateEditTextCodeInput(View view) {

		final EditText text = (EditText) view;
		text.setTypeface(TeltelinApplication.getInstance().getTypeface(
				Strings.body_font));

		// In the landline-and-mobile flow the field is left unfocused so the keyboard does not
		// open by itself.
		if (FeatureFlags
				.getBoolean("registration_flowWithLandlineAndMobile")) {
			text.clearFocus();
		} else {

			text.requestFocus();
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		}

		text.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

				onValidationCodeAfterTextChanged(s.toString());
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// do nothing
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// do nothing
			}
		});

		text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView textview, int actionId,
					KeyEvent event) {
				// Reacts to a hardware Enter or the IME done action. Returning false leaves the
				// event unconsumed, so default editor handling still runs.
				if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					if (text.getText().length() >= ACTIVATION_CODE_MIN_LENGTH) {

						sendActivationRequest();
					}
				}
				return false;
			}
		});

	}

	/**
	 * Toggles the activate button on the minimum length: "123" disables it and "1234" enables it.
	 * The isEnabled checks skip calls that would not change state.
	 */
	protected void onValidationCodeAfterTextChanged(String text) {

		if (text.length() >= ACTIVATION_CODE_MIN_LENGTH) {
			if (!mActivateBtn.isEnabled()) {
				mActivateBtn.setEnabled(true);
			}

		} else if (mActivateBtn.isEnabled()) {
			mActivateBtn.setEnabled(false);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Refreshes the stored fields and re-arms the resend timer flag before the superclass
		// call.
		handleIntent(intent);
		super.onNewIntent(intent);
	}

	protected void handleIntent(Intent intent) {
		if (null != intent) {
			mUserId = intent.getStringExtra(USER_ID);
			mDeviceId = intent.getStringExtra(DEVICE_ID);
			mDeviceName = intent.getStringExtra(DEVICE_NAME);
			// Defaults to 0 when the extra is absent.
			mCreateDate = intent.getLongExtra(CREATE_DATE, (long) 0);
			mCountryTwoLetersCode = intent
					.getStringExtra("COUNTRY_TWO_LETTER_CODE");
			mUserPhoneNumber = intent.getStringExtra(USER_PHONE_NMBER);
			mUserInternationalPrefix = intent
					.getStringExtra("COUNTRY_CODE");
			mIsLandline = intent.getBooleanExtra(IS_LANDLINE, false);
			mNeedToStartResendTimer = true;

		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// An entry intent carrying a response code, for example 1001, opens that code's dialog as
		// soon as the screen is created.
		int validationResponseCode = getIntent().getIntExtra(
				VALIDATION_RESPONSE_CODE, REGULAR_VALIDATION);
		if (validationResponseCode != REGULAR_VALIDATION) {
			showDialog(validationResponseCode);
		}

		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onStop() {
		// Marks that a returning screen should not start a fresh full countdown unless a start
		// time is still stored.
		mNeedToStartResendTimer = false;
		super.onStop();
	}

	@Override
	protected void onResume() {
		if (FeatureFlags.getBoolean("registration_allowNoCodeSection")) {
			if (FeatureFlags
					.getBoolean("registration_allowNoCodeSectionTimer")) {

				// Disables up navigation first. handleCounterFinish turns it back on when the
				// countdown ends.
				setDisplayHomeAsUpEnabled(false);
				// first we disabling the back button to makes user stay in this
				// activity

				long COUNT_DOWN_DELAY = getResendDelay();

				// Cancels any earlier timer so two countdowns never update the button at once
				// after repeated resumes.
				if (mCountDown != null) {
					mCountDown.cancel();
				}
				// Ticks every second. A zero delay makes the CountDownTimer finish right away, so
				// the button and back navigation are re-enabled immediately.
				mCountDown = new CountDownTimer(COUNT_DOWN_DELAY, 1000) {


					@Override
					public void onTick(long millisUntilFinished) {
						handleCounterTick(millisUntilFinished);
					}

					@Override
					public void onFinish() {
						handleCounterFinish();
					}

				}.start();
				saveCurrentTime(COUNT_DOWN_DELAY);

			}
		}
		super.onResume();
	}

	/**
	 * Callers use this to choose the screen class, which is LandlineValidationActivity when the
	 * landline-and-mobile flow flag is on.
	 */
	public static Class getValidationClass() {
		if (FeatureFlags.getBoolean("registration_flowWithLandlineAndMobile")) {
			return LandlineValidationActivity.class;

		} else {
			return UserValidationActivity.class;
		}
	}

	@Override
	public void onApplicationStateChanged(AppState state) {
		super.onApplicationStateChanged(state);
		handleApplicationState(state);
	}

	/**
	 * Posted to the UI thread because the handling dismisses dialogs, finishes the activity and
	 * starts another one.
	 */
	private void handleApplicationState(final AppState state) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				clearProgressDialog();
				switch (state) {
				case LOGIN_CANCELED:
					clearProgressDialog();
					break;
				// A session or connection state means validation is over: the screen closes and
				// the home screen is brought up with CLEAR_TOP. The isFinishing guard keeps a
				// later state from opening it again.
				case SESSION_CREATED:
				case RECONNECTING:
				case DISCONNECTED:
					clearProgressDialog();
					if (isFinishing()) {
						break; // left already, at RECONNECTING: the home screen once
					}
					finish();


					Intent intent = new Intent(UserValidationActivity.this,
							BaseTeltelinActivity.getHomeScreenActivity());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				default:
					// do nothing
				}
			}

		});

	}

	private void handleLoginCancelled() {
		TeltelinApplication.getInstance().cancelLogin();
	}

	@Override
	protected void onCPUBenchmarkDone() {
		// AccountActivationTask saved the user data and logged in before the benchmark.
		super.onCPUBenchmarkDone();
	}

	/**
	 * Reads the code from whichever input type the layout holds, matching the choice made in
	 * onCreate.
	 */
	protected void sendActivationRequest() {
		View codeView = this.findViewById(ViewIds.code_input);
		if (codeView instanceof EditText) {
			sendActivationRequest((EditText) codeView);

		} else {// this case is the default dash view code
			sendActivationRequest((DashedEditTextView) codeView);
		}
	}

	protected void sendActivationRequest(EditText editView) {

		editView.setTypeface(TeltelinApplication.getInstance().getTypeface(
				Strings.body_font));
		sendActivationRequest(editView.getText().toString());
	}

	private void sendActivationRequest(DashedEditTextView editView) {
		editView.setCodeTypeface(TeltelinApplication.getInstance().getTypeface(
				Strings.body_font));
		sendActivationRequest(editView.getCode());
	}

	/**
	 * Marks validation as started, then returns without sending when the network check reports no
	 * network. Otherwise it shows the progress dialog and runs the activation task with the code.
	 */
	protected void sendActivationRequest(String acivationCode) {
		TeltelinApplication.getInstance().setState(AppState.VALIDATION_STARTED);

		boolean networkNotAvailable = showNoNetwrokDialogIfNeeded("featureEnable_wifiOnlyOnRegistration");
		if (!networkNotAvailable) {
			showDialog(DIALOG_VALIDATING);
			new AccountActivationTask(this).execute(acivationCode);
		}
	}

	/**
	 * Builds the shared error dialog. OK removes the managed dialog, so it is rebuilt on next use,
	 * and retries with the code now in the field. Cancel only closes it.
	 */
	private Dialog createValidationErrorDialog(AlertDialog.Builder b, final int id,
			int title, int message) {
		b.setIcon(android.R.drawable.ic_dialog_alert);
		b.setTitle(title);
		b.setMessage(message);
		b.setPositiveButton(getString(Strings.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(id);
						sendActivationRequest();
					}
				});
		b.setNeutralButton(getString(Strings.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		return b.create();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Logger.log("onCreateDialog id=" + id);
		Dialog dialog = null;
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		switch (id) {

		case DIALOG_NO_NETWORK:
			b.setIcon(android.R.drawable.ic_dialog_alert);
			b.setTitle(getString(Strings.no_network_title));
			b.setMessage(getString(Strings.no_network_message));
			b.setPositiveButton(getString(Strings.retry),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_NO_NETWORK);
							sendActivationRequest();
						}
					});
			b.setNeutralButton(getString(Strings.wifi_settings),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(
									Settings.ACTION_WIFI_SETTINGS));
						}
					});
			dialog = b.create();
			break;
		// These response codes share the generic validation error text and the retry behaviour.
		case 500:
		case 1002:
		case 1003:
		case 1008:
		case 1004:
		case 1408:
			dialog = createValidationErrorDialog(b, id, Strings.validation_error_title,
					Strings.validation_error_message);
			break;
		case 1005:
			dialog = createValidationErrorDialog(b, id, Strings.error_1005_title,
					Strings.error_1005_message);
			break;
		case 1006:
			dialog = createValidationErrorDialog(b, id, Strings.error_1006_title,
					Strings.error_1006_message);
			break;

		// This code cannot be retried here. OK returns to the registration screen.
		case 1007:
			b.setIcon(android.R.drawable.ic_dialog_alert);
			b.setTitle(Strings.error_1007_title);
			b.setMessage(getString(Strings.error_1007_message));
			b.setPositiveButton(getString(Strings.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							closeAndGotoRegistrationSplash();
							dialog.cancel();
						}
					});
			dialog = b.create();
			break;
		// Offers a new registration carrying the current user and device fields, or a plain
		// cancel.
		case 1010:
			b.setIcon(android.R.drawable.ic_dialog_alert);
			b.setTitle(getString(Strings.error_1010_title));
			b.setMessage(getString(Strings.error_1010_message));
			b.setPositiveButton(getString(Strings.register_again),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							closeAndGotoRegistrationSplashAndRegisterAgain();
							dialog.cancel();
						}
					});
			b.setNegativeButton(getString(Strings.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			dialog = b.create();
			break;
		case 1011:
			b.setIcon(android.R.drawable.ic_dialog_alert);
			b.setTitle(Strings.error_1011_title);
			b.setMessage(getString(Strings.error_1011_message));
			b.setPositiveButton(getString(Strings.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							closeAndGotoRegistrationSplash();
							dialog.cancel();
						}
					});
			dialog = b.create();
			break;
		case DIALOG_VALIDATING:
			ProgressDialog dialog2 = ProgressDialog.show(this, "", this
					.getString(Strings.validating), true);
			dialog = dialog2;
			break;
		// The event is reported when the dialog is built. Since OK only cancels it and the managed
		// dialog stays cached, later shows with this id do not build it again.
		case 1001:
			reportEvent(EventCategory.USER_ACTIONS_V1,
					EventAction.SUBMIT_INVALID_CODE);
			b.setIcon(android.R.drawable.ic_dialog_alert);
			b.setTitle(Strings.invalid_code_title);
			b.setMessage(getString(Strings.invalid_code_message));

			b.setPositiveButton(getString(Strings.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// Shows the inline error after an invalid code, but only in the
							// countdown flow.
							setErrorLayout();
						}
					});
			dialog = b.create();
			break;
		// A timeout offers a retry with the current code, or a return to the registration screen.
		case 408:
			b.setIcon(android.R.drawable.ic_dialog_alert);
			b.setTitle(Strings.error_408_title);
			b.setMessage(getString(Strings.error_408_message));
			b.setPositiveButton(getString(Strings.retry),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							sendActivationRequest();

						}
					});
			b.setNeutralButton(getString(Strings.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							closeAndGotoRegistrationSplash();

						}
					});
			dialog = b.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Shows the inline error and disables activation. Only validateText, reached from the dashed
	 * input, hides the layout again. Edits in the EditText variant re-enable the button but leave
	 * the error visible.
	 */
	protected void setErrorLayout() {
		if (FeatureFlags
				.getBoolean("registration_allowNoCodeSectionTimer")) {
			findViewById(ViewIds.code_error_layout).setVisibility(View.VISIBLE);
			TextView tv = (TextView) findViewById(ViewIds.code_error_text);
			tv.setTypeface(TeltelinApplication.getInstance().getTypeface(
					Strings.body_font));
			mActivateBtn.setEnabled(false);
		}
	}

	protected void closeAndGotoRegistrationSplash() {
		Intent intent3 = new Intent(this,
				BaseUserRegistrationActivity.getRegisterClass());
		// We want to delete all the other activities that were pushed
		// After this one.
		intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		setIntentProperties(intent3);
		startActivity(intent3);
	}

	/**
	 * Sends every registration field held by this screen back to the registration screen.
	 */
	protected void closeAndGotoRegistrationSplashAndRegisterAgain() {
		Intent intent = new Intent(this,
				BaseUserRegistrationActivity.getRegisterClass());
		intent.putExtra(USER_ID, mUserId);
		intent.putExtra(USER_PHONE_NMBER, mUserPhoneNumber);
		intent.putExtra("COUNTRY_CODE", mUserInternationalPrefix);
		intent.putExtra("COUNTRY_TWO_LETTER_CODE",
				mCountryTwoLetersCode);
		intent.putExtra(DEVICE_ID, mDeviceId);
		intent.putExtra(DEVICE_NAME, mDeviceName);
		intent.putExtra(CREATE_DATE, mCreateDate);

		setIntentProperties(intent);
		startActivity(intent);
	}

	/**
	 * Dismisses progress, finishes this screen and opens the confirmation screen with all
	 * registration fields in a new task with CLEAR_TOP.
	 */
	protected void openConfirmActivity() {
		clearProgressDialog();
		finish();
		Intent intent = new Intent(this, ConfirmRegistrationActivity.class);
		intent.putExtra(USER_ID, mUserId);
		intent.putExtra(USER_PHONE_NMBER, mUserPhoneNumber);
		intent.putExtra("COUNTRY_CODE", mUserInternationalPrefix);
		intent.putExtra("COUNTRY_TWO_LETTER_CODE",
				mCountryTwoLetersCode);
		intent.putExtra(DEVICE_ID, mDeviceId);
		intent.putExtra(DEVICE_NAME, mDeviceName);
		intent.putExtra(CREATE_DATE, mCreateDate);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		setIntentProperties(intent);
		startActivity(intent);
	}

	/**
	 * Persists the fields under their own preference keys with a saved flag, so the registration
	 * can be resumed after this activity is gone.
	 */
	protected void saveRegistrationDataWhenResendIsNotAllowed() {
		SharedPreferences preferences = TeltelinApplication.getInstance()
				.getPreferences();
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("REGISTRATION_IS_DATA_SAVED", true);
		edit.putString("REGISTRATION_USER_ID", mUserId);
		edit.putString("REGISTRATION_USER_PHONE_NUMBER", mUserPhoneNumber);
		edit.putString("COUNTRY_PHONE_PREFIX", mUserInternationalPrefix);
		edit.putString("COUNTRY_TWO_LETTER_CODE", mCountryTwoLetersCode);
		edit.putString("REGISTRATION_DEVICE_ID", mDeviceId);
		edit.putString("REGISTRATION_DEVICE_NAME", mDeviceName);
		edit.putLong("REGISTRATION_CREATE_DATE", mCreateDate);
		edit.putBoolean(OTP_RESENDED, true);
		edit.commit();
	}

	/**
	 * Resets the saved flag and removes the listed keys. The country prefix and two-letter code
	 * written by the save method are left in place.
	 */
	protected void deleteRegistrationDataWhenResendIsNotAllowed() {

		SharedPreferences preferences = TeltelinApplication.getInstance()
				.getPreferences();
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("REGISTRATION_IS_DATA_SAVED", false);
		edit.remove("REGISTRATION_USER_ID");
		edit.remove("REGISTRATION_USER_PHONE_NUMBER");
		edit.remove("REGISTRATION_DEVICE_ID");
		edit.remove("REGISTRATION_DEVICE_NAME");
		edit.remove("REGISTRATION_CREATE_DATE");
		edit.remove(OTP_RESENDED);
		edit.commit();

	}

	/**
	 * Stops the countdown so it cannot tick into a destroyed activity, then keeps the registration
	 * data for a later attempt while a countdown start time is still stored.
	 */
	@Override
	protected void onDestroy() {
		if (FeatureFlags
				.getBoolean("registration_allowNoCodeSectionTimer")) {
			if (mCountDown != null) { 
				mCountDown.cancel();
			}
			// The start time is still present only while a countdown has not finished and neither
			// back nor the no-code path cleared it.
			if (TeltelinApplication.getInstance().getPreferences()
					.contains("PENDING_VALIDATION_START_TIME")) {
				saveRegistrationDataWhenResendIsNotAllowed();
			}

		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		// Routes the action bar up button through onBackPressed, so it is blocked by the same
		// countdown rule.
		case android.R.id.home: {
			onBackPressed();
			handled = true;
		}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void validateText(String dashedCode) {

		if (FeatureFlags
				.getBoolean("registration_allowNoCodeSectionTimer")) {
			findViewById(ViewIds.code_error_layout).setVisibility(View.GONE);
		}
		onValidationCodeAfterTextChanged(dashedCode);

	}

	@Override
	public void onCompleteKeyPressed(DashedEditTextView view) {

		if (view.getCode().length() >= ACTIVATION_CODE_MIN_LENGTH) {
			sendActivationRequest(view);
		}

	}

}
