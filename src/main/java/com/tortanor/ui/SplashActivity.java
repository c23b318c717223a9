/*
 * Splash screen that follows application state changes: it shows an animation, a GIF or a progress
 * wheel while the app starts, then moves to the home screen, the first-run and registration
 * screens, validation, or a no-internet dialog. onCreate inspects the launch intent. For a
 * validated user launched from a native call action, a notification or a widget, it resolves a
 * contact and either acts at once or keeps the intent in mIntentForProcess until the app reaches
 * SESSION_CREATED or STARTED. onApplicationStateChanged hands every state to
 * handleApplicationState, which runs on the UI thread. Leaving for home needs both
 * mIsReadyToGoToHomeActivity, set by goToHomeActivity, and mIsAnimationCountDwonFinish, set when
 * the animation countdown ends, so whichever comes second moves on. A Timer runs a
 * ReconnectTimerTask while reconnecting and is cancelled in onDestroy.
 */
package com.tortanor.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.teltelin.AppState;
import com.teltelin.Buddy;
import com.teltelin.CallType;
import com.teltelin.ContactFactory;
import com.teltelin.DrawableRes;
import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.UserId;
import com.teltelin.ViewIds;
import com.teltelin.analytics.Analytics;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.analytics.AnalyticsSession;
import com.teltelin.util.ValueRunnable;
import com.teltelin.call.ActiveCall;
import com.teltelin.call.CallDirection;
import com.teltelin.comm.ConnectionManager;
import com.teltelin.comm.message.MessageParseException;
import com.teltelin.logging.Logger;
import com.teltelin.config.FeatureFlags;
import com.teltelin.util.SpecialNumberHandler;
import com.teltelin.util.SystemCallsHelper;
import com.teltelin.util.ViewUtils;
import com.tortanor.ui.register.BaseUserRegistrationActivity;
import com.tortanor.ui.register.RegisterSplashActivity;
import com.tortanor.ui.register.UserValidationActivity;

import java.util.ArrayList;
import java.util.Timer;

public class SplashActivity extends BaseTeltelinActivity {
   /**
    * Delay in milliseconds (10 000) before ReconnectTimerTask runs, while the app is RECONNECTING
    * and holds a stored launch intent.
    */
   private static final int RECONNECT_TASK_DELAY = 10 * 1000;
   /**
    * IDs passed to showDialog and matched in onCreateDialog to build the two no-internet dialogs.
    */
   private static final int DLG_NO_INTERNET_NO_CREDENTIALS_ID = 2017;
   private static final int DLG_NO_INTERNET_SAVED_CREDENTIALS_ID = 2018;

   /**
    * Launch intent held back because the app was not ready; handleApplicationState consumes it on
    * SESSION_CREATED and sets it back to null, and on STARTED only for the widget chat case.
    */
   Intent mIntentForProcess = null;
   /**
    * Shared timer for the reconnect task; it is cancelled in onDestroy, after which nothing more
    * can be scheduled on it.
    */
   Timer mTimer = new Timer();
   /**
    * Pending reconnect task; null means none is scheduled, and both scheduling sites check this so
    * only one is queued at a time.
    */
   ReconnectTimerTask mReconnectTask;
   /**
    * Set once checkIfLaunchedFromNativeAddressBookOrNotification accepts the launch intent;
    * RECONNECTING and SESSION_CREATED then handle that intent instead of going home.
    */
   boolean mIsCalledFromNativeAB = false;

   /**
    * Set when a widget launch already started its action or is showing a no-network dialog, so
    * goToHomeActivity does not open the home screen.
    */
   private boolean mNoNeedToGoToNextActivity = false;

   /**
    * Starts true so that, without an animation, goToHomeActivity proceeds at once; startAnimation
    * clears it until its countdown ends.
    */
   boolean mIsAnimationCountDwonFinish = true;

   /**
    * Set by goToHomeActivity; lets the countdown's onFinish and the continue button complete a
    * move to home that the animation deferred.
    */
   boolean mIsReadyToGoToHomeActivity;

   protected AnimationDrawable mSplashAnimation;

   private Button mContinueButton;
   boolean mLaunchedFromWidget;
   View mProgressWheelView;
   /**
    * Both its duration and its tick interval are the flag value, so only onFinish does work.
    */
   private CountDownTimer mAnimationCountDwon;


