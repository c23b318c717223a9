/*
 * Last step of registration, driven by the RegistrationState held in the application's profile
 * cache. onCreate reads the user and device fields from the intent, wires the two buttons and sets
 * the title, image and bottom text from that state. Continue either finishes registration through
 * RegistrationSender or, when the state cannot finish yet, replaces this screen with the register
 * activity. The secondary button either drops the phone number and continues, or finishes without
 * a number. A successful finish replaces the cached state with a new RegistrationState; dialog ids
 * are resolved by RegistrationDialogs first.
 */
package com.tortanor.ui.register;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelin.DrawableRes;
import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.RegistrationState;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.contacts.callbacks.RegistrationListener;
import com.teltelin.logging.Logger;
import com.teltelin.registration.RegistrationCallback;
import com.teltelin.registration.RegistrationDialogs;
import com.teltelin.registration.RegistrationSender;

public class ConfirmRegistrationActivity extends BaseUserAutomaticValidating
        implements RegistrationFinishListener {
    public static final int DIALOG_FINISH_REGISTRATION = 5000;
    private TextView mConfirmTitle;
    private TextView mConfirmBottomText;
    private ImageView mConfirmImage;
    private Button mContinueBtn;
    private Button mBootomOtherActionButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.confirmRegistration);
        handleIntent(getIntent());
        buildUI();
        refreshUI();
    }

    /**
     * Copies the extras only when the phone-number extra is present; otherwise the inherited
     * fields keep their values, and a missing CREATE_DATE reads as 0.
     */
    private void handleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null
                && intent.getExtras().getString("USER_PHONE_NMBER") != null) {
            mUserId = intent.getExtras().getString("USER_ID");
            mUserPhoneNumber = intent.getExtras().getString("USER_PHONE_NMBER");
            mCountryPrefixCode = intent.getExtras().getString("COUNTRY_CODE");
            mCountryTwoLetersCode = intent.getExtras().getString(
                    "COUNTRY_TWO_LETTER_CODE");
            mDeviceId = intent.getExtras().getString("DEVICE_ID");
            mDeviceName = intent.getExtras().getString("DEVICE_NAME");
            mCreateDate = intent.getExtras().getLong("CREATE_DATE");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the home screen in a new task and consumes the key, so the back key never
        // finishes this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Must run after setContentView and before refreshUI, which uses the views looked up here.
     */
    private void buildUI() {

        mConfirmTitle = (TextView) findViewById(ViewIds.confirmTitle);
        mConfirmBottomText = (TextView) findViewById(ViewIds.confirmBottomText);
        mConfirmImage = (ImageView) findViewById(ViewIds.confirmImage);

        mContinueBtn = (Button) findViewById(ViewIds.continueButton);
        mBootomOtherActionButton = (Button) findViewById(ViewIds.bottomOtherActionButton);

        mContinueBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onContinueClick();
            }
        });

        mBootomOtherActionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The state is read when the button is clicked, not when it is wired, so changes
                // made after refreshUI are seen.
                RegistrationState registrationState = TeltelinApplication
                        .getInstance().getProfileCache().getRegistrationState();

                // Use-other-number case: the number is cleared before onContinueClick, so
                // canFinishRegistration judges the state without it.
                if (registrationState.getPhoneNumber() != null
                        && registrationState.hasPhoneService()) {
                    registrationState.setPhoneNumber(null);
                    onContinueClick();

                }
                else if (registrationState.hasNoPhoneNumber()
                        && !TeltelinApplication.getInstance().isPhoneNumberRequired()) {
                    sendFinishRegistration();
                }

            }
        });
    }

    private void refreshUI() {
        RegistrationState rs = TeltelinApplication
                .getInstance().getProfileCache().getRegistrationState();
        String confirmText = getString(Strings.confirmTitle);
        // Both optional views are hidden first, so only the branch that matches can show them.
        mBootomOtherActionButton.setVisibility(View.GONE);
        mConfirmBottomText.setVisibility(View.GONE);

        // Branches are checked in order and the first match wins; for example, a number with phone
        // service shows "prefix number" in the bottom text together with the use-other-number
        // button.
        if (rs.getPhoneNumber() != null && rs.hasPhoneService()
                && !rs.hasNoPhoneNumber()) {
            confirmText = getString(Strings.confirmTitle);

            mConfirmImage.setImageResource(DrawableRes.confirmWithNumber);

            mBootomOtherActionButton.setText(Strings.useOtherNumber);
            mBootomOtherActionButton.setVisibility(View.VISIBLE);

            mConfirmBottomText.setText(getString(Strings.confirmNumberPrefix) + " "
                    + rs.getPhoneNumber());
            mConfirmBottomText.setVisibility(View.VISIBLE);
        }
        else if (rs.hasNoPhoneNumber() && rs.hasPhoneService()) {
            confirmText = getString(Strings.confirmTitle);
            mConfirmImage.setImageResource(DrawableRes.confirmServiceNoNumber);
        }
        else if (rs.hasNoPhoneNumber()) {
            confirmText = getString(Strings.confirmNoNumberTitle);

            mConfirmImage
                    .setImageResource(DrawableRes.confirmNoNumber);

            // Here the secondary button finishes without a number, which matches the second branch
            // of its click handler.
            if (!TeltelinApplication.getInstance().isPhoneNumberRequired()) {
                confirmText = getString(Strings.confirmNoNumberFinishTitle);
                mBootomOtherActionButton.setText(Strings.finishWithoutNumber);
                mBootomOtherActionButton.setVisibility(View.VISIBLE);
            }
        }
        else if (rs.hasPhoneService()) {
            confirmText = getString(Strings.confirmServiceTitle);
            mConfirmImage.setImageResource(DrawableRes.confirmService);
        }
        else {
            Logger.Logger.error("ConfirmRegistrationActivity refreshUI: this case is not supported " + rs);
        }

        mConfirmTitle.setText(confirmText);
    }

    protected void onContinueClick() {
        // Decides from the cached state at click time, independently of what refreshUI displayed.
        if (TeltelinApplication.getInstance()
                .getProfileCache().getRegistrationState().canFinishRegistration()) {
            sendFinishRegistration();
        }
        else {
            openRegisterActivity();
        }
    }

    protected void openRegisterActivity() {
        // Finishes this screen before starting the register activity. The user fields are sent as
        // empty strings, while the device id, name and creation date carry over from this
        // activity.
        finish();

        Intent intent = new Intent(this,
                BaseUserRegistrationActivity.getRegisterClass());

        intent.putExtra("USER_ID", "");
        intent.putExtra("USER_PHONE_NMBER", "");
        intent.putExtra("COUNTRY_CODE", "");
        intent.putExtra("COUNTRY_TWO_LETTER_CODE", "");
        intent.putExtra("DEVICE_ID", mDeviceId);
        intent.putExtra("DEVICE_NAME", mDeviceName);
        intent.putExtra("CREATE_DATE", mCreateDate);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        setIntentProperties(intent);
        startActivity(intent);
    }

    @Override
    protected void onCPUBenchmarkDone() {
        // RegistrationTask saved the user data and logged in before the benchmark.
        super.onCPUBenchmarkDone();
    }

    @Override
    public void sendFinishRegistration() {
        // The listener does nothing on error. On success it replaces the cached state with a new
        // RegistrationState, so a later registration starts from a new state.
        RegistrationSender sender = new RegistrationSender();
        RegistrationCallback callback = new RegistrationCallback(this, new RegistrationListener() {
            @Override
            public void onError(int error, String errorString) {
            }

            @Override
            public void onSuccess() {
                // reset the registration state
                TeltelinApplication.getInstance().getProfileCache()
                        .setRegistrationState(new RegistrationState());
            }
        });
        sender.sendRegistration(this, callback);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Logger.Logger
                .debug("ConfirmRegistrationActivity onCreateDialog id = "
                        + id);

        // RegistrationDialogs gets the first chance to build the dialog; a null result falls back
        // to the superclass.
        Dialog dialog = RegistrationDialogs.createDialog(id, this);
        return dialog == null ? super.onCreateDialog(id) : dialog;
    }
}
