/*
 * Shared base for the app's screens: it ties each activity's lifecycle to the application
 * singleton, the command dispatcher, the call manager and connectivity checks, and it builds the
 * common dialogs shown through the legacy showDialog id mechanism. onCreate registers the
 * activity, decides whether a pending exit or logout should stop it, and then starts the call
 * service. onDestroy undoes those registrations and finishes the exit or logout. The inherited
 * shouldExitApplication and shouldLogout flags carry a requested exit or logout from the dialog
 * and command handlers to onCreate and onDestroy, so the order in which these methods set and
 * clear them matters.
 */
package com.tortanor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.teltelin.ActivityKind;
import com.teltelin.ActivityStartListener;
import com.teltelin.AnimationResIds;
import com.teltelin.AppState;
import com.teltelin.AppStateListener2;
import com.teltelin.Buddy;
import com.teltelin.CallManager;
import com.teltelin.CustomDialogInfo;
import com.teltelin.DialogButtonInfo;
import com.teltelin.TeltelinApplication;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.ViewIds;
import com.teltelin.account.AccountManager2;
import com.teltelin.analytics.Analytics;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.call.ActiveCall;
import com.teltelin.comm.ConnectionManager;
import com.teltelin.comm.ConnectivityChecker;
import com.teltelin.commands.ActivityEventListener;
import com.teltelin.commands.AppCommand;
import com.teltelin.commands.CommandDispatcher;
import com.teltelin.contacts.ContactActions;
import com.teltelin.config.FeatureFlags;
import com.teltelin.state.StateHolder;
import com.teltelin.stickers.UpdateMode;
import com.teltelin.ui.HintLayout;
import com.teltelin.ui.widget.ProgressOverlay;
import com.teltelin.logging.Logger;
import com.teltelin.video.VideoUtils;
import com.tortanor.CallService;

import java.util.Locale;

public class BaseTeltelinActivity extends BaseHeaderActivity implements ActivityEventListener, AppStateListener2 {
	/**
	 * Stored as the default "USER_SELECTED_LANGUAGE" preference value; onCreate compares against
	 * it to decide whether to follow the device locale instead of a chosen language.
	 */
	public static final String AUTOMATIC_LANGUAGE_SELECTION = "auomatic";
	static final public int MENU_SWITCH_ID = 1000;
	static final public int MENU_SETTINGS_ID = 1001;
	static final public int MENU_EVENTS_ID = 1002;
	static final public int MENU_DIALER_ID = 1003;
	static final public int MENU_ADDONS_ID = 1004;
	static final public int MENU_EXIT_ID = 1005;
	static final public int MENU_MY_PROFILE_ID = 1006;
	static public final int MENU_OPEN_CONTACTS_ID = 1007;
	/**
	 * One past MENU_OPEN_CONTACTS_ID, the last menu id defined in this class.
	 */
	static final public int MENU_LAST_BASE_ID = 1008;

	static final protected int DLG_EXIT_ID = 2000;
	static final protected int DLG_LOGOUT_ID = 2001;
	protected static final int DLG_SWITCH_ID = 2002;
	public static final int DLG_VIDEO_WARNING_ID = 2003;
	public static final int DLG_NETWORK_SPEED = 2004;
	public static final int DLG_NO_INTERNET_CONNECTION = 2005;
	public static final int DLG_NO_INTERNET_WIFI_ONLY = 2006;
	public static final int DLG_NO_INTERNET_WIFI_ONLY_NO_SWITCH = 2007;
	public static final int DLG_AIRPLANE_MODE_ON = 2008;
	protected static final int DLG_LOOKING_FOR_FRIENDS = 2009;
	public static final int DLG_ERROR_IN_CALL = 2010;
	public static final int DLG_ERROR_IN_ROOM = 2011;
	protected static final int RATE_TELTELIN_DIALOG_ID = 2012;
	protected static final int TRANSPARENT_PROGRESS_DIALOG_ID = 2013;
	protected static final int DLG_CPU_BENCHMARK = 2014;
	public static final int METHODS_DIALOG_ID = 2015;
	public static final int DLG_WIFI_BUT_NO_INTERNET = 3000;
	protected static final int DLG_WAIT_FOR_SMS = 3001;
	protected static final int DLG_3G_BUT_NO_INTERNET = 3002;
	static public final int DLG_LAST_BASE_ID = 2016;

