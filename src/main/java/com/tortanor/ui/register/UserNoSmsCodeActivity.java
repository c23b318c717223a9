/*
 * Runs the "didn't get the code" screen of registration: it shows the number and country the code
 * went to and lets the user resend by SMS, ask for a call, or go back to change the number.
 * Number, prefix and device name arrive as intent extras, and the country code comes from shared
 * preferences. In the landline and mobile flow, refreshUI labels the resend button from the cached
 * LandlineProcess route. sendRegistrationRequest then reads that label back to choose SMS or CALL.
 * Edits to the number call onAfterTextChanged, which enables or disables both resend buttons
 * together.
 */
package com.tortanor.ui.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltelin.DrawableRes;
import com.teltelin.TeltelinApplication;
import com.teltelin.LandlineProcess;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.logging.Logger;
import com.teltelin.chat.input.phone.PhoneFormatHelper;
import com.teltelin.comm.registration.RegistrationMethod;
import com.teltelin.comm.registration.ValidationCodeMethod;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.config.FeatureFlags;

public class UserNoSmsCodeActivity extends BaseUserNoCodeActivity implements AfterTextChangedListener {

    /**
     * The views are looked up once in onCreate. refreshUI and the click handlers assume they are
     * already set.
     */
    TextView mPhoneNumberTxt;
    TextView mCountryCodeTxt;
    Button mResendSmsBtn;
    Button mResendCallBtn;
    LinearLayout mCallMeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.userNoSmsCodeLayout);
        if (FeatureFlags.isEnabled("registration_ActionBarBackNavigation")) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        LinearLayout callMeContainer = (LinearLayout) findViewById(ViewIds.callMeContainer);
        // The call-me container shows only when both SMS-by-default and activation-by-call are
        // enabled. Otherwise it is GONE, not just hidden, so it takes no space.
        if (FeatureFlags.isEnabled("registration_isUseSMSAsDefaultCodeRetrieval") && FeatureFlags.isEnabled("registration_enable_activation_code_by_call")) {
            callMeContainer.setVisibility(View.VISIBLE);
        } else {
            callMeContainer.setVisibility(View.GONE);
        }
        hideActionbarActions();
        Intent intent = getIntent();
        // The extra key is spelled as the sending screen writes it. mUserId starts out equal to
        // the displayed number.
        mUserPhoneNumber = intent.getStringExtra("USER_PHONE_NMBER");
        mUserId = mUserPhoneNumber;
        mCountryPrefixCode = intent.getStringExtra("COUNTRY_CODE");
        // getExtras() is used without a null check, so this screen must be started with extras.
        mDeviceName = intent.getExtras().getString("DEVICE_NAME");
        mPhoneNumberTxt = (TextView) findViewById(ViewIds.phoneNumberText);
        mPhoneNumberTxt.setText(mUserPhoneNumber);

        if (FeatureFlags.isEnabled("registration_flowWithLandlineAndMobile")) {
            TextView countryCodeText = (TextView) findViewById(ViewIds.landlinePhoneText);
            // Digits left for the local part: with a configured maximum of 15 and prefix "44"
            // (length 2), 13 digits are allowed. The prefix extra must be non-null here.
            int maxNumberLength = FeatureFlags.getInt("registration_max_phone_number_length") - mCountryPrefixCode.length();
            // Passes this activity as the AfterTextChangedListener, so onAfterTextChanged can
            // toggle the resend buttons.
            PhoneFormatHelper.applyFormatting(mPhoneNumberTxt, countryCodeText, maxNumberLength, this);
        }

        mCountryCodeTxt = (TextView) findViewById(ViewIds.countryCodeText);
        mCountryCodeTxt.setText("(+" + mCountryPrefixCode + ")");

        ImageView imageView = (ImageView) findViewById(ViewIds.countryFlagImage);
        // A missing preference falls back to "US", so the null check below only matters if null
        // was stored explicitly.
        mCountryTwoLetersCode = TeltelinApplication.getInstance().getPreferences().getString("COUNTRY_TWO_LETTER_CODE", "US");
        int id = 0;
        if (mCountryTwoLetersCode != null) {
            try {
                // Lowercasing with Locale.ROOT keeps the resource name the same in any device
                // locale. getIdentifier returns 0 when no drawable matches, and 0 falls back to
                // the default flag below.
                id = getResources().getIdentifier(mCountryTwoLetersCode.toLowerCase(java.util.Locale.ROOT), "drawable", getPackageName());
            } catch (android.content.res.Resources.NotFoundException ex) {
                Logger.error("UserNoSMSCodeActivity::setCountryFlagAndCode reource not found:" + mCountryTwoLetersCode + "," + mCountryPrefixCode);
            }
        }
        imageView.setImageResource(id == 0 ? DrawableRes.defaultFlag : id);

        mResendSmsBtn = (Button) findViewById(ViewIds.resendSmsButton);
        mResendSmsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sets the inherited resend flag before the request goes out, so the shared
                // registration code sees this as a resend.
                mResending = true;
                reportEvent(EventCategory.USER_ACTIONS_V1, EventAction.TAP_ON_RESEND);
                sendRegistrationRequest();
            }
        });
        View changeNumber = findViewById(ViewIds.changeNumberView);
        changeNumber.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeActivityAndGoToRegistration();
            }
        });
        mResendCallBtn = (Button) findViewById(ViewIds.resendCallButton);
        mResendCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent(EventCategory.USER_ACTIONS_V1, EventAction.TAP_ON_CALL_ME);
                // The landline flow clears the last stored number and re-reads the edited field.
                // Otherwise the inherited call request is used as is.
                if (FeatureFlags.isEnabled("registration_flowWithLandlineAndMobile")) {
                    resendRegistrationRequest(RegistrationMethod.CALL);
                } else {
                    sendRegistrationRequest(RegistrationMethod.CALL);
                }
            }
        });

        // Clearing the transformation shows button labels exactly as set, without the default
        // transformation such as all caps.
        mResendSmsBtn.setTransformationMethod(null);
        // The change-number view is only a Button in some layouts, so the cast is guarded.
        if (changeNumber instanceof Button) ((Button) changeNumber).setTransformationMethod(null);
        mResendCallBtn.setTransformationMethod(null);
        mCallMeLayout = (LinearLayout) findViewById(ViewIds.callMeLayout);
        // Called last because it uses mCallMeLayout and mResendSmsBtn, which are assigned only
        // just above.
        refreshUI();

    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {

        // Id 2 builds the cancel-registration dialog. "Keep waiting" and "Cancel" both just
        // dismiss it, and only the neutral button returns to registration. Other ids go to the
        // base class.
        case 2:
            builder.setTitle(getString(Strings.cancelRegistrationTitle));
            builder.setPositiveButton(getString(Strings.keepWaitingButton), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setNeutralButton(getString(Strings.backToRegistrationButton), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    closeActivityAndGoToRegistration();
                }
            });
            builder.setNegativeButton(getString(Strings.cancelButton), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog = builder.create();
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * Outside the landline and mobile flow this does nothing. The label set here is what
     * sendRegistrationRequest later compares to pick the method.
     */
    private void refreshUI() {
        if (FeatureFlags.isEnabled("registration_flowWithLandlineAndMobile")) {
            LandlineProcess landlineState = TeltelinApplication.getInstance().getProfileCache().getLandlineProcess();
            if (landlineState.isSmsRoute()) {
                // SMS route: the call-me row is shown and the main button offers SMS. Call route:
                // the row is hidden and the main button offers a call.
                mCallMeLayout.setVisibility(View.VISIBLE);
                mResendSmsBtn.setText(Strings.sendSmsLabel);
            } else if (landlineState.isCallRoute()) {
                mCallMeLayout.setVisibility(View.GONE);
                mResendSmsBtn.setText(Strings.callMeLabel);
            } else {
                Logger.error("UserNoSmsCodeActivity refreshUI: this case is not supported " + landlineState);
            }
        }
    }

    @Override
    protected void sendRegistrationRequest() {
        if (FeatureFlags.isEnabled("registration_flowWithLandlineAndMobile")) {
            String sendButtonText = mResendSmsBtn.getText().toString();
            // Compares against the same string resources refreshUI used. If the label came from
            // anywhere else, nothing is sent and only an error is logged.
            if (sendButtonText.equals(getString(Strings.sendSmsLabel))) {
                resendRegistrationRequest(RegistrationMethod.SMS);
            } else if (sendButtonText.equals(getString(Strings.callMeLabel))) {
                resendRegistrationRequest(RegistrationMethod.CALL);
            } else {
                Logger.error("UserNoSmsCodeActivity sendRegistrationRequest: the sendButtonText is not the expected text sendButtonText: " + sendButtonText);
            }
        } else {
            super.sendRegistrationRequest();
        }
    }

    /** Each request sends the number shown: an earlier answer left the server's user id in mUserId. */
    @Override
    protected void sendRegistrationRequest(ValidationCodeMethod codeMethod, boolean sendRegistration) {
        mUserId = mUserPhoneNumber;
        super.sendRegistrationRequest(codeMethod, sendRegistration);
    }

    /**
     * Does nothing unless the landline and mobile flow is enabled.
     */
    public void resendRegistrationRequest(RegistrationMethod registrationMethod) {
        if (FeatureFlags.isEnabled("registration_flowWithLandlineAndMobile")) {
            // The stored numbers are trimmed before the number is re-read from the field, which
            // the user may have edited.
            deleteLastRegistrationNumberInLandlineProcess();
            mUserId = mPhoneNumberTxt.getText().toString();
            // Keeps the id and the phone number equal, matching what the two-argument override
            // does before each request.
            mUserPhoneNumber = mUserId;
            sendRegistrationRequest(registrationMethod);
        }
    }

    private void deleteLastRegistrationNumberInLandlineProcess() {
        LandlineProcess landlineState = TeltelinApplication.getInstance().getProfileCache().getLandlineProcess();
        // Cases: with no number stored, both are set to null. With a mobile number, the landline
        // is cleared whether or not one exists. With only a landline, the mobile number is
        // cleared.
        if (!landlineState.hasLandlineNumber() && !landlineState.hasMobileNumber()) {
            landlineState.setLandlineNumber(null);
            landlineState.setMobileNumber(null);
        } else if (landlineState.hasMobileNumber()) {
            landlineState.setLandlineNumber(null);
        } else if (landlineState.hasLandlineNumber()) {
            landlineState.setMobileNumber(null);
        } else {
            Logger.error("UserNoSmsCodeActivity deleteLastRegistrationNumberInLandlineProcess: this case is not supported " + landlineState);
        }
    }

    @Override
    public boolean isAfterCallMeAgain() {
        // Always true: this screen is only reached after the first code request.
        return true;
    }

    public boolean shouldEnableContinueButton() {
        return super.shouldEnableContinueButton(mPhoneNumberTxt.getText().toString());
    }

    @Override
    public void onAfterTextChanged() {
        // Both resend buttons follow the same validity check on the current number text.
        if (shouldEnableContinueButton()) {
            mResendSmsBtn.setEnabled(true);
            mResendCallBtn.setEnabled(true);
        } else {
            mResendSmsBtn.setEnabled(false);
            mResendCallBtn.setEnabled(false);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar up arrow, enabled by the back-navigation flag, behaves like the back
		// button.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}   
}
