/*
 * Drives the phone-number registration request and the alert dialogs that report its outcome. A
 * request starts in sendRegistrationRequest. It stores the chosen code method in the inherited
 * mValidationCodeMethoud and may stop early on the CheatMode check or the wifi-only network check.
 * Otherwise it shows the wait dialog and starts either a RegistrationRequestTask or a
 * ResendRegistrationTask. onCreateDialog maps numeric dialog ids to alert dialogs, and several of
 * their buttons reuse the stored code method to start another request. Ids it does not handle fall
 * through to the superclass.
 */
package com.tortanor.ui.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.teltelin.CheatMode;
import com.teltelin.TeltelinApplication;
import com.teltelin.Strings;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.comm.registration.ValidationCodeMethod;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;
import com.teltelin.ui.widget.ProgressDialog;

public class BaseUserRegistrationDialogActivity extends
        BaseUserAutomaticValidating {

    public String mAppType;
    /**
     * Set to true only by the OK button of dialog 2000, just before it starts a
     * RegistrationRequestTask; nothing in this class sets it back to false.
     */
    public boolean mMakeMDLRequest;
    /**
     * Ids passed to onCreateDialog; the other ids handled there are written as literals in its
     * switch.
     */
    public static final int DIALOG_NO_NETWORK = 0;
    public static final int DIALOG_FAILED_TO_REGISTER = 1;
    public static final int DIALOG_FAILED_MAKE_CALL = 2;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only checks the inherited isApplicationReady flag and calls onApplicationNotReady when it is
     * false; when the application is ready nothing happens.
     */
    protected void hideActionbarActions() {
        if (!isApplicationReady) {
            onApplicationNotReady();
        }
    }

    /**
     * Shortcut for a new registration request, not a resend, with the given code method.
     */
    protected void sendRegistrationRequest(ValidationCodeMethod codeMethod) {
        sendRegistrationRequest(codeMethod, true);
    }

    /**
     * send registration request to the server
     * 
     * @param codeMethod - method used for retrieving the verification code
     * @param sendRegistration if registration request or resend registration
     *            request
     */
    protected void sendRegistrationRequest(ValidationCodeMethod codeMethod,
            boolean sendRegistration) {
        // Runs before the CheatMode check, so the application is prepared for registration even
        // when the request is then skipped.
        TeltelinApplication.getInstance().prepareForRegistration();

        // When CheatMode reports activation for mUserId, no method is stored, no dialog is shown
        // and no task starts.
        if (CheatMode.isActivated(mUserId)) {
            Logger.Logger
                    .info("sendRegistrationRequest activated cheat mode");
            return;
        }

        // Stored before the network check, so the dialogs that retry or resend with
        // mValidationCodeMethoud (2000, 2001, 408, 1005) use the method of the latest call.
        this.mValidationCodeMethoud = codeMethod;

        // A true result means the no-network dialog was shown under the wifi-only setting and the
        // request stops here; a NullPointerException from the check is only logged, and the
        // request carries on as if a network were available.
        try {
            if (showNoNetwrokDialogIfNeeded("featureEnable_wifiOnlyOnRegistration"))
                return; // wifi only mode
        } catch (NullPointerException e) {
            Logger.Logger
                    .info("sendRegistrationRequest failed to check internent state");
        }
        // The wait dialog goes up before either task is started.
        showWaitForSMSDialog();

        Logger.Logger.info("sendRegistrationRequest");

        // true starts a new RegistrationRequestTask and false starts a ResendRegistrationTask;
        // both receive this activity and the same code method.
        if (sendRegistration) {
            (new RegistrationRequestTask(this)).execute(codeMethod);
        }
        else {
            new ResendRegistrationTask(this).execute(codeMethod);
        }

    }

    /**
     * override on child classes if after call me again
     */
    public boolean isAfterCallMeAgain() {
        // Always false here; subclasses may override it to report a different answer.
        return false;
    }

    /**
     * The no-network and failed-to-register retry buttons call this, so those retries pick the
     * method from the feature flag rather than from the stored mValidationCodeMethoud.
     */
    protected void sendRegistrationRequest() {
        // SMS when configured as the default code retrieval, otherwise call.
        if (FeatureFlags.getBoolean("registration_isUseSMSAsDefaultCodeRetrieval")) {
            sendRegistrationRequest(ValidationCodeMethod.SMS);
        }
        else {
            sendRegistrationRequest(ValidationCodeMethod.CALL);
        }
    }

    /**
     * Android's managed dialogs call this once per id and cache the result. Each case therefore
     * builds its dialog from a fresh builder. Dialogs whose buttons call removeDialog are rebuilt
     * the next time they are shown, and their side effects (event reports, counters) run again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
        case DIALOG_NO_NETWORK:
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(getString(Strings.noNetworkTitle));
            builder.setMessage(getString(Strings.noNetworkMessage));
            builder.setPositiveButton(getString(Strings.retry),
                    new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog,
                                int which) {
                            // Dropping the cached dialog means a later no-network result builds it
                            // anew.
                            removeDialog(DIALOG_NO_NETWORK);
                            sendRegistrationRequest();
                        }
                    });
            builder.setNeutralButton(getString(Strings.wifiSettings),
                    new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog,
                                           int which) {
                // Opens the system wifi settings screen; registration is not retried from here.
                startActivity(new Intent(
                        android.provider.Settings.ACTION_WIFI_SETTINGS));
                }
            });
            dialog = builder.create();
            break;

        case DIALOG_FAILED_TO_REGISTER:
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(getString(Strings.registrationFailedTitle));
            builder.setMessage(getString(Strings.registrationFailedMessage));
            builder.setPositiveButton(getString(Strings.retry),
                    new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog,
                                int which) {
                            removeDialog(DIALOG_FAILED_TO_REGISTER);
                            sendRegistrationRequest();
                        }
                    });
            builder.setNeutralButton(getString(Strings.cancel),
                    new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog,
                                int which) {
                            dialog.cancel();
                        }
                    });
            dialog = builder.create();
            break;
        case 2000:
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(getString(Strings.mdlRequestTitle));
            builder.setMessage(getString(Strings.mdlRequestMessage));

            builder.setPositiveButton(getString(Strings.ok),
                    new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog,
                                int which) {
                            // Starts a RegistrationRequestTask directly with the stored method.
                            // This skips prepareForRegistration, the CheatMode and network checks
                            // and the wait dialog that sendRegistrationRequest would apply.
                            mMakeMDLRequest = true;
                            (new RegistrationRequestTask(
                                    BaseUserRegistrationDialogActivity.this))
                                    .execute(mValidationCodeMethoud);
                            dialog.cancel();
                        }
                    });
            builder.setNeutralButton(getString(Strings.cancel),
                    new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog,
                                int which) {
                            dialog.cancel();
                        }
                    });
            dialog = builder.create();
            break;

        case 2001:
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(getString(Strings.requestCallTitle));
            builder.setMessage(getString(Strings.requestCallMessage));
            builder.setPositiveButton(getString(Strings.ok),
                    new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog,
                                int which) {
                            dialog.cancel();
                            // Goes through the resend path (sendRegistration false) with the
                            // stored method, so all the checks in sendRegistrationRequest apply.
                            sendRegistrationRequest(mValidationCodeMethoud,
                                    false);
                        }
                    });
            builder.setNeutralButton(getString(Strings.cancel),
                    new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog,
                                int which) {
                            dialog.cancel();
                        }
                    });
            dialog = builder.create();
            break;

        // Of the ids built by the two helper methods, only 1005 gets a retry button; the rest only
        // dismiss.
        case 1022:
            dialog = createRegistrationErrorDialog(builder, id,
                    Strings.registrationError1022Title, Strings.registrationError1022Message);
            break;
        case 1023:
            dialog = createRegistrationErrorDialog(builder, id,
                    Strings.registrationError1023Title, Strings.registrationError1023Message);
            break;
        case 3:
            dialog = createRegistrationErrorDialog(builder, id,
                    Strings.invalidNumberTitle, Strings.invalidNumberMessage);
            break;
        case 4:
            dialog = createRegistrationErrorDialog(builder, id,
                    Strings.registrationError4Title, Strings.registrationError4Message);
            break;
        case 1007:
            dialog = createRegistrationErrorDialog(builder, id,
                    Strings.registrationError1007Title, Strings.registrationError1007Message);
            break;
        case 1009:
            dialog = createRegistrationErrorDialog(builder, id,
                    Strings.registrationError1009Title, Strings.registrationError1009Message);
            break;
        case 1005:
            dialog = createRegistrationErrorWithTryAgainDialog(builder, id,
                    Strings.registrationError1005Title, Strings.registrationError1005Message);
            break;
        case 1025:
            // Reported when the dialog is created, so because of dialog caching the event fires
            // again only after the OK button has removed this dialog.
            reportEvent(EventCategory.USER_ACTIONS_V1, EventAction.RECEIVED_NOT_SUPPORTED_COUNTRY);
            dialog = createRegistrationErrorDialog(builder, id,
                   Strings.unsupportedCountryTitle, Strings.unsupportedCountryMessage);
            break;
        case 1018:
            // Counts this error each time the dialog is built, which again happens only after OK
            // has removed the cached dialog.
            onInvalidNumberError();
            dialog = createRegistrationErrorDialog(builder, id,
                    Strings.invalidNumberTitle, Strings.invalidNumberMessage);
            break;

        case 1030:
            dialog = createRegistrationErrorDialog(builder, id,
                    Strings.registrationError1030Title, Strings.registrationError1030Message);
            break;

        case 1031:
            dialog = createRegistrationErrorDialog(builder, id,
                    Strings.registrationError1031Title, Strings.registrationError1031Message);
            break;

        case 408:
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(Strings.verificationFailedTitle);
            builder.setMessage(getString(Strings.verificationFailedMessage));

            builder.setPositiveButton(getString(Strings.retry),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Retry starts a new request (not a resend) with the stored method;
                            // Cancel leaves for the registration entry screen.
                            sendRegistrationRequest(mValidationCodeMethoud);
                        }
                    });

            builder.setNeutralButton(getString(Strings.cancel),
                    new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog,
                                int which) {
                            closeAndGotoRegistrationSplash();
                        }
                    });
            dialog = builder.create();
            break;
        default:
            // Ids not listed above are left to the superclass chain.
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * Builds a one-button dialog from the given title and message resource ids. OK removes the
     * managed dialog under dialogId, so the next showDialog for that id recreates it, then cancels
     * it.
     */
    private Dialog createRegistrationErrorDialog(AlertDialog.Builder builder,
            final int dialogId, int title, int msg) {
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(Strings.ok),
                new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog,
                            int which) {
                        removeDialog(dialogId);
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

    /**
     * Like the helper above, but Retry starts a new request with the stored method and Cancel only
     * dismisses; neither button removes the cached dialog.
     */
    private Dialog createRegistrationErrorWithTryAgainDialog(
            AlertDialog.Builder builder, final int dialogId, int title, int msg) {
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton(getString(Strings.retry),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        sendRegistrationRequest(mValidationCodeMethoud);
                    }
                });

        builder.setNeutralButton(getString(Strings.cancel),
                new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog,
                            int which) {
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

    /**
     * Reports the event and raises a persisted counter by one, with 0 assumed when no value is
     * stored; for example, a stored 2 becomes 3. commit() writes synchronously on the calling
     * thread.
     */
    private void onInvalidNumberError() {
        reportEvent(EventCategory.USER_ACTIONS_V1, EventAction.RECEIVED_INVALID_NUMBER);
        String key = "invalid_registration_number_counter";
        SharedPreferences sp = TeltelinApplication.getInstance().getPreferences();
        int counter = sp.getInt(key, 0);
        counter++;
        sp.edit().putInt(key, counter).commit();
    }

    /**
     * CLEAR_TOP brings an existing instance of the register class to the front and finishes the
     * activities above it in the task; this method does not call finish() itself.
     */
    protected void closeAndGotoRegistrationSplash() {
        Intent intent = new Intent(this,
                BaseUserRegistrationActivity.getRegisterClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setIntentProperties(intent);
        startActivity(intent);
    }
}
