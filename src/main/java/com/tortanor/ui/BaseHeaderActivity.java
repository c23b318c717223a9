/*
 * Base class for the app's screens that keeps a shared count of resumed activities and reports it
 * to the resource manager as the foreground state. While resumed, each activity registers itself
 * as the application's state listener and reacts to state changes by showing a wrong-password
 * dialog, handling the connection manager's termination flag, reconnecting on a background thread,
 * or offering a database reset. It also owns one progress dialog with an optional
 * cancel-confirmation dialog, shows fragment-based custom dialogs, pairs Flurry sessions with
 * onStart and onStop, and registers the HockeyApp crash manager on each resume. onResume and
 * onPause must stay paired, because the counter and the listener registration are balanced across
 * them.
 */
package com.tortanor.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.teltelin.AppState;
import com.teltelin.AppStateListener;
import com.teltelin.CallManager;
import com.teltelin.CustomDialogInfo;
import com.teltelin.DialogButtonInfo;
import com.teltelin.TeltelinApplication;
import com.teltelin.ResourceManager;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.account.session.SessionHelper;
import com.teltelin.analytics.Analytics;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.call.DestinationError;
import com.teltelin.call.HangupReason;
import com.teltelin.logging.Logger;
import com.teltelin.config.FeatureFlags;
import com.teltelin.ui.widget.AlertDialogCallback;
import com.teltelin.ui.widget.BaseAlertDialogFragment;

import net.hockeyapp.android.CrashManager;

public abstract class BaseHeaderActivity extends ActionBarActivity implements AppStateListener {
	/**
	 * Static flags shared by every subclass; once either is true, any activity that resumes
	 * finishes at once instead of installing its listener. showWrongPasswordDlg sets both.
	 */
	public static boolean shouldExitApplication = false;
	public static boolean shouldLogout = false;

	/**
	 * Passed to setResult by onExitClicked so the launching activity can tell that an exit was
	 * requested.
	 */
	protected static final int EXIT_APPLICATION_RESULT_CODE = 999;
	/**
	 * Number of activities between onResume and onPause, shared across all subclasses. When A
	 * opens B, A.onPause runs first (1 to 0, reported as background), then B.onResume (0 to 1,
	 * foreground again).
	 */
	protected static int activitiesInstances = 0; 
	protected RelativeLayout mConnectivityPanel;
	protected boolean mConnectivityPanelIsShown = false;
	protected TextView mConncetivityIndicatorText;
	protected View mConnectivityIndicatorProgressBar;
	/**
	 * True only between onResume and onPause; the double-login handling checks it so the dialog is
	 * shown only on a visible activity.
	 */
	protected boolean mIsResumed = false;
	protected boolean isShowingDoubleLoginDialog = false;
	/**
	 * At most one confirmation dialog and one progress dialog are held; clearProgressDialog
	 * dismisses and nulls both.
	 */
	AlertDialog mCancelDialog;
	ProgressDialog mProgressDialog;

	@Override
	protected void onPause() {
		// Dialogs are dismissed before the activity leaves the foreground, so no dialog window
		// stays attached to a paused activity.
		clearProgressDialog();
		super.onPause();
		mIsResumed = false;
		activitiesInstances--;
		Logger.debug(getClass().getName() + ":onPause Activities = " + activitiesInstances);
		ResourceManager resourceMgr = TeltelinApplication.getInstance().getResourceManager();
		if (resourceMgr != null) {
			// The ternary yields the same value as activitiesInstances > 0.
			resourceMgr.setForeground(
					activitiesInstances > 0 ? true : false,
							isConnectgOnMoveToForeground());
		}
		// Unregistering here means a paused activity receives no state callbacks; onResume
		// registers it again.
		uninstallConnectivityListener();
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		// compareTo follows enum declaration order, so the action bar is used only for states
		// declared after STARTED, and only while the feature flag is on. The layout's own header
		// panel is then hidden so that only one header appears.
		if ( (TeltelinApplication.getInstance().getAppState().compareTo(AppState.STARTED) > 0) && FeatureFlags.isEnabled("use_action_bar") ) {
			Logger.info("TeltelinTitleActivity:setContentView show");
			setActionBar();
			
			View actionBarPanel = findViewById(ViewIds.ACTION_BAR_PANEL);
			if ( null != actionBarPanel)
				actionBarPanel.setVisibility(View.GONE);
			
		} else {
			Logger.info("TeltelinTitleActivity:setContentView hide");
			if ( null != this.getSupportActionBar()) {
				this.getSupportActionBar().hide();
			}
		}
		// Runs after either branch, so subclasses' initViews always sees the inflated layout.
		initViews();
	}