   final void startAnimation() {
      Logger.debug("SplashActivity::startAnimation");

      // hide progress view
      mProgressWheelView.setVisibility(View.GONE);

      // An early return on a running animation keeps a second STARTING or STARTED state from
      // replacing the countdown and resetting the finish flag.
      if (mSplashAnimation != null && mSplashAnimation.isRunning()) {
         Logger.debug("SplashActivity:startAnimation animation already started");
         return;
      }

      Logger.debug("SplashActivity:startAnimation start ");
      final ImageView splashAnimationImage = (ImageView) findViewById(ViewIds.splash_animation_image);
      // The foreground image is cleared so the animation set as background is visible.
      splashAnimationImage.setImageDrawable(null);
      splashAnimationImage.setBackgroundResource(DrawableRes.splash_animation);

      // The cast relies on the background resource set just above being an animation list.
      mSplashAnimation = (AnimationDrawable) splashAnimationImage.getBackground();

      // The fade setters exist only from API 11, so older devices run the animation without fades.
      if (Build.VERSION.SDK_INT >= 11) {
         mSplashAnimation.setEnterFadeDuration(0);
         mSplashAnimation.setExitFadeDuration(1200);
      }

      mSplashAnimation.start();
      // Run time in milliseconds from a feature flag; for example 3000 means home is not opened
      // until 3 s after the start unless the continue button is pressed.
      final int animationRunTime = FeatureFlags.getInt("splash_animation_run_time");
      mAnimationCountDwon = new CountDownTimer(animationRunTime, animationRunTime) {

         @Override
         public void onTick(long millisUntilFinished) {
            // NOP
         }

         @Override
         public void onFinish() {
            // Marks the animation as done and completes a goToHomeActivity call that came earlier
            // and was deferred.
            mIsAnimationCountDwonFinish = true;
            if (mIsReadyToGoToHomeActivity) {
               goToHomeActivity();
            }
         }
      };
      // Cleared before the start so any goToHomeActivity call during the run is deferred.
      mIsAnimationCountDwonFinish = false;
      mAnimationCountDwon.start();
   }

   final void stopAnimation() {
      Logger.verbose("SplashActivity:: stopAnimation");

      // Cancelling does not run onFinish, so the finish flag keeps its value; callers that must
      // move on set it themselves, as the continue button does.
      if (mAnimationCountDwon != null) {
         mAnimationCountDwon.cancel();
         mAnimationCountDwon = null;
      }

      if (mSplashAnimation != null && mSplashAnimation.isRunning()) {
         mSplashAnimation.stop();
      }
   }