	/**
	 * Only PAYMENT and STICKERS_UPDATE are handled in onActivityResult below; other request codes,
	 * this one included, go to the superclass.
	 */
	protected static final int SETTINGS_ACTIVITY_REQUEST_CODE = 1;
	public static final int PAYMENT_ACTIVITY_REQUEST_CODE = 2;
	public static final int STICKERS_UPDATE_ACTIVITY_REQUEST_CODE = 3;

	/**
	 * Static, so it counts live instances of every subclass together; onCreate increments it and
	 * onDestroy decrements it.
	 */
	protected static int numberOfActivitiesInStack = 0;

	protected boolean clearChatWith = true; 
	protected Dialog m_switchDialog = null;

	protected boolean isApplicationReady = false;
	private ImageView statusImage;
	protected HintLayout mHintLayout;
	
	/**
	 * Teardown mirrors onCreate: listeners are removed before super.onDestroy so no callback
	 * reaches a destroyed activity, then any pending exit or logout is carried out.
	 */
	@Override
	protected void onDestroy() {
		Logger.info(getClass().getName() + ":onDestroy");
		numberOfActivitiesInStack--;
		uninstallConnectivityListener();
		uninstallCallListeners();

		CommandDispatcher dispatcher = CommandDispatcher.getInstance();
		if (dispatcher != null){
			dispatcher.removeListener(this);
		}		
		super.onDestroy();
		printRunningActivities();

		// Clearing shouldLogout here means a pending exit wins over a pending logout: if both were
		// set, exitApplication runs and the performLogOut branch below is skipped.
		if (shouldExitApplication == true) {
			shouldLogout = false;
			shouldExitApplication = false;
			TeltelinApplication.getInstance().exitApplication();
		} else {
			// On a normal destroy the view tree is stripped of drawable callbacks and children so
			// it no longer holds references to this activity.
			unbindDrawables(findViewById(ViewIds.root_layout));
			System.gc();
		}

		if (shouldLogout == true) {
			TeltelinApplication.getInstance().performLogOut(this);
		}
	}
	