	protected void setActionBar() {

	}

	protected void initViews() {
	
	}

	/**
	 * Subclasses return true to pass a connect-on-foreground request to the resource manager along
	 * with the foreground state.
	 */
	protected boolean isConnectgOnMoveToForeground() {
		return false;
	};

	@Override
	protected void onResume() {
		super.onResume();
		mIsResumed = true;
		// Incremented before updateForegroud so the count reported already includes this activity.
		activitiesInstances++;
		Analytics analyticsTracker = TeltelinApplication.getInstance().getAnalyticsTracker();
		if (null != analyticsTracker)
			analyticsTracker.trackScreen(this.getLocalClassName(), EventCategory.PAGE_VIEWS);
		Logger.debug(getClass().getName() + ":onResume Activities = " + activitiesInstances);
		TeltelinApplication.getInstance().setUiActivity(this);
		updateForegroud();
		// When an exit or logout is pending, the activity finishes without listening for state
		// changes, so each activity in the back stack closes in turn as it resumes.
		if (shouldExitApplication || shouldLogout) {
			finish();
		}
		else {
			installConnectivityListener();
			printRunningActivities();
			// Replays the current application state, so a change that happened while this activity
			// was paused is still handled.
			onApplicationStateChanged(TeltelinApplication.getInstance().getAppState());
		}

		checkForCrashes();
	}

	protected void updateForegroud() {
		ResourceManager resourceManager = TeltelinApplication.getInstance().getResourceManager(); 
		if (null != resourceManager)
			resourceManager.setForeground(activitiesInstances > 0, isConnectgOnMoveToForeground());
	}

	private boolean isUseFlurry() {
		boolean isOn = false;
		try {
			// A NullPointerException from the flag lookup is treated as the flag being off.
			isOn = FeatureFlags.isEnabled("featureEnable_flurry");
		} catch (NullPointerException e) {
			Logger.info("BaseHeaderActivity:isUseFlurry NullPointerException");			
		}
		return isOn;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if ( isUseFlurry() ) {
			FlurryAgent.onStartSession(BaseHeaderActivity.this, FeatureFlags.getString("flurry_api_key"));
		}
	}

	@Override
	protected void onStop() {
		clearProgressDialog();
		super.onStop();
		if ( isUseFlurry() ) {
			FlurryAgent.onEndSession(BaseHeaderActivity.this);
		}
	}

