/*
 * Listens for the registration activation SMS and runs the automatic-validation wait around it.
 * onStart registers an SMS receiver unless the landline flow applies, and parseRecivedSMS pulls a
 * four-digit code from an incoming message, hides the SMS and hands the code to
 * SendActivationRequestTask. State changes arrive through onApplicationStateChanged.
 * PENDING_AUTOMATIC_VALIDATION starts a shared one-second Timer that keeps the wait dialog up and,
 * on timeout, stops listening and opens the manual validation screen. Session and connection
 * states send the user to the home screen instead. The static timer is cancelled when a code is
 * found, on timeout and in onDestroy.
 */
package com.tortanor.ui.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.teltelin.AppState;
import com.teltelin.TeltelinApplication;
import com.teltelin.comm.registration.ValidationCodeMethod;
import com.teltelin.config.FeatureFlags;
import com.teltelin.teltelin2Libs.ExtensionsLoader;
import com.teltelin.teltelin2Libs.ISMSParser.SMSMessage;
import com.teltelin.ui.register.RegisterWaitForSmsDialogFragment;
import com.teltelin.logging.Logger;
import com.tortanor.ui.BaseTeltelinActivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseUserAutomaticValidating extends BaseTeltelinActivity {
    /**
     * The value is the same key under which the navigation methods below put mCountryPrefixCode
     * into their intents.
     */
    public static final String COUNTRY_PHONE_PREFIX = "COUNTRY_CODE";
    /**
     * Text that marks where the code sits in the SMS, read once from FeatureFlags when the class
     * loads; its first two space-separated words also drive the fallback match in parseRecivedSMS.
     */
    public static final String ACTIVATION_CODE_SMS_PREFIX = FeatureFlags.getString("activationSMScodePrefix");

    /**
     * Registration extras
     */
    String mUserId;
    /**
     * This class only reads these registration values, copying them into the extras of the
     * activities it opens.
     */
    String mDeviceId;
    String mDeviceName;
    ValidationCodeMethod mValidationCodeMethoud;

    public String mCountryTwoLetersCode;
    String mUserInternationalPrefix;
    long mCreateDate;
    String mUserPhoneNumber;

    public static final int DIALOG_NO_NETWORK = 3000;

    // The registration failed for whatever reason
    public static final int DIALOG_FAILED_TO_ACTIVATE = 3001;

    /**
     * Forwarded to the validation screen as the OTP_RESENDED extra.
     */
    protected boolean mResending = false;
    /**
     * Replaced on every registration, so unregisterSmsReciever always targets the most recently
     * registered receiver.
     */
    private BroadcastReceiver mSmsReceiver;

    
    /**
     * Number of characters taken as the code by the prefix rule; the regex fallback also matches
     * exactly this many digits.
     */
    public static final int ACTIVATION_CODE_LENGTH = 4;
    /**
     * Timer period in milliseconds, also the amount added to the elapsed count on each tick.
     */
    private static final long WAIT_FOR_SMS_DIALOG_UPDATE_INTERVAL = 1000;

    /**
     * Timeout in milliseconds: 10 seconds in debug mode, otherwise the registration_sms_timeout
     * flag read as seconds, so a value of 60 gives 60000.
     */
    static final long WAIT_FOR_SMS_TIMEOUT = FeatureFlags.isDebugMode() ?
    		10*1000 :
    			FeatureFlags.getInt("registration_sms_timeout") * 1000;

    /**
     * Can be null while the dialog is on screen, for example after the activity is recreated, so
     * lookups fall back to the "dialogProgressSms" tag.
     */
    RegisterWaitForSmsDialogFragment progressDialog;
    protected boolean mIsLandline = false;
    /**
     * Static, so a countdown started by one instance is seen and cancelled by any other; null
     * means no countdown runs, and each stop path cancels and nulls it so the next
     * PENDING_AUTOMATIC_VALIDATION can start a fresh one.
     */
    static Timer timer = null;
    /*
     * Countries code
     */
    protected String mCountryPrefixCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The anonymous receiver passes each broadcast and itself to parseRecivedSMS, so the parser
     * can abort that same broadcast.
     */
    private void initSmsBroadCastReciever() {
        Logger.debug("BaseUserAutomaticValidating:initSmsBroadCastReciever ");
        IntentFilter intentFilter = new IntentFilter();
        // A high priority puts this receiver ahead of lower-priority ones for the ordered SMS
        // broadcast, which is what lets abortBroadcast keep the message from them.
        intentFilter.setPriority(1000);
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        mSmsReceiver = new BroadcastReceiver() {
            public final void onReceive(Context context, Intent intent) {
                parseRecivedSMS(intent, this);
            }
        };

        registerReceiver(mSmsReceiver, intentFilter);
    }

    /**
     * Checks each message with two rules: first the exact prefix followed by one separator
     * character and the code, then a looser match on the prefix's first two words plus the first
     * four-digit run; a hit cancels the timer, aborts the broadcast and sends the code.
     */
    final void parseRecivedSMS(Intent intent, BroadcastReceiver broadcastRec) {
        Logger.debug("UserValidationActivity:parseRecivedSMS ");
        ExtensionsLoader el = new ExtensionsLoader();
        // A null array from the parser means nothing is checked; an empty one runs the loop zero
        // times.
        SMSMessage[] messages = el.getSMSParser().getSmsMessages(intent);
        // If we got message, parse it
        if (messages != null ) {
            // Extract verification code
            for (int i = 0; i < messages.length; i++) {
                String msg = messages[i].mMessage;
                Logger.debug("UserValidationActivity:parseRecivedSMS msg length=" + msg.length());
                // Only the first occurrence of the prefix in the message is used.
                int index = msg.indexOf(ACTIVATION_CODE_SMS_PREFIX);
                if (index >= 0) {
                    // The code starts one character after the prefix: with the prefix at index 10
                    // and a prefix length of 6, the substring runs from 17 up to 21; an
                    // IndexOutOfBoundsException from it is only logged, and the message then goes
                    // on to the fallback rule.
                    try {
                        // we don't run deeper condition in case the length is smaller than the limit
                        if (msg.length() >= index + ACTIVATION_CODE_SMS_PREFIX.length() + ACTIVATION_CODE_LENGTH) {
                            // Return the substring of activation code in the
                            // sms
                            String activationCode = msg
                                    .substring(index + ACTIVATION_CODE_SMS_PREFIX
                                            .length() + 1,
                                            index + ACTIVATION_CODE_SMS_PREFIX
                                                    .length()
                                                    + ACTIVATION_CODE_LENGTH + 1);// get the code
                            // The countdown is stopped before sending so the timeout can't open
                            // the manual validation screen while the request runs.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            if (activationCode != null && activationCode.length() >= ACTIVATION_CODE_LENGTH) {
                                broadcastRec.abortBroadcast(); // don't show
                                // sms
                                sendActivationRequest(activationCode);
                            }
                            else {
                                Logger.info("BaseUserAutomaticValidation:parseRecivedSMS activcation code too short so ignoring");
                            }
                            // Ends the loop after the first message that has the prefix and passes
                            // the length check, whether or not a code was sent, so later messages
                            // aren't looked at.
                            break;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        Logger.debug("UserValidationActivity:parseRecivedSMS IndexOutOfBoundsException" + e);
                    }
                }
                // Fallback for prefixes of two or more words: with a prefix "A B C" the message
                // must contain "A B" at an index above 0, so a message that begins with those
                // words doesn't match.
                String[] splits = ACTIVATION_CODE_SMS_PREFIX.split(" ");// split by space
                if (splits != null && splits.length > 1) {
                    if (msg.indexOf(splits[0] + " " + splits[1]) > 0) {
                        // Finds the first run of four digits anywhere in msg, which can be the
                        // start of a longer number: "x 123456" yields "1234".
                        Pattern p = Pattern.compile("\\d{4,4}"); // match first 4 digit sequence
                        Matcher m = p.matcher(msg);
                        if (m.find()) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            Logger.debug("UserValidationActivity:parseRecivedSMS got first 4 number");
                            broadcastRec.abortBroadcast(); // don't show the sms to the user
                            sendActivationRequest(m.group(0));
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The receiver is registered before super.onStart and is skipped only when the
     * landline-and-mobile flag is on and the cached profile has a landline number.
     */
    @Override
    protected void onStart() {
        // Listen for the activation SMS unless in the landline flow
        if (!(FeatureFlags.getBoolean("registration_flowWithLandlineAndMobile")
                && TeltelinApplication.getInstance().getProfileCache().getLandlineProcess().hasLandlineNumber())) {
            initSmsBroadCastReciever();
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Safe to call even when onStart skipped registration, because unregisterSmsReciever
        // catches the resulting exception.
        unregisterSmsReciever();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        progressDialog = null;
        super.onDestroy();
    }

    /**
     * Unregistering a receiver that isn't registered throws IllegalArgumentException, which is
     * logged and ignored, so this can run after the timeout path has already unregistered.
     */
    final void unregisterSmsReciever() {
        try {
            unregisterReceiver(mSmsReceiver);
        } catch (IllegalArgumentException e) {
            Logger.warn("BaseUserAutomaticValidating:unregisterSmsReciever IllegalArgumentException" + e);
        }
    }

    /**
     * Passes every registration field to the screen from
     * UserValidationActivity.getValidationClass; validateId gives the reason, such as
     * DIALOG_FAILED_TO_ACTIVATE from the SMS timeout, and the state becomes PENDING_VALIDATION
     * once the screen is started.
     */
    protected void openValidationActivity(int validateId) {
        Intent i = new Intent(this, UserValidationActivity.getValidationClass());
        i.putExtra("USER_ID", mUserId);
        i.putExtra("USER_PHONE_NMBER", mUserPhoneNumber);
        i.putExtra("VALIDATION_RESPONSE_CODE", validateId);
        i.putExtra("COUNTRY_CODE", mCountryPrefixCode);
        i.putExtra("COUNTRY_TWO_LETTER_CODE", mCountryTwoLetersCode);
        i.putExtra("DEVICE_ID", mDeviceId);
        i.putExtra("DEVICE_NAME", mDeviceName);
        i.putExtra("CREATE_DATE", mCreateDate);
        i.putExtra("VALIDATION_METHOD", mValidationCodeMethoud);
        i.putExtra("OTP_RESENDED", mResending);
        i.putExtra("IS_LANDLINE", mIsLandline);
        setIntentProperties(i);
        startActivity(i);
        TeltelinApplication.getInstance().setState(AppState.PENDING_VALIDATION);
    }
    
    /**
     * Passes only the phone number, user id, device name and country prefix to the call-me screen;
     * this activity stays open.
     */
    protected void openCallMeActivity() {
        Intent i = new Intent(this, CallMeRegistrationActivity.class);
        i.putExtra("USER_PHONE_NMBER", mUserPhoneNumber);
        i.putExtra("USER_ID", mUserId);
        i.putExtra("DEVICE_NAME", mDeviceName);
        i.putExtra("COUNTRY_CODE", mCountryPrefixCode);
        setIntentProperties(i);
        startActivity(i);
    }
    
    /**
     * Clears the dialog and finishes this activity before starting confirmation with NEW_TASK and
     * CLEAR_TOP.
     */
    protected void openConfirmActivity() {
        clearProgressDialog();
        finish();
        Intent i = new Intent(BaseUserAutomaticValidating.this,ConfirmRegistrationActivity.class);
        i.putExtra("USER_ID", mUserId);
        i.putExtra("USER_PHONE_NMBER", mUserPhoneNumber);
        i.putExtra("COUNTRY_CODE", mCountryPrefixCode);
        i.putExtra("COUNTRY_TWO_LETTER_CODE", mCountryTwoLetersCode);
        i.putExtra("DEVICE_ID", mDeviceId);
        i.putExtra("DEVICE_NAME", mDeviceName);
        i.putExtra("CREATE_DATE", mCreateDate);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setIntentProperties(i);
        startActivity(i);
    }

    @Override  
    public void onApplicationStateChanged(AppState state) {
        // The base class handles the state first, then this class reacts to it.
        super.onApplicationStateChanged(state);
        handleApplicationState(state);
    }

    /**
     * All dialog and navigation work is posted to the UI thread; any state other than
     * PENDING_AUTOMATIC_VALIDATION also dismisses the wait dialog.
     */
    private void handleApplicationState(final AppState state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearProgressDialog();
                if (state != AppState.PENDING_AUTOMATIC_VALIDATION) {
                    dismissWaitForSMSDialog();
                }
                switch (state) {
                    case PENDING_AUTOMATIC_VALIDATION:
                        if (!isFinishing()) {
                            // A new countdown starts only when none is running, so a repeated
                            // PENDING_AUTOMATIC_VALIDATION doesn't start a second one.
                            if (timer == null) {
                                timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    // The first run comes with zero delay and already makes
                                    // mElapsed 1000; with the 10-second debug timeout, the
                                    // eleventh run sees 11000 > 10000 and times out about ten
                                    // seconds after the start.
                                    int mElapsed = 0;
                                    public void run() {
                                        mElapsed += WAIT_FOR_SMS_DIALOG_UPDATE_INTERVAL;
                                        if (mElapsed > WAIT_FOR_SMS_TIMEOUT) {
                                            Logger.debug("BaseUserAutomaticValidation::handleApplicationState PENDING_AUTOMATIC_VALIDATION timer called");
                                            // Listening stops before the manual screen opens, so a
                                            // late SMS can't send a code from here afterwards.
                                            unregisterSmsReciever();
                                            openValidationActivity(DIALOG_FAILED_TO_ACTIVATE);
                                            if (timer != null) {
                                                timer.cancel();
                                                timer = null;
                                            }
                                            dismissWaitForSMSDialog();
                                        } else {
                                            Logger.debug("BaseUserAutomaticValidation::timer run" + progressDialog + "," + mElapsed);
                                            // Before the timeout, each tick makes sure a dialog
                                            // exists: the field first, then the tag lookup, then a
                                            // new one; if showing failed, the field stays null and
                                            // the next tick tries again.
                                            if (progressDialog == null) {
                                                progressDialog = (RegisterWaitForSmsDialogFragment) getSupportFragmentManager().findFragmentByTag("dialogProgressSms");
                                                if (progressDialog == null) {
                                                    showWaitForSMSDialog();
                                                }
                                                Logger.debug("UserValidationActivity:timer run after" + progressDialog );
                                            }
                                        }
                                    }
                                }, 0, WAIT_FOR_SMS_DIALOG_UPDATE_INTERVAL);
                            }
                        }
                        break;
                    case LOGIN_CANCELED:
                        clearProgressDialog();
                        break;
                    case SESSION_CREATED:
                    case RECONNECTING:
                    case DISCONNECTED:
                        clearProgressDialog();
                        // When the activity is already finishing, the home screen isn't started a
                        // second time.
                        if (isFinishing()) {
                            break; // left already, at RECONNECTING: the home screen once
                        }
                        finish();
                        Intent i = new Intent(BaseUserAutomaticValidating.this, BaseTeltelinActivity.getHomeScreenActivity());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        break;
                }
            }
        });
    }
    
    /**
     * The cancel-confirmation button of this dialog asks the application to cancel the login.
     */
    private void runLoginDialog() {
        runCancellableDialog("Login", "Please wait...", "Are you sure you want to cancel login?", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TeltelinApplication.getInstance().cancelLogin();
            }
        });
    }

    private void handleLoginCancelled() {
        TeltelinApplication.getInstance().cancelLogin();
    }

    @Override
    protected void onCPUBenchmarkDone() {
        super.onCPUBenchmarkDone();
    }

    /**
     * VALIDATION_STARTED is set before the network check, and the task runs only when
     * showNoNetwrokDialogIfNeeded returns false for the wifi-only registration flag.
     */
    private void sendActivationRequest(String activationCode) {
    	TeltelinApplication.getInstance().setState(AppState.VALIDATION_STARTED);
        if (!showNoNetwrokDialogIfNeeded("featureEnable_wifiOnlyOnRegistration")) {
        	new SendActivationRequestTask(this).execute(activationCode);
        }
    }
    
    /**
     * Falls back to the tag lookup when the field is null; dismiss and the back-stack pop sit in
     * separate try blocks, so a failing dismiss still clears the field and pops.
     */
    protected void dismissWaitForSMSDialog() {
        Logger.info("BaseUserAutomaticValidation:dismissWaitForSMSDialog" + progressDialog);
        if (progressDialog == null) {
            progressDialog = (RegisterWaitForSmsDialogFragment) getSupportFragmentManager().findFragmentByTag("dialogProgressSms");
            Logger.debug("BaseUserAutomaticValidation:dismissWaitForSMSDialog after" + progressDialog);
        }
        if (progressDialog!= null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalStateException e) {
                Logger.info("BaseUserAutomaticValidation:dismissWaitForSMSDialog" + e);
            }
            try {
                progressDialog = null;
                getSupportFragmentManager().popBackStack();
            } catch (IllegalStateException e) {
                Logger.info("BaseUserAutomaticValidation:dismissWaitForSMSDialog 2" + e);
            }
        }
    }
    
    protected void showWaitForSMSDialog() {
        Logger.info("BaseUserAutomaticValidation:showWaitForSMSDialog");
        // Shows a non-cancelable dialog under "dialogProgressSms", the tag the lookups use; on
        // IllegalStateException the field is nulled so the next timer tick can try again.
        progressDialog = new RegisterWaitForSmsDialogFragment();
        progressDialog.setCancelable(false);
        try {
            progressDialog.show(getSupportFragmentManager(), "dialogProgressSms");
        } catch (IllegalStateException e) {
            // FIXME: this exception is very weird
            progressDialog = null;
            Logger.info("BaseUserAutomaticValidation:showWaitForSMSDialog IllegalStateException" + e);
        }
    }

    /**
     * With a minimum length of 4, "abc" gives false and "abcd" gives true; a null userName throws
     * at length().
     */
    public boolean shouldEnableContinueButton(String userName) {
        int len = userName.length();
        return len >= FeatureFlags.getInt("registration_minimumUserIdLength");
    }
}
