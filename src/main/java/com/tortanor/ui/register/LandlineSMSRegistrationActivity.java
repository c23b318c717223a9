/*
 * Registration screen for a phone number that changes with the cached registration state: it asks
 * for a device name plus a number, or only a number to be verified by SMS or by call. onCreate
 * looks up the views and applies length limits, then refreshUI chooses which widgets and texts are
 * shown. onResume runs refreshUI again so a state change made elsewhere appears on return.
 * sendRegistrationRequest reads the same state to pick the activation method, or stores the device
 * name and hands over to the parent. shouldEnableContinueButton adds a non-empty device name check
 * to the parent's phone check whenever that field is on screen.
 */
package com.tortanor.ui.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltelin.DrawableRes;
import com.teltelin.TeltelinApplication;
import com.teltelin.RegistrationState;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.chat.widget.text.InputLimits;
import com.teltelin.comm.registration.ActivationMethod;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;

public class LandlineSMSRegistrationActivity extends UserSMSRegistrationActivity implements AfterTextChangedListener {
	private TextView mDeviceNameTextView;
	private EditText mDeviceNameEditText;
	private TextView mDeviceNameMaxLengthTextView;
	private LinearLayout mDeviceNameEditTextLayout;
	private ImageView mRegisterImage;
	private TextView mPhoneNumberTextView;
	private TextView mUserIdMaxLengthTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// buildUI must run before refreshUI, because refreshUI dereferences the view fields that
		// buildUI assigns.
		buildUI();
		refreshUI();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// refreshUI also writes mUserPhoneNumber back into the number field, so text typed before
		// leaving the screen is replaced on each resume.
		refreshUI();
	}

	private void buildUI() {
		mDeviceNameTextView = (TextView) findViewById(ViewIds.device_name_label);
		mDeviceNameEditText = (EditText) findViewById(ViewIds.device_name_edit);
		mDeviceNameMaxLengthTextView = (TextView) findViewById(ViewIds.device_name_max_length);
		mDeviceNameEditTextLayout = (LinearLayout) findViewById(ViewIds.device_name_edit_layout);
		mRegisterImage = (ImageView) findViewById(ViewIds.register_image);
		mPhoneNumberTextView = (TextView) findViewById(ViewIds.phone_number_label);
		mUserIdMaxLengthTextView = (TextView) findViewById(ViewIds.user_id_max_length);

		int deviceNameMaxLength = FeatureFlags.getInt("registration_max_device_name_length");
		InputLimits.setMaxLength(mDeviceNameEditText, mDeviceNameMaxLengthTextView, deviceNameMaxLength, this);

		// The prefix length is subtracted so that prefix and number together stay within the
		// configured total; for example, a limit of 15 with prefix "972" leaves 12 characters for
		// the number.
		int phoneNumberMaxLength = FeatureFlags.getInt("registration_max_phone_number_length") - mCountryPrefixCode.length();
		InputLimits.setMaxLength(mUserIdEditText, mUserIdMaxLengthTextView, phoneNumberMaxLength, this);
	}

	@Override
	protected void finishChangeCountry() {
		// The new country's prefix can have a different length, so the room left for the number is
		// recomputed.
		int phoneNumberMaxLength = FeatureFlags.getInt("registration_max_phone_number_length") - mCountryPrefixCode.length();
		InputLimits.setMaxLength(mUserIdEditText, mUserIdMaxLengthTextView, phoneNumberMaxLength, this);
	}

	private void refreshUI() {
		final RegistrationState registrationState = TeltelinApplication.getInstance().getProfileCache().getRegistrationState();

		// The device-name state is tested first, so it takes priority over any SMS or call
		// activation flag in the same state.
		if (registrationState.isDeviceNameRequired()) {
			mRegisterImage.setVisibility(View.GONE);
			mDeviceNameEditTextLayout.setVisibility(View.VISIBLE);
			mDeviceNameTextView.setVisibility(View.VISIBLE);
			mPhoneNumberTextView.setText(getString(Strings.device_phone_number_title));
			mUserIdEditText.setHint(Strings.device_phone_number_hint);
		}
		else if (registrationState.isSmsActivation()) {
			mRegisterImage.setVisibility(View.VISIBLE);
			mRegisterImage.setImageResource(DrawableRes.register_sms);

			mDeviceNameEditTextLayout.setVisibility(View.GONE);
			mDeviceNameTextView.setVisibility(View.GONE);

			mPhoneNumberTextView.setText(getString(Strings.landline_phone_number_title));
			mUserIdEditText.setHint(Strings.sms_phone_number_hint);
		}
		else if (registrationState.isCallActivation()) {
			mRegisterImage.setVisibility(View.VISIBLE);
			mRegisterImage.setImageResource(DrawableRes.register_call);

			mDeviceNameEditTextLayout.setVisibility(View.GONE);
			mDeviceNameTextView.setVisibility(View.GONE);

			mPhoneNumberTextView.setText(getString(Strings.landline_phone_number_title));
			mUserIdEditText.setHint(Strings.call_phone_number_hint);
		}
		else {
			// An unrecognised state is only logged, and the widgets keep the visibility they
			// already had.
			Logger.error("LandlineSMSRegistrationActivity refreshUI: this case is not supported " + registrationState);
		}

		// This runs after every branch, the unsupported one included, so the field always shows
		// the stored number after a refresh.
		mUserIdEditText.setText(mUserPhoneNumber);
	}

	@Override
	protected void setCountryFlagAndCode(final String phonePrefix, final String countryFlag) {
		TextView countryCodeTextView = (TextView) findViewById(ViewIds.country_code_text);
		// The click listener is attached again each time a country is applied.
		countryCodeTextView.setOnClickListener(new CountrySelectClickListener(this));

		// With an empty prefix the code text keeps whatever it showed before.
		if (!TextUtils.isEmpty(phonePrefix)) {
			countryCodeTextView.setText("(+" + phonePrefix + ")");
		}
		else {
			Logger.info("UserSMSRegistrationActivity:setCountryFlagAndCode phonePrefix is empty");
		}
	}

	@Override
	protected void sendRegistrationRequest() {
		final RegistrationState registrationState = TeltelinApplication.getInstance().getProfileCache().getRegistrationState();

		// In the SMS and call states the typed number becomes mUserId; in any other state,
		// device-name entry included, the device name is captured and the parent builds the
		// request.
		if (registrationState.isSmsActivation() || registrationState.isCallActivation()) {
			mUserId = mUserIdEditText.getText().toString();

			if (registrationState.isSmsActivation()) {
				sendRegistrationRequest(ActivationMethod.SMS);
			}
			else if (registrationState.isCallActivation()) {
				sendRegistrationRequest(ActivationMethod.CALL);
			}
			else {
				Logger.error("LandlineSMSRegistrationActivity onContinueClick: this case is not supported " + registrationState);
			}
		}
		else {
			mDeviceName = mDeviceNameEditText.getText().toString();

			super.sendRegistrationRequest();
		}
	}

	@Override
	public boolean shouldEnableContinueButton() {
		boolean phoneNumberOK = super.shouldEnableContinueButton(mUserIdEditText.getText().toString());

		// isShown is true only when the view and all its ancestors are visible, so in the SMS and
		// call states, where refreshUI hides the field, only the phone check counts.
		if (mDeviceNameEditText != null && mDeviceNameEditText.isShown()) {
			// Inside this branch the field is shown, so the result reduces to the device name
			// being non-empty.
			boolean deviceNameOK = !mDeviceNameEditText.isShown() || mDeviceNameEditText.isShown() && !TextUtils.isEmpty(mDeviceNameEditText.getText());

			return phoneNumberOK && deviceNameOK;
		}

		return phoneNumberOK;
	}

}