	@Override
	protected void onDestroy() {
		clearProgressDialog();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void installConnectivityListener() {
		TeltelinApplication.getInstance().addStateListener(this);
	}

	protected void uninstallConnectivityListener() {
		TeltelinApplication.getInstance().removeStateListener(this);
	}

	protected void runCancellableDialog(final String title, final String message, final String cancelText, final DialogInterface.OnClickListener listener) {
		// Reorders the arguments to match the four-argument runProgressDialog.
		runProgressDialog(title, message, listener,  cancelText);
	}

	protected void runProgressDialog(final String title, final String message) {
		// No listener is given, so cancelling just dismisses the dialog without asking for
		// confirmation.
		runProgressDialog(title, message, null, "");
	}

	protected void runProgressDialog(final String title, final String message, final DialogInterface.OnClickListener listener, final String cancelText) {
		// Any earlier dialog is cleared first; the rest is posted with runOnUiThread so that
		// callers on other threads can use this method.
		clearProgressDialog();

		runOnUiThread(new Runnable() {

			public final void run() {
				// With a listener, cancelling the progress dialog opens a confirmation showing
				// cancelText. "Yes" runs the caller's listener, and "No" closes the confirmation
				// and shows the kept progress dialog again.
				if (listener != null) {
					DialogInterface.OnCancelListener cancelClickListener = new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							if (mCancelDialog != null) {
								mCancelDialog.dismiss();
								mCancelDialog = null;
							}
							mCancelDialog = new AlertDialog.Builder(BaseHeaderActivity.this).create();	
							mCancelDialog.setMessage(cancelText);
							mCancelDialog.setButton("Yes", listener);
							mCancelDialog.setButton2("No", new AlertDialog.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int whichButton) {
									mCancelDialog.dismiss();
									if (null != mProgressDialog) {
										mProgressDialog.show();
									}

								}
							});
							mCancelDialog.show();

						}
					};
					Logger.debug("!!! cancelClickListener is not null");
					mProgressDialog = ProgressDialog.show(BaseHeaderActivity.this, title, message, true, true, cancelClickListener);


				} else {
					mProgressDialog = ProgressDialog.show(BaseHeaderActivity.this, title, message, true, true);
					mProgressDialog.setOwnerActivity(BaseHeaderActivity.this);
					Logger.debug("!!!cancelClickListener is null");
				}
				mProgressDialog.setOwnerActivity(BaseHeaderActivity.this);

				// Swallow the search key while the progress dialog is shown
				mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {

						// Only the search key is consumed; other keys, such as back, still reach
						// the dialog and can cancel it.
						return keyCode == KeyEvent.KEYCODE_SEARCH;
					} 
				});
			}
		});	
	}


	/**
	 * A second call finds both fields null and does nothing, so onPause, onStop and onDestroy can
	 * each call it.
	 */
	public void clearProgressDialog(){
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (null != mCancelDialog) {
			mCancelDialog.dismiss();
			mCancelDialog = null;
		}
	}


	/**
	 * Returns false when the activity is finishing or the fragment manager throws
	 * IllegalStateException, for example after the activity's state was saved; callers can use the
	 * result to decide whether to retry.
	 */
	public boolean showCustomDialog(final CustomDialogInfo dialogInfo) {

		Logger.debug("BaseTeltelinActivity:showCustomDialog [null]: " + dialogInfo.getMessage());

		final String tag = "dialog";
		BaseAlertDialogFragment newFragment = buildCustomDialog(dialogInfo);
		
		boolean shownSuccessfully = false;
		if ( !isFinishing() ) {
			try {
				newFragment.show(getSupportFragmentManager(), tag);
				shownSuccessfully = true;
			} catch (IllegalStateException e) {
				Logger.info("BaseTeltelinActivity:showCustomDialog failed to show dialog probebly because the application is in the bg" );
			}
		}
		
		return shownSuccessfully;
	}

	protected BaseAlertDialogFragment buildCustomDialog(final CustomDialogInfo dialogInfo) {

		Logger.debug("BaseTeltelinActivity:buildCustomDialog");
		
		// The title starts empty and is replaced from dialogInfo below. A button that dialogInfo
		// leaves null makes its click do nothing.
		final BaseAlertDialogFragment builder = BaseAlertDialogFragment.newInstance("");
		AlertDialogCallback callback = new AlertDialogCallback() {
			public void onPositiveClick() {
				DialogButtonInfo positiveButton = dialogInfo.getPositiveButton();
				if (null != positiveButton)
					positiveButton.onClick();
			}

			public void onNeutralClick() {
				DialogButtonInfo neutralButton = dialogInfo.getNeutralButton();
				if (null != neutralButton)
					neutralButton.onClick();
			}

			public void onNegativeClick() {
				DialogButtonInfo negativeButton = dialogInfo.getNegativeButton();
				if (null != negativeButton)
					negativeButton.onClick();
			}
		};

		builder.setTitle(dialogInfo.getTitle());
		builder.setMessage(dialogInfo.getMessage());
		builder.setCancelable(dialogInfo.isCancelable());
		// The callback is passed through the static setCallback instead of being set on this
		// builder instance.
		BaseAlertDialogFragment.setCallback(callback);
		return builder;
	}

	protected AppState applicationStateForConnection() {
		return AppState.SESSION_CREATED;
	}


	/**
	 * Reads the connection manager's termination flag and resets it to 0, so each flag is handled
	 * once. Returns whether the caller may reconnect; a NullPointerException while reading the
	 * flag also yields true.
	 */
	protected boolean onConnectivityChange() {
		boolean performReconnect = true;
		int terminationFlag = 0;
		try {
			if (TeltelinApplication.getInstance().getConnectionManager() != null) {
				terminationFlag = TeltelinApplication.getInstance().getConnectionManager().getTerminationFlag();
				TeltelinApplication.getInstance().getConnectionManager().setTerminationFlag(0);
			}
		} catch (NullPointerException e) {
			Logger.warn("BaseHeaderActivity.onConnectivityChange tried to handle connedctibvity change while connection manager already null" );
			return true;
		}
		Logger.debug("BaseHeaderActivity.onConnectivityChange terminationFlag=" + terminationFlag);
		final int terminationFlagCopy = terminationFlag;
		switch (terminationFlag) {
		// If this activity is not both resumed and in the foreground, the flag is written back, so
		// a later activity's onResume replay sees it again. Reconnect is refused either way.
		case 2:

			runOnUiThread(new Runnable() {
				public void run() {
					if (TeltelinApplication.getInstance().getResourceManager().isInForeground() && mIsResumed) {
						showDoubleLoginDlg();
					}
					else {
						Logger.debug("BaseHeaderActivity.onConnectivityChange not showing dialog in bg for terminationFlag=" + terminationFlagCopy);
						TeltelinApplication.getInstance().getConnectionManager().setTerminationFlag(terminationFlagCopy);
					}
				}});
			performReconnect = false;
			break;
		case 3:
			// Logs out but leaves performReconnect true; the caller still reconnects only if the
			// state is DISCONNECTED.
			SessionHelper.getInstance().prepare();
			SessionHelper.getInstance().logOut(this);
			break;

		case 5:
			showGracefullTerminationDialog(getSupportFragmentManager(), Strings.TERMINATION_MESSAGE_BY_SERVER);
			performReconnect = false;
			break;
		case 6:
			showGracefullTerminationDialog(getSupportFragmentManager(), Strings.TERMINATION_MESSAGE_BY_CLIENT);
			performReconnect = false;
			break;
		// Covers 0, the value after a reset, and any other flag, allowing a reconnect.
		default:
			performReconnect = true;
			break;
		}
		return performReconnect;
	}


	/**
	 * The dialog cannot be cancelled. Its button finishes the activity, moves the task to the back
	 * and forces the DISCONNECTED_FORCE state, and an analytics event is recorded when the dialog
	 * is shown.
	 */
	protected void showDoubleLoginDlg() {
		isShowingDoubleLoginDialog  = true;
		String title = this.getString(Strings.DOUBLE_LOGIN_TITLE); 
		String message = this.getString(Strings.DOUBLE_LOGIN_MESSAGE);
		String okButton = this.getString(Strings.OK_BUTTON);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(title);
		Analytics analyticsTracker = TeltelinApplication.getInstance().getAnalyticsTracker();
		if (null != analyticsTracker)
			analyticsTracker.trackEvent(EventCategory.USER_ACTIONS, EventAction.CONFIRMED_DEACTIVATE, "", 0);
		dialogBuilder.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				BaseHeaderActivity.this.finish();
				BaseHeaderActivity.this.moveTaskToBack(true);
				TeltelinApplication.getInstance().setStateDirect(AppState.DISCONNECTED_FORCE);
				isShowingDoubleLoginDialog = false;
			}
		});
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}

	
	private void showDisconnectDlg() {

		String title = this.getString(Strings.DISCONNECT_TITLE); 
		String message = this.getString(Strings.DISCONNECT_MESSAGE);
		String okButton = this.getString(Strings.OK_BUTTON);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				TeltelinApplication.getInstance().disconnectApplication(false);	
			}
		});
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}



	public void onExitClicked() {
		// The result is set before finish so that it reaches the caller. finish does not stop this
		// method, so any active call is still hung up with the application-exit reason.
		setResult(EXIT_APPLICATION_RESULT_CODE);
		finish();
		CallManager callLogMgr = TeltelinApplication.getInstance().getCallLogManager();
		if ((null != callLogMgr) && (callLogMgr.isInCall()) ) {
			callLogMgr.hangup(HangupReason.ApplicationExit, DestinationError.stApplicationExit);
		}
	}


	protected void showWrongPasswordDlg() {

		String title = this.getString(Strings.WRONG_PASSWORD_TITLE); 
		String message = this.getString(Strings.WRONG_PASSWORD_MESSAGE);
		String okButton = this.getString(Strings.OK_BUTTON);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Setting both static flags makes every other activity finish when it next
				// resumes.
				shouldExitApplication = true;
				shouldLogout = true;
				onExitClicked();
			}
		});
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}


	/**
	 * The positive action resets the database and then finishes this activity.
	 */
	protected void showFailedToOpenDB() {
		final BaseAlertDialogFragment builder = BaseAlertDialogFragment.newInstance(this.getString(Strings.FAILED_OPEN_DB_MESSAGE));
		final AlertDialogCallback callback = new AlertDialogCallback() {
			public void onPositiveClick() {
				TeltelinApplication.getInstance().resetDatabase();
				finish();
			}

			public void onNeutralClick() {
			}

			public void onNegativeClick() {
			}
		};
		builder.setShowButton(false);
		BaseAlertDialogFragment.setCallback(callback);
		builder.show(getSupportFragmentManager(), "45435");
	}

	private void showGracefullTerminationDialog(FragmentManager fm, int messageResId) {
		final BaseAlertDialogFragment builder = BaseAlertDialogFragment.newInstance(Strings.TERMINATION_TITLE);
		final AlertDialogCallback callback = new AlertDialogCallback() {
			public void onPositiveClick() {
				moveTaskToBack(true);
			}

			public void onNeutralClick() {
			}

			public void onNegativeClick() {
			}
		};
		builder.setShowButton(false);
		BaseAlertDialogFragment.setCallback(callback);
		builder.setMessageResId(messageResId);
		// If the fragment cannot be shown, the task is moved to the back anyway, the same result
		// the positive button gives.
		try {
			builder.show(fm, "dialog");
		} catch (IllegalStateException e) {
		  Logger.info("BaseTeltelinActivity:showGracefullTerminationDialog failed to show dialog " + e );
		  moveTaskToBack(true);
		}
	}

	/**
	 * Subclasses return false to skip termination-flag handling, reconnects and the
	 * database-failure dialog; the wrong-credentials check still runs.
	 */
	protected boolean ifReconectOnConnectivityChange() {
		return true;
	}

	@Override
	public void onApplicationStateChanged(final AppState appState) {
		Logger.verbose(this.getClass().getName() + " Application state : " + appState.toString());
		// Branches on the application's current state, not on the appState argument, which is only
		// logged.
		if (TeltelinApplication.getInstance().getAppState() == AppState.LOGIN_FAILED_WRONG_CREDENTIALS) {
			runOnUiThread(new Runnable() {
				public void run() {
					showWrongPasswordDlg();
				}});
		}
		else if (ifReconectOnConnectivityChange() == false) {
			Logger.info("BaseHeaderActivity:onApplicationStateChanged not reconnecting in this activity because of connectivity change");
		}
		else {
			runOnUiThread(new Runnable() {
				public void run() {
					// onConnectivityChange always runs first and consumes the termination flag,
					// even when the state is not DISCONNECTED. The reconnect runs on a new thread
					// so that it does not block the UI thread.
					if (onConnectivityChange() && TeltelinApplication.getInstance().getAppState() == AppState.DISCONNECTED) {

						new Thread(new Runnable(){
							@Override
							public void run() {
								TeltelinApplication.getInstance().reconnect(TeltelinApplication.getInstance().getUsername(),
										TeltelinApplication.getInstance().getPassword());
							}}).start();
					}
					else if (TeltelinApplication.getInstance().getAppState() == AppState.EXITING_NO_DB) {
						showFailedToOpenDB();
					}
				}
			});


			if (TeltelinApplication.getInstance().getAppState() == AppState.DISCONNECTED_FORCE) {

			}
		}
	}

	protected void printRunningActivities() {
		
	}

	private void checkForCrashes() {
		// A missing preference yields null, which TextUtils.isEmpty treats like an empty string,
		// so no crash manager is registered.
		String hockeyAppId = TeltelinApplication.getInstance().getPreferences().getString("hockeyapp_app_id", null);
		
		if (!TextUtils.isEmpty(hockeyAppId)) {
			Logger.info("BaseHeaderActivity:checkForCrashes:  registered to HockyApp Crash Manager");
			CrashManager.register(this, hockeyAppId);
		}
	}
}