	/**
	 * Walks the tree recursively, clearing every background drawable callback. Adapter views are
	 * visited only through their visible children and are never emptied with removeAllViews,
	 * because AdapterView throws UnsupportedOperationException for that call. Plain view groups
	 * are emptied after their children are visited.
	 */
	private void unbindDrawables(View view) {

		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof AdapterView<?>) {
				int first = ((AdapterView<?>) view).getFirstVisiblePosition();
				int last = ((AdapterView<?>) view).getLastVisiblePosition();
				for (int i = first; i <= last; i++) {
					// Children of an adapter view are indexed from zero, so position i maps to
					// child i - first; for first=5 and last=8 this visits children 0 to 3.
					unbindDrawables(((AdapterView<?>) view).getChildAt(i - first));
				}
			} else if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}

		}
	}
	
	/**
	 * Registers with the dispatcher before anything else, so commands such as EXIT_APPLICATION
	 * reach this activity even if it later turns out not to be ready.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		numberOfActivitiesInStack++;
		final CommandDispatcher dispatcher = CommandDispatcher.getInstance();
		dispatcher.addListener(this);
		Logger.info(getClass().getName() + " onCreate, Application State=" + TeltelinApplication.getInstance().getAppState().toString() + (TeltelinApplication.getInstance().getConnectionManager() == null? " No connection manager" : "  ConnectionM.state=" + TeltelinApplication.getInstance().getConnectionManager().getState().toString()) + " Intent:" + getIntent().toString());

		boolean startActivity = true;
		// When an exit or logout is pending, only a launcher start (ACTION_MAIN or
		// CATEGORY_LAUNCHER) or a start from recent history is allowed to run, and it clears both
		// flags. Any other intent, such as a deep link, leaves the activity idle with
		// isApplicationReady false.
		if (shouldExitApplication || shouldLogout) {
			Intent intent = getIntent();
			if (intent != null
					&& !Intent.ACTION_MAIN.equals(intent.getAction()) &&
					!intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
					((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0))
			{
				startActivity = false;
				isApplicationReady = false;
				Logger.warn("BaseTeltelinActivity:onCreate Activity stopped.Exit=" + shouldExitApplication + " Logout=" + shouldLogout + " Intent=" + intent);
			} else {
				shouldExitApplication = false;
				shouldLogout = false;
				Logger.info(getClass().getName() + ":onCreate reseting flags and running the activity.");
			}
		}

		if (startActivity) {
			// The application singleton may have lost its context and content resolver, so the
			// first activity to run supplies them.
			if (TeltelinApplication.getInstance().getAppContext() == null) {
				TeltelinApplication.getInstance().initializeContextState(this.getApplicationContext());
			}

			if(TeltelinApplication.getInstance().getContentResolver() == null) {
				TeltelinApplication.getInstance().setContentResolver(this.getContentResolver());
			}

			TeltelinApplication.getInstance().setUiActivity(this);

			installConnectivityListener();
			isApplicationReady = true;					

			//An activity started while the application state is not above STARTED is not ready to run.
			if (TeltelinApplication.getInstance().getAppState().compareTo(AppState.STARTED) <= 0) {
				isApplicationReady = false;
				Logger.warn("Activity(" + this.getClass().getName() + ") started but the application is not ready. Closing on showing splash screen.");
			} else {
				if (FeatureFlags.isEnabled("featureShow_languageSelection")) {
					SharedPreferences preferences = TeltelinApplication.getInstance().getPreferences();
					String prefLang = preferences.getString("USER_SELECTED_LANGUAGE", AUTOMATIC_LANGUAGE_SELECTION);
					updateLocale(AUTOMATIC_LANGUAGE_SELECTION.equals(prefLang) ? null: prefLang);
				}		
			}

			// Asks CallService to connect to the server each time an activity starts while no exit
			// is pending.
			if (shouldExitApplication == false) {
				Intent intent = new Intent(BaseTeltelinActivity.this, CallService.class);
				intent.putExtra("CONNECT_TO_SERVER", true);
				startService(intent);
			}

			// Uses >= while the readiness check uses <=, so at exactly STARTED the presence
			// manager is still notified even though isApplicationReady is false.
			if (TeltelinApplication.getInstance().getAppState().compareTo(AppState.STARTED) >= 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final ActivityStartListener presenceManager = TeltelinApplication.getInstance().getPresenceManager();
						if (null != presenceManager) {
							presenceManager.onActivityStarted(BaseTeltelinActivity.this);
						}
					}
				});
			}
		}
	}
	
	/**
	 * A null or empty language falls back to Locale.getDefault(); any other value becomes a Locale
	 * built from that string alone, with no country part.
	 */
	private void updateLocale(String lang){
		Configuration configuration = new Configuration();
		if( !TextUtils.isEmpty( lang ) ){
			configuration.locale = new Locale( lang );
		}
		else {
			configuration.locale = Locale.getDefault();
		}
 		getResources().updateConfiguration( configuration, null );
	}
	
	/**
	 * Only activities that are not the home screen class or one of its superclasses react here. A
	 * back press whose intent carries "back_to_contact_list" finishes this screen and brings the
	 * home screen forward with CLEAR_TOP, consuming the key. Everything else goes to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!this.getClass().isAssignableFrom(getHomeScreenActivity())) { //if we are at the home screen nothing will happen
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				final Intent intent = this.getIntent();
				if (intent != null && intent.getBooleanExtra("back_to_contact_list", false)) {
					Logger.info(this.getClass().getName() + ":onKeyDown Restarting home screen activity");
					finish();
					Intent backIntent = new Intent(this, BaseTeltelinActivity.getHomeScreenActivity());
					backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(backIntent);
					return true;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Closes this activity and reopens the splash screen to bring the application back up, unless
	 * an exit or logout is pending; in that case it only finishes.
	 */
	protected void onApplicationNotReady() {
		Logger.warn("OnApplicationNotReady called");
		uninstallConnectivityListener();
		finish();

		if (shouldExitApplication == false && shouldLogout == false) {
			Logger.warn("BaseTeltelinActivity:onApplicationNotReady restarting the application.");

			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onStart() {
		Logger.info(getClass().getName() + ":onStart");
		super.onStart();
	}

	/**
	 * Has an effect only when called on a SplashActivity, which the no-network dialog buttons
	 * below do to close it. The intent is cleared afterwards, so later getIntent() calls on it
	 * return null.
	 */
	final void finishSplash() {
		if (this instanceof SplashActivity) {
			finish();
			setIntent(null);
		}
	}

	@Override
	protected boolean isConnectgOnMoveToForeground() {
		return true;
	}

	@Override
	protected void onStop() {
		Logger.info(getClass().getName() + ":onStop");
		super.onStop();
	}

	/**
	 * Called by the framework the first time showDialog is used with an id; the dialog is then
	 * cached per id until removeDialog. Ids not handled here, including DLG_LOOKING_FOR_FRIENDS,
	 * fall to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Resources resources = getResources();
		AlertDialog.Builder builder;
		switch (id) {
		case DLG_EXIT_ID:
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			dialog = alertDialog;	
			alertDialog.setMessage(resources.getString(Strings.exit_confirm_message));

			alertDialog.setButton(resources.getString(Strings.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Confirming starts the exit sequence, which sets shouldExitApplication so the
					// exit completes in onDestroy.
					exitApplicationProcessStarted();
				}
			});

			alertDialog.setButton2(resources.getString(Strings.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			break;

		case DLG_VIDEO_WARNING_ID:
			alertDialog = new AlertDialog.Builder(this).create();
			dialog = alertDialog;
			alertDialog.setMessage(resources.getString(Strings.video_warning_message));

			alertDialog.setButton(resources.getString(Strings.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The warning's OK button is also what turns on high video quality; dismissing
					// the dialog any other way leaves the setting unchanged.
					VideoUtils.setHighVideoQuality();
					dialog.dismiss();
				}});
			break;

		case DLG_NETWORK_SPEED:
			builder = new AlertDialog.Builder(this);
			// The builder accepts string resource ids directly here, while the earlier cases
			// resolve strings through Resources first.
			builder.setMessage(Strings.network_speed_message);
			builder.setNeutralButton(Strings.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			alertDialog = builder.create();
			dialog = alertDialog;

			break;

		case DLG_NO_INTERNET_CONNECTION:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(Strings.no_internet_connection_message);
			builder.setNeutralButton(Strings.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finishSplash();
					dialog.dismiss();
				}
			});

			alertDialog = builder.create();
			dialog = alertDialog;
			break;

		case DLG_NO_INTERNET_WIFI_ONLY:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(Strings.no_internet_wifi_only_message);
			// The neutral button only closes the dialog; the positive button also opens the
			// settings screen at the section named by the "more_settings_section" extra.
			builder.setNeutralButton(Strings.wifi_only_dismiss, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finishSplash();
				}
			});

			builder.setPositiveButton(Strings.wifi_only_settings, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finishSplash();
					Intent intent = new Intent(BaseTeltelinActivity.this, MainSettingsActivity.class);
					intent.putExtra("more_settings_section", "more_settings_item");
					BaseTeltelinActivity.this.startActivity(intent);
				}
			});

			alertDialog = builder.create();
			dialog = alertDialog;
			break;

		case DLG_NO_INTERNET_WIFI_ONLY_NO_SWITCH:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(Strings.no_internet_wifi_only_no_switch_message);
			builder.setNeutralButton(Strings.wifi_only_dismiss, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finishSplash();
				}
			});

			alertDialog = builder.create();
			dialog = alertDialog;
			break;

		case DLG_AIRPLANE_MODE_ON:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(Strings.airplane_mode_message);
			builder.setNeutralButton(Strings.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			alertDialog = builder.create();
			dialog = alertDialog;
			break;

		case DLG_ERROR_IN_CALL:
		case DLG_ERROR_IN_ROOM:
			builder = new AlertDialog.Builder(this);
			if(id == DLG_ERROR_IN_CALL)
				builder.setMessage(Strings.error_in_call_message);	
			else
				builder.setMessage(Strings.error_in_room_message);			
			builder.setNeutralButton(Strings.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// After a call or room error the user is sent back to the current call screen,
					// if one exists.
					showActiveCallScreen();
					dialog.dismiss();
				}
			});

			alertDialog = builder.create();
			dialog = alertDialog;
			break;

		case TRANSPARENT_PROGRESS_DIALOG_ID:
			// Empty title and message, giving a bare progress indicator.
			dialog = ProgressOverlay.show(this, "", "");
			break;
			
		case DLG_CPU_BENCHMARK:
            // Shown by performCPUBenchmark and removed with removeDialog when the test ends, so
            // each run builds a new one.
            dialog = ProgressDialog.show(this, "", getString(Strings.cpu_benchmark_message));
            break;

		case DLG_WIFI_BUT_NO_INTERNET:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(Strings.wifi_no_internet_title);
			builder.setMessage(Strings.wifi_no_internet_message);
			builder.setNeutralButton(Strings.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finishSplash();

					dialog.dismiss();
				}
			});

			alertDialog = builder.create();
			dialog = alertDialog;
			break;
		case DLG_3G_BUT_NO_INTERNET:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(Strings.mobile_no_internet_title);
			builder.setMessage(Strings.mobile_no_internet_message);
			builder.setNeutralButton(Strings.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finishSplash();
					dialog.dismiss();
				}
			});

			alertDialog = builder.create();
			dialog = alertDialog;
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;

	}

	protected void closeChatWindow() {
	}
	/**
	 * Registers this activity for call events. Only uninstallCallListeners runs in onDestroy;
	 * subclasses decide when to install.
	 */
	protected void installCallListeners() {
		CallManager callManager = TeltelinApplication.getInstance().getCallLogManager();
		if (callManager != null) {
			callManager.addCallListener(this);
		}
	}

	protected void uninstallCallListeners() {
		CallManager callManager = TeltelinApplication.getInstance().getCallLogManager();
		if (callManager != null) {
			callManager.removeCallListener(this);
		}
	}

	/**
	 * Set when the looking-for-friends dialog should be shown after registration.
	 */
	boolean mDisplayLookingForFriendsAfterVideo = false;
	
	/**
	 * The "after_register" flag is read and removed in one pass, so only the first call after
	 * registration checks whether the user has friends. The dialog is posted 2000 ms later and
	 * shown only if the flag is still set and the activity is resumed. If the activity is paused
	 * at that moment, the flag stays set and a later call schedules it again.
	 */
	protected void displayLookingForFriendsDialog() {
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		pref = TeltelinApplication.getInstance().getPreferences();
		boolean justRegistered = pref.getBoolean("after_register",false);
		if(justRegistered){
			SharedPreferences.Editor editor = pref.edit();
			editor.remove("after_register");
			editor.commit();
			if(!TeltelinApplication.getInstance().getProfileCache().getUserProfile().hasFriends())
				mDisplayLookingForFriendsAfterVideo = true;
		}
		if(mDisplayLookingForFriendsAfterVideo){
			Handler handler = new Handler();
			Runnable runnable = new Runnable()
			{
				@Override
				public void run()
				{
					if(mDisplayLookingForFriendsAfterVideo && mIsResumed){
						mDisplayLookingForFriendsAfterVideo = false;
						showDialog(DLG_LOOKING_FOR_FRIENDS);
					}
				}
			};
			handler.postDelayed(runnable, 2000);
		}
	}
	
	public void setIntentProperties(Intent intent) {
	}

	/**
	 * Payment results refresh the user info. Sticker update results download recently purchased
	 * stickers only when both sticker flags are enabled. Every other request code goes to the
	 * superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("BaseTeltelinActivity: onActivityResult: req: " + requestCode +  " res: " + resultCode );

		switch (requestCode) {
		case PAYMENT_ACTIVITY_REQUEST_CODE:  // result for payment operation
			TeltelinApplication.getInstance().getSettingsManager();
			TeltelinApplication.getInstance().getSettingsManager().refreshUserInfo();
			break;
		case STICKERS_UPDATE_ACTIVITY_REQUEST_CODE:
			if (FeatureFlags.isEnabled("feature_enable_stickers") &&
					FeatureFlags.isEnabled("feature_enable_stickers_difference_download")) {
				TeltelinApplication.getInstance().getStickerManager().downloadUpdates(UpdateMode.RECENTLY_PURCHASED);
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Returns true only when an action was started: opening a Teltelin contact, or a call whose
	 * result callNumber reports. A null buddy, or a non-Teltelin buddy with an empty address,
	 * returns false.
	 */
	protected boolean onContactSelectedFromNative(Buddy buddy, String address) {
		boolean contactSelected = false;
		if (buddy == null) {
			Logger.debug("BaseTeltelinActivity:onContactSelectedFromNative contact is null");
		}
		else if (buddy.isTeltelinUser()) {
			ContactActions.openContact(buddy, this, false);
			contactSelected = true;
		}
		else if (!TextUtils.isEmpty(address)) {
			// The class union keeps only +, #, * and digits; for example "+1 (555) 123-4567"
			// becomes "+15551234567".
			String numberFromContact = address.replaceAll("[^[\\+#*0-9]]", "");
			// The "sip_status" preference chooses the service: SIP when true, otherwise the
			// fring-out service.
			TServiceId serviceId = TeltelinApplication.getInstance().getPreferences().getBoolean("sip_status", false) ? TServiceId.ESIPServiceId : TServiceId.EfringOut;
			contactSelected = ContactActions.callNumber(buddy, 
					serviceId, 
					this, 
					numberFromContact, getSupportFragmentManager());				
		}

		return contactSelected;
	}

	public void startTeltelinOutSelfCareWebsite() {
		Logger.debug("BaseTeltelinActivity: startTeltelinOutSelfCareWebsite");
		startActivity(new Intent(this, SelfCareWebActivity.class));
	}

	@Override
	public void isInCallChanged(boolean isInCall, ActiveCall call) {
	}
	
	/**
	 * Without the video feature the benchmark is skipped and onCPUBenchmarkDone runs at once.
	 * Otherwise the test runs on a new thread and the dialog removal and callback are posted back
	 * to the UI thread. Subclasses therefore always receive onCPUBenchmarkDone on the UI thread,
	 * whichever way it goes.
	 */
	public void performCPUBenchmark() {
		Logger.info("BaseTeltelinActivity:performCPUBenchmark");
		if(!FeatureFlags.isEnabled("featureEnable_videoCalls")){
			Logger.info("BaseTeltelinActivity:performCPUBenchmark no need to do test since we dont have video");
			onCPUBenchmarkDone();
			return;
		}
		
		// The progress dialog is not shown on a finishing activity, but the test and its callback
		// still run.
		if(!isFinishing()){
			showDialog(DLG_CPU_BENCHMARK);
		}
		new Thread(new Runnable() {
			public void run() {
				VideoUtils.performVideoCPUTest();

				runOnUiThread(new Runnable() {
					public void run() {
						removeDialog(DLG_CPU_BENCHMARK);
						onCPUBenchmarkDone();
					}});
			}
		}).start();
	}
	
	/**
	 * Hook for subclasses; the base version only logs.
	 */
	protected void onCPUBenchmarkDone() {
		Logger.info("BaseTeltelinActivity:onCPUBenchmarkDone");
	}
	
	/**
	 * Opens the screen class that the active call itself names. NEW_TASK lets this also work when
	 * called from a dialog button. With no call manager or no active call it only logs.
	 */
	public void showActiveCallScreen() {
		CallManager cm = TeltelinApplication.getInstance().getCallLogManager();
		if (cm == null) {
			Logger.error("BaseTeltelinActivity:showActiveCallScreen CallManager is null");
		} else {
			ActiveCall activeCall = cm.getActiveCall();
			if (activeCall == null) {
				Logger.warn("BaseTeltelinActivity:showActiveCallScreen No active call. No screen will be displayed.");
			} else {			
				Intent intent = new Intent(this, activeCall.getCallScreenActivity());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Resources come from the application context rather than this activity. Positive and negative
	 * buttons dismiss before running their action, while the neutral button runs its action first.
	 * The dismiss listener fires after any button, so dialogInfo.onDismiss follows every click.
	 * The cancel listener is set only when the dialog is cancelable.
	 */
	protected Dialog buildCustomDialogOld(final CustomDialogInfo dialogInfo) {
		Logger.info("BaseTeltelinActivity:buildCustomDialogOld");
		final Resources resources = TeltelinApplication.getInstance().getAppContext().getResources();
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setMessage(dialogInfo.getMessage());
		boolean isCancelable = dialogInfo.isCancelable();

		alertDialog.setCancelable(isCancelable);
		if (isCancelable) {
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialogInfo.onCancel();
				}
			});
		}

		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogInfo.onDismiss();
			}
		});

		final DialogButtonInfo positiveButton = dialogInfo.getPositiveButton();
		if (positiveButton != null) {
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(positiveButton.getTextResource()), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					positiveButton.onClick();
				}});
		}

		final DialogButtonInfo negativeButton = dialogInfo.getNegativeButton();
		if (negativeButton != null) {
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(negativeButton.getTextResource()), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					negativeButton.onClick();
				}});
		}

		final DialogButtonInfo neutralButton = dialogInfo.getNeutralButton();
		if (neutralButton != null) {
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, resources.getString(neutralButton.getTextResource()), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					neutralButton.onClick();
					dialog.dismiss();
				}});

		}
		return alertDialog;
	}

	/**
	 * The concrete home screen class is looked up at run time through the db factory rather than
	 * fixed here.
	 */
	public static Class getHomeScreenActivity() {
		return TeltelinApplication.getInstance().getDbFactory().getActivityClass(ActivityKind.HOME_SCREEN_ACTIVITY);
	}

	/**
	 * Keys are prefixed with the given activity's full class name, so the same key used by two
	 * activity classes does not collide; "query" from com.tortanor.ui.X is stored as
	 * "com.tortanor.ui.Xquery".
	 */
	public void addToStateHolder(String key, Object value, Activity activity) {
		StateHolder.getInstance().put(activity.getClass().getName() + key, value);
	}

	public Object getFromStateHolder(String key, Activity activity) {
		return StateHolder.getInstance().get(activity.getClass().getName() + key);
	}

	/**
	 * Returns null both when nothing is stored and when the stored value is not a String.
	 */
	public String getStringFromStateHolder(String key, Activity activity) {
		String stringFromStateHolder = null;
		Object objectFromStateHolder = getFromStateHolder(key, activity);
		if (objectFromStateHolder != null &&  objectFromStateHolder instanceof String) {
			stringFromStateHolder = (String)objectFromStateHolder;
		}
		return stringFromStateHolder;
	}

	/**
	 * Records the confirmed exit, when analytics is available, then sets the flag that onDestroy
	 * and onCreate use to finish or block the exit before asking the subclass to close.
	 */
	final void exitApplicationProcessStarted() {
		final Analytics analytics = TeltelinApplication.getInstance().getAnalyticsTracker();
		if (analytics != null) {
			analytics.trackEvent(EventCategory.USER_ACTIONS, EventAction.CONFIRMED_EXIT, "", 0);
		}								
		shouldExitApplication = true;
		onExitClicked();
	}

	@Override
	public void onCommandReceived(AppCommand appCommand) {
		// Restart is handled the same way as exit here; deactivation uses the logout flag instead,
		// so onDestroy performs a logout rather than an exit.
		if ((appCommand == AppCommand.EXIT_APPLICATION) || (appCommand == AppCommand.RESTART_APPLICATION)) {
			exitApplicationProcessStarted();
		}
		else if (appCommand == AppCommand.DEACTIVATE_APPLICATION) {
			shouldLogout = true;
			onExitClicked();
		}
	}

	public boolean showNoNetwrokDialogIfNeeded() {
		return showNoNetwrokDialogIfNeeded("featureEnable_wifiOnly");
	}

	/**
	 * Does nothing once the session is created. Otherwise connected is true only when wifiOnly is
	 * true and the network check passes, using ConnectivityChecker if there is no connection
	 * manager. When not connected, the wifi-only dialog is tried first if that feature is on;
	 * failing that, the no-internet or wifi-without-internet dialog is shown. When connected but
	 * with no internet access, a wifi or mobile dialog is chosen by the wifi-only flag. The return
	 * value is true whenever a dialog path was taken.
	 */
	public boolean showNoNetwrokDialogIfNeeded(String featureFlag) {
		boolean hasNoConnection = false;
		AppState appState = TeltelinApplication.getInstance().getAppState();
		if (appState != AppState.SESSION_CREATED) {
			boolean wifiOnly = ConnectionManager.isWifiOnly(featureFlag);
			boolean connected;
			if (TeltelinApplication.getInstance().getConnectionManager() == null) {
				connected = wifiOnly && ConnectivityChecker.isNetworkAvailable(this);
			} else {
				// The connectivity indicator is refreshed before the connection state is read, so
				// the indicator matches the dialog shown.
				if (FeatureFlags.isEnabled("featureShow_connectivityIndicator")) {
					TeltelinApplication.getInstance().getConnectionManager().getConnectivityIndicator().refresh();
				}
				connected = wifiOnly && TeltelinApplication.getInstance().getConnectionManager().isConnected();
			}
			if (!connected) {
				// This checks the fixed "featureEnable_wifiOnly" flag, not the featureFlag
				// argument passed in.
				if (FeatureFlags.isEnabled("featureEnable_wifiOnly")) {
					if (!showWiFiOnlyDialogIfNeeded()) {
						if ((wifiOnly) && (TeltelinApplication.getInstance().getConnectionManager() != null)
								&& (!TeltelinApplication.getInstance().getConnectionManager().hasInternetAccess())) {
							showDialog(DLG_WIFI_BUT_NO_INTERNET);
						} else {
							showDialog(DLG_NO_INTERNET_CONNECTION);
						}
					}
				} else {
					showDialog(DLG_NO_INTERNET_CONNECTION);
				}
				hasNoConnection = true;
			}
			else if (TeltelinApplication.getInstance().getConnectionManager() != null) {
				if ((wifiOnly) && (!TeltelinApplication.getInstance().getConnectionManager().hasInternetAccess())) {
					if (FeatureFlags.isEnabled("featureEnable_wifiOnly")) {
						showDialog(DLG_WIFI_BUT_NO_INTERNET);
					} else {
						showDialog(DLG_3G_BUT_NO_INTERNET);
					}
					hasNoConnection = true;
				}

			}
		}
		return hasNoConnection;
	}

	/**
	 * Shows a dialog only when the device is off wifi. The version with a settings button needs
	 * both the v2 select flag and the 3G switch flag; otherwise the version without a switch is
	 * used. It returns whether a dialog was shown.
	 */
	public boolean showWiFiOnlyDialogIfNeeded() {
		boolean networkDialogShown = false;
		if (!ConnectionManager.isOnWifi()) {
			if (FeatureFlags.isEnabled("featureShow_wifiOnlySelect_v2") && FeatureFlags.isEnabled("featureEnable_3g_switch_in_settings")) {
				showDialog(DLG_NO_INTERNET_WIFI_ONLY);
			}
			else {
				showDialog(DLG_NO_INTERNET_WIFI_ONLY_NO_SWITCH);
			}

			networkDialogShown = true;
		}

		return networkDialogShown;
	}

	/**
	 * Sends a null label and value 0; exitApplicationProcessStarted sends an empty label instead.
	 */
	public final void reportEvent(EventCategory eventCategory, EventAction eventAction) {
		final Analytics analytics = TeltelinApplication.getInstance().getAnalyticsTracker();
		if (analytics != null) {
			analytics.trackEvent(eventCategory, eventAction, null, 0);
		}

	}
	
	/**
	 * overridePendingTransition must follow startActivity or finish directly, so callers invoke
	 * this right after one of them. Only the flag value "fade" selects the system fade; any other
	 * value, including none, uses the app's own enter and exit animations.
	 */
	protected void setTransision(){
		String type = FeatureFlags.getString("activity_transition_type");
		if("fade".equals(type))
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		else
			overridePendingTransition(AnimationResIds.activity_enter, AnimationResIds.activity_exit);
	}
}