   // builds the insert operations for a synced contact; the operations are not applied
   private void addContact(Context context, String displayName, String profileId, String address, int phoneType) {
      ArrayList<ContentProviderOperation> operations = new ArrayList<>();
      // Index 0: each data row back-references the raw contact insert at this position, so it gets
      // the new raw contact id when applied.
      int rawContactIndex = operations.size();
      operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
              .withValue("account_type", "com.m2.sync")
              .withValue("account_name", context.getString(Strings.sync_account_name)).build());
      if (displayName != null && !displayName.contains("@")) {
         operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                 .withValueBackReference("raw_contact_id", rawContactIndex)
                 .withValue("mimetype", "vnd.android.cursor.item/name")
                 .withValue("data1", displayName).build());
      }
      if (address != null) {
         // An address with "@" becomes an email row; any other address becomes a phone row that
         // carries phoneType as its type column.
         if (address.contains("@")) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference("raw_contact_id", rawContactIndex)
                    .withValue("mimetype", "vnd.android.cursor.item/email_v2")
                    .withValue("data1", address).build());
         } else {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference("raw_contact_id", rawContactIndex)
                    .withValue("mimetype", "vnd.android.cursor.item/phone_v2")
                    .withValue("data1", address)
                    .withValue("data2", Integer.valueOf(phoneType)).build());
         }
      }
      // The profile row is always added with profileId and the address, even when the address is
      // null.
      operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
              .withValueBackReference("raw_contact_id", rawContactIndex)
              .withValue("mimetype", "vnd.android.cursor.item/vnd.com.m2syncadapter.profile")
              .withValue("data1", profileId)
              .withValue("data2", "")
              .withValue("data3", address).build());
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      getSupportActionBar().setTitle("");
      setContentView(LayoutIds.splash);
      mProgressWheelView = findViewById(ViewIds.progress_wheel);
      mContinueButton = (Button) findViewById(ViewIds.continue_button);

      // Stops the animation; if a move to home is already pending it marks the animation done and
      // goes home, otherwise it starts the first-run flow.
      mContinueButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            stopAnimation();
            if (mIsReadyToGoToHomeActivity) {
               mIsAnimationCountDwonFinish = true;
               goToHomeActivity();
            } else {
               goToNextScreen();
            }
         }
      });

      // Sets mIsCalledFromNativeAB and mIntentForProcess, which the state handling reads later,
      // before connections are resumed on the next line.
      checkIfLaunchedFromNativeAddressBookOrNotification();

      TeltelinApplication.getInstance().resumeConnections();

      Analytics.logEventName(EventAction.VIEW_FIRST_SCREEN.toString(), EventCategory.SCREEN_VIEWS);

   }

   final void goToNextScreen() {
      Logger.debug("SplashActivity:startAnimation goToNextScreen");

      Intent intent;
      // Flags are checked in order and the first enabled one wins: welcome, legal, tutorial, then
      // the registration class as fallback.
      if (FeatureFlags.isEnabled("featureShow_welcomeScreen")) {
         intent = new Intent(this, WelcomeScreen.class);
      } else if (FeatureFlags.isEnabled("featureShow_legal_screen")) {
         intent = new Intent(this, LegalScreen.class);
      } else if (FeatureFlags.isEnabled(FeatureFlags.SHOW_TUTORIAL)) {
         intent = new Intent(SplashActivity.this, TutorialActivity.class);
         intent.putExtra(TutorialActivity.REPLAY_TUTORIAL, false);
      } else {
         intent = new Intent(SplashActivity.this, BaseUserRegistrationActivity.getRegisterClass());
      }
      setIntentProperties(intent);
      startActivity(intent);
      Analytics.logEvent(EventAction.VIEW_FIRST_SCREEN, EventCategory.SCREEN_VIEWS);
      // Finishing removes the splash from the back stack, so Back from the next screen does not
      // return here.
      finish();
   }

   @Override
   protected void onDestroy() {
      // Cancels the countdown so its onFinish cannot open home after destruction, and cancels the
      // timer so a queued reconnect task never runs.
      stopAnimation();
      mTimer.cancel();
      super.onDestroy();
   }

   @Override
   protected void onResume() {
      super.onResume();
      reportFirstLaunch();
   }

   private void reportFirstLaunch() {
      final TeltelinApplication application = TeltelinApplication.getInstance();
      final SharedPreferences prefs = application.getPreferences();
      // Runs on every resume but reports only while the flag is absent or true, so a fresh install
      // sends DOWNLOAD and FIRST_TIME_LAUNCH once; commit writes false synchronously.
      boolean isFirstLaunch = prefs.getBoolean("first_app_launch", true);

      if (isFirstLaunch) {
         reportEvent(EventCategory.USER_ACTIONS_V1, EventAction.DOWNLOAD);
         reportEvent(EventCategory.USER_ACTIONS_V1, EventAction.FIRST_TIME_LAUNCH);

         prefs.edit().putBoolean("first_app_launch", false).commit();
      }

   }

   private void runConnectionTestDialog() {
   }

   final void runLoginDialog() {
      // Confirming the cancel question aborts the login in progress through the application.
      DialogInterface.OnClickListener cancelLoginListener = new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            TeltelinApplication.getInstance().cancelLogin();
         }
      };
      runCancellableDialog(getString(Strings.login_dialog_title), getString(Strings.login_dialog_message),
              getString(Strings.login_cancel_question), cancelLoginListener);
   }

   private void checkIfLaunchedFromNativeAddressBookOrNotification() {

      // handle the case where the intent is passed from the native address book or from notification
      Intent intent = this.getIntent();

      // Only a validated user gets the direct call, chat or notification path; anyone else falls
      // through to normal startup.
      boolean userValidated = TeltelinApplication.getInstance().getPreferences().getBoolean("USER_VALIDATED", false);

      // A call from the native dialer or address book arrives with the CALL_PRIVILEGED action.
      boolean isCallFromNative = (intent != null && "android.intent.action.CALL_PRIVILEGED".equals(intent.getAction()));

      boolean isCallFromNotification = (intent != null && intent.getBooleanExtra("launched_from_notification", false));

      mLaunchedFromWidget = (intent != null && intent.getBooleanExtra("launched_from_widget", false));

      if (userValidated &&
         intent != null &&
         (isCallFromNative || isCallFromNotification || mLaunchedFromWidget)) {
         String phone = null;

         this.mIsCalledFromNativeAB = true;
         Buddy contact = null;

         // For a widget, the contact is rebuilt from extras; when the user id cannot be parsed it
         // is null and the launch is treated as an ordinary start.
         if (mLaunchedFromWidget) {
            phone = intent.getStringExtra("buddyUserId");
            contact = handleLaunchedFromNotification(intent);
            if (contact == null) {
               this.mIsCalledFromNativeAB = false;
               return;
            }
            CallType callType = contact.getCallType();
            // GSM voice calls start at once, and so do chats once the app state is STARTED or
            // later in enum order; the splash then finishes without waiting for the connection.
            if (callType == CallType.GSM_VOICE_CALL 
               || (callType == CallType.TELTELIN_CHAT && TeltelinApplication.getInstance().getAppState().compareTo(AppState.STARTED) >= 0)) {
                  mNoNeedToGoToNextActivity = true;
                  SystemCallsHelper.startAction(contact, this);
                  finish();
                  return;
            }
            // When the no-network dialog is shown, the flag keeps goToHomeActivity from opening
            // home behind it.
            if (showNoNetwrokDialogIfNeeded()) {
               mNoNeedToGoToNextActivity = true;
               return;
            }
         } else if (isCallFromNotification) {
            phone = intent.getStringExtra("buddyUserId");

            // Closes system dialogs such as the notification shade after the user taps a
            // notification.
            Intent closeDialogIntent = new Intent();
            closeDialogIntent.setAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialogIntent);
         } else {
            phone = PhoneNumberUtils.getNumberFromIntent(intent, this);
         }

         // Special numbers go to SpecialNumberHandler and skip contact resolution, then reach the
         // intent clearing and finish below.
         if (SpecialNumberHandler.isSpecialNumber(phone)) {
            SpecialNumberHandler.handle(phone, this);
         } else {
            // Not ready or disconnected: the intent is kept and processed when the state reaches
            // SESSION_CREATED.
            if (!isApplicationReady || TeltelinApplication.getInstance().getAppState() == AppState.DISCONNECTED) {
               // application is not ready yet, the intent is processed later
               this.mIntentForProcess = intent;
               return;
            } else if (TeltelinApplication.getInstance().getAppState() == AppState.RECONNECTING) {
               this.mIntentForProcess = intent;
               if (mReconnectTask == null) {
                  mReconnectTask = new ReconnectTimerTask(this);
                  mTimer.schedule(mReconnectTask, RECONNECT_TASK_DELAY);
               }
               return;
            }

            // The widget action is started here; widget launches always return before the finish
            // below, through either this check or the condition after it.
            if (mLaunchedFromWidget) {
               SystemCallsHelper.startAction(contact, this);
               if (contact.getCallType() == CallType.TELTELIN_OUT_CALL) {
                  // Handled call from widget, job is done
                  return;
               }
            } else if (isCallFromNotification) {
               contact = handleLaunchedFromNotification(intent);
            } else {
               contact = getContactToDailTo(phone);
            }

            // Native and notification launches finish the splash only when
            // onContactSelectedFromNative returns true.
            if (mLaunchedFromWidget || !onContactSelectedFromNative(contact, phone)) {
               return;
            }
         }

         // clear the intent so it is not handled again when the activity resumes
         setIntent(null);
         // remove SplashActivity from the stack
         this.finish();
      }
   }

   /**
    * Builds a Buddy from notification or widget extras. It returns null when buddyUserId fails to
    * parse as a UserId. A value of -1 marks the call type and contact id as absent, leaving the
    * contact's defaults.
    */
   final Buddy handleLaunchedFromNotification(Intent intent) {

      String phone = intent.getStringExtra("buddyUserId");
      long contactId = intent.getLongExtra("buddyContactId", -1);
      UserId userId = null;

      try {
         userId = new UserId(phone);
      } catch (MessageParseException e) {
         Logger.debug("SplashActivity:checkIfLaunchedFromNativeAddressBookOrNotification() failed to create user id ");
         e.printStackTrace();
         return null;
      }

      boolean isTeltelinContact2 = intent.getBooleanExtra("is_teltelin_user", false);
      Buddy contact = ContactFactory.createContact(userId);
      contact.setTeltelinUser(isTeltelinContact2);
      int callType = intent.getIntExtra("widget_action_detail", -1);
      if (callType != -1) {
         contact.setCallType(CallType.fromValue(callType));
      }
      if (contactId != -1) {
         contact.setContactId(contactId);
      }
      return contact;
   }

   /**
    * Same cancel behavior as the login dialog, with fixed English text.
    */
   final void runLoadSettingsDialog() {
      DialogInterface.OnClickListener cancelLoginListener = new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            TeltelinApplication.getInstance().cancelLogin();
         }
      };
      runCancellableDialog("Load user settings", "Please wait...",
              "Are you sure you want to cancel login?",
              cancelLoginListener);
   }

   /**
    * With the animation enabled this does nothing; the user goes on through the continue button
    * that showContinueButtonIfNeed reveals.
    */
   final void showNewOrExistingUserScreen() {
      if (!FeatureFlags.isEnabled("splash_with_animation")) {
         goToNextScreen();
      }
   }


   final void handleNoConnection() {
      // Sets the inherited exit flag before finishing; reached from the Close button of the
      // no-internet dialogs.
      shouldExitApplication = true;
      finish();
   }

   private void handleLoginCancelled() {
      TeltelinApplication.getInstance().cancelLogin();
   }


   @Override
   public void onApplicationStateChanged(AppState newState) {
      handleApplicationState(newState);
   }

   private void handleApplicationState(final AppState newState) {
      Logger.debug("SplashScreen:: ApplicationState =" + newState.toString());
      // State changes are posted to the UI thread. ValueRunnable keeps the state as it was at
      // posting time, so later changes do not alter this run.
      runOnUiThread(new ValueRunnable<AppState>(newState) {

         @Override
         public void run() {
            Logger.debug("SplashActivity:: UIThread ApplicationState =" + value.toString());
            SharedPreferences prefs = TeltelinApplication.getInstance().getPreferences();
            switch (value) {
               case EXITING_NO_DB:
                  showFailedToOpenDB();
                  break;
               // After the analytics session starts, one visual is chosen by flag priority:
               // animation, then GIF, then the progress wheel.
               case STARTING:
                  AnalyticsSession.start(SplashActivity.this);
                  if (FeatureFlags.isEnabled("splash_with_animation")) {
                     startAnimation();
                     break;
                  }
                  if (FeatureFlags.isEnabled("featureShow_splashGif")) {
                     GifView gifView = new GifView(SplashActivity.this, "file:///android_res/raw/splash_view.html");
                     ViewUtils.setBackground(gifView, getResources().getDrawable(DrawableRes.splash_gif_background));
                     gifView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                             ViewGroup.LayoutParams.MATCH_PARENT));
                     gifView.setVerticalScrollBarEnabled(false);
                     gifView.setHorizontalScrollBarEnabled(false);
                     // consume all touches on the splash view
                     gifView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                           return true;
                        }
                     });
                     // The GIF view replaces the whole splash layout, so the progress wheel and
                     // continue button are no longer on screen.
                     setContentView(gifView);
                     break;
                  }
                  if (mProgressWheelView != null) {
                     mProgressWheelView.setVisibility(View.VISIBLE);
                  }
                  break;
               case IN_LOGIN:
                  runLoginDialog();
                  break;
               case LOGIN_FAILED_WRONG_CREDENTIALS:
                  // A user who was never validated goes to the first-run flow; a validated user
                  // gets the wrong-password dialog instead.
                  final boolean isFirstTime = !prefs.getBoolean("USER_VALIDATED", false);
                  if (isFirstTime) {
                     showContinueButtonIfNeed();
                     clearProgressDialog(); // so we can show new or existing user dialog
                     showNewOrExistingUserScreen();
                  } else {
                     // Already on the UI thread, so runOnUiThread runs this at once.
                     SplashActivity.this.
                        runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                              showWrongPasswordDlg();
                           }
                        });
                  }
                  break;
               // States that need user input: show the continue button, hide the wheel and start
               // the first-run flow.
               case REGISTERING_FAILED:
               case REGISTERING_OPTIONAL_IDS:
               case LOGIN_CANCELED:
               case WAITING_FOR_CREDENTIALS:
                  showContinueButtonIfNeed();
                  clearProgressDialog();
                  showNewOrExistingUserScreen();
                  break;
               case NO_INTERNET_CONNECTION_NO_CREDENTIALS:
                  showContinueButtonIfNeed();
                  clearProgressDialog();
                  // The dialog's Close button ends the app through handleNoConnection.
                  showDialog(DLG_NO_INTERNET_NO_CREDENTIALS_ID);
                  break;
               case NO_INTERNET_CONNECTION_SAVED_CREDENTIALS:
                  showContinueButtonIfNeed();
                  clearProgressDialog();
                  showDialog(DLG_NO_INTERNET_SAVED_CREDENTIALS_ID);
                  break;
               case LOAD_SETTINGS:
                  runLoadSettingsDialog();
                  break;
               case TESTING_CONNECTION:
                  runConnectionTestDialog();
                  break;
               case PENDING_AUTOMATIC_VALIDATION:
                  // Finishes without starting another screen.
                  finish();
                  break;
               case PENDING_VALIDATION:
               case VALIDATION_STARTED:
                  showContinueButtonIfNeed();
                  clearProgressDialog();
                  Intent intent = new Intent(SplashActivity.this, UserValidationActivity.getValidationClass());
                  // Saved registration data is passed only when REGISTRATION_IS_DATA_SAVED is set;
                  // missing strings default to "", the date to 0, and the task flags are added
                  // only in this case.
                  if (prefs.getBoolean("REGISTRATION_IS_DATA_SAVED", false)) {
                     intent.putExtra("USER_ID", prefs.getString("REGISTRATION_USER_ID", ""));
                     intent.putExtra("USER_PHONE_NMBER", prefs.getString("REGISTRATION_USER_PHONE_NUMBER", ""));
                     intent.putExtra("COUNTRY_CODE", prefs.getString("COUNTRY_PHONE_PREFIX", ""));
                     intent.putExtra("COUNTRY_TWO_LETTER_CODE", prefs.getString("COUNTRY_TWO_LETTER_CODE", ""));
                     intent.putExtra("DEVICE_ID", prefs.getString("REGISTRATION_DEVICE_ID", ""));
                     intent.putExtra("DEVICE_NAME", prefs.getString("REGISTRATION_DEVICE_NAME", ""));
                     intent.putExtra("CREATE_DATE", prefs.getLong("REGISTRATION_CREATE_DATE", 0L));
                     intent.putExtra("OTP_RESENDED", prefs.getBoolean("OTP_RESENDED", false));
                     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  }
                  startActivity(intent);
                  finish();
                  break;
               case DISCONNECTED:
                  // An unvalidated user is switched to the credentials flow; otherwise the app
                  // reconnects with stored credentials and goes home only when reconnect returns
                  // false.
                  if (checkUserValidated()) {
                     if (!TeltelinApplication.getInstance().reconnect(TeltelinApplication.getInstance().getUsername(), TeltelinApplication.getInstance().getPassword())) {
                        goToHomeActivity();
                     }
                  }
                  break;
               case DISCONNECTED_FORCE:
                  checkUserValidated();
                  break;
               case STARTED:
                  if (FeatureFlags.isEnabled("splash_with_animation")) {
                     startAnimation();
                  } else if (!FeatureFlags.isEnabled("featureShow_splashGif")) {
                     if (mProgressWheelView != null) {
                        mProgressWheelView.setVisibility(View.VISIBLE);
                     }
                  }
                  // Calls the base transition directly, because this class overrides setTransision
                  // with an empty body.
                  SplashActivity.super.setTransision();
                  installCallListeners();
                  // The pending intent is read and then cleared, so it is not picked up again.
                  TeltelinApplication.getInstance().getPendingIntent();
                  TeltelinApplication.getInstance().setPendingIntent(null);

                  // A stored widget intent of chat type starts the chat and finishes; the return
                  // skips the Wi-Fi-only check below.
                  if (mIsCalledFromNativeAB && mIntentForProcess != null) {
                     boolean isCallFromWidget = mIntentForProcess.getBooleanExtra("launched_from_widget", false);

                     if (isCallFromWidget) {
                        Buddy contact = handleLaunchedFromNotification(mIntentForProcess);
                        if (contact.getCallType() == CallType.TELTELIN_CHAT) {
                           SystemCallsHelper.startAction(contact, SplashActivity.this);
                           mIntentForProcess = null;
                           finish();
                           return;
                        }
                     }
                  }
                  // connection type 4 is Wi-Fi
                  if(FeatureFlags.isEnabled("featureEnable_wifiOnly")
                          && ConnectionManager.getConnectionType() != 4){
                      Logger.debug("SplashActivity.handleApplicationState(...).new ArgumentRunnable() {...}:run we are disconneced and will not connect since on wifi only and we are not on wifi so goto home activity");
                      goToHomeActivity();

                  }

                  break;
               case SHOW_SPLASH_REGISTER:
                  // show splash reg
                  showContinueButtonIfNeed();
                  clearProgressDialog();
                  Intent intentReg = new Intent(SplashActivity.this, RegisterSplashActivity.class);
                  startActivity(intentReg);
                  finish();
                  break;
               case RECONNECTING:
               case SESSION_CREATED:
                  // With a native launch, RECONNECTING schedules one reconnect task and returns.
                  // SESSION_CREATED cancels that task, purges the timer and processes the stored
                  // intent. Without a native launch both states go home unless the splash is
                  // finishing.
                  if (mIsCalledFromNativeAB) {
                     if (value == AppState.RECONNECTING) {
                        if (mReconnectTask == null) {
                           mReconnectTask = new ReconnectTimerTask(SplashActivity.this);
                           mTimer.schedule(mReconnectTask, RECONNECT_TASK_DELAY);
                        }
                        return;
                     } else if (value == AppState.SESSION_CREATED) {
                        if (mReconnectTask != null) {
                           mReconnectTask.cancel();
                        }
                        mTimer.purge();
                        mReconnectTask = null;
                     }
                     if (SplashActivity.this.mIntentForProcess != null && value == AppState.SESSION_CREATED) {
                        boolean launchedFromNotifiction = mIntentForProcess.getBooleanExtra("launched_from_notification", false);
                        boolean launchedFromWidget = mIntentForProcess.getBooleanExtra("launched_from_widget", false);
                        Buddy contact = null;
                        String phone = null;
                        if (launchedFromWidget) {
                           contact = handleLaunchedFromNotification(SplashActivity.this.mIntentForProcess);
                           SystemCallsHelper.startAction(contact, SplashActivity.this);
                        } else if (launchedFromNotifiction) {
                           phone = mIntentForProcess.getStringExtra("buddyUserId");
                           contact = handleLaunchedFromNotification(SplashActivity.this.mIntentForProcess);
                        } else {
                           phone = PhoneNumberUtils.getNumberFromIntent(SplashActivity.this.mIntentForProcess, SplashActivity.this);
                           contact = getContactToDailTo(phone);
                        }
                        // A widget intent already started its action above, so only native and
                        // notification launches go through contact selection.
                        if (!launchedFromWidget) {
                           onContactSelectedFromNative(contact, phone);
                        }

                        // Cleared so a later SESSION_CREATED does not replay the same call.
                        mIntentForProcess = null;
                     }
                  } else {
                     if (!isFinishing()) {
                        goToHomeActivity();
                     } else {
                        Logger.info("SplashActivity:handleApplicationState not going to home activity since splash activity is already finishing");
                     }
                  }

                  break;
               default:
                  break;
            }
         }
      });
   }

   final boolean checkUserValidated() {
      SharedPreferences prefs = TeltelinApplication.getInstance().getPreferences();
      boolean validated = prefs.getBoolean("USER_VALIDATED", false);
      // When not validated, the state is forced to WAITING_FOR_CREDENTIALS and the network state
      // to 0, and the first-run flow is shown; the stored flag is returned either way.
      if (!validated) {
         final AppState state = AppState.WAITING_FOR_CREDENTIALS;
         TeltelinApplication.getInstance().setStateDirect(state);
         TeltelinApplication.getInstance().getConnectionManager().setNetworkState(0);
         showContinueButtonIfNeed();
         clearProgressDialog();
         showNewOrExistingUserScreen();
      }
      return validated;
   }

   final void goToHomeActivity() {
      mIsReadyToGoToHomeActivity = true;
      // While the animation runs, the request is only recorded and the continue button shown; the
      // countdown's onFinish or the button completes it.
      if (!mIsAnimationCountDwonFinish) {
         Logger.debug("SplashActivity::goToHomeActivity timer animation didnt finished = "
                 + mIsAnimationCountDwonFinish);
         showContinueButtonIfNeed();
         return;
      }
      // Skipped when a widget launch already handled itself or is showing the no-network dialog.
      if (!mNoNeedToGoToNextActivity) {
         Logger.info("SplashActivity:goToHomeActivity");
         Intent intent = new Intent(this, BaseTeltelinActivity.getHomeScreenActivity());
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         // Tells the home screen to show a Wi-Fi notice when it applies.
         intent.putExtra("SHOW_WI_FI_NOT_CONNECTED_IF_NEDDED", true);
         setIntentProperties(intent);
         this.finish();
         startActivity(intent);
      } else {
         Logger.debug("SplashActivity:goToHomeActivity launched from widget and no network ");
      }
   }


   final Buddy getContactToDailTo(String phone) {
      return ContactFactory.getContactByPhone(phone);
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dlg;

      // Both no-internet IDs share one non-cancellable alert whose Close dismisses it and exits
      // through handleNoConnection. Each message falls back to a fixed English text if the string
      // is null, and any other ID goes to the base class.
      final AlertDialog.Builder builder = new AlertDialog.Builder(this);
      final AlertDialog alert = builder.create();
      alert.setCancelable(false);
      alert.setButton("Close", new DialogInterface.OnClickListener() {

         public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
            handleNoConnection();
         }
      });

      switch (id) {
         case DLG_NO_INTERNET_NO_CREDENTIALS_ID:
            final String msg1 = getString(Strings.no_internet_no_credentials);
            alert.setMessage((null != msg1) ? msg1 : "Vocalo can't work without an internet connection.");
            dlg = alert;
            break;
         case DLG_NO_INTERNET_SAVED_CREDENTIALS_ID:
            final String msg2 = getString(Strings.no_internet_saved_credentials);
            alert.setMessage((null != msg2) ? msg2 : "Vocalo can't work without an internet connection.");
            dlg = alert;
            break;
         default:
            dlg = super.onCreateDialog(id);
            break;
      }

      return dlg;
   }

   @Override
   public void clearProgressDialog() {
      if (mProgressWheelView != null) {
         // INVISIBLE keeps the wheel's layout space, unlike GONE in startAnimation.
         mProgressWheelView.setVisibility(View.INVISIBLE);
      }
   }

   @Override
   protected void setTransision() {
   }

   @Override
   public void isInCallChanged(boolean isInCall, ActiveCall ac) {
      // For an outgoing call the splash finishes 5 s later; the base handler always runs.
      if (ac != null && ac.getDirection() == CallDirection.OUTGOING) {
         Handler handler = new Handler();
         handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               finish();
            }

         }, 5000);
      }
      super.isInCallChanged(isInCall, ac);
   }

   @Override
   protected boolean onContactSelectedFromNative(Buddy contact, String phoneNumber) {
      Handler handler = new Handler();
      // Schedules a finish 10 s later whatever the result; callers use the returned base result to
      // decide whether to finish at once.
      handler.postDelayed(new Runnable() {

         @Override
         public void run() {
            finish();
         }
      }, 10000);
      return super.onContactSelectedFromNative(contact, phoneNumber);
   }

   final void showContinueButtonIfNeed() {
      // The button is revealed only in animation mode, the only mode in which
      // showNewOrExistingUserScreen waits for the user.
      if (FeatureFlags.isEnabled("splash_with_animation")) {
         // need to show button to continue
         mContinueButton.setVisibility(View.VISIBLE);
      }
   }
}
