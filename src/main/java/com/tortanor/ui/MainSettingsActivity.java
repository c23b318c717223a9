/*
 * Builds and runs one settings sub-screen, picked by the "more_settings_section" intent extra. The
 * init*Section methods fill a list of SettingsItem rows keyed by the integer ids declared below.
 * displayItem and displayExpandable render those rows. handleOnItemSelected and onCheckBoxClicked
 * turn taps into activity launches, dialogs or preference writes. The activity listens to the
 * shared preferences, so any change to the wifi-only, strategy or diagnostics keys rebuilds the
 * list through refreshSettingsScreen. Log sending compresses the log on a LogCompressor thread,
 * which reports progress through mProgressHandler to a progress dialog; stopLogSending, run from
 * onPause and from cancel, ends that work.
 */
package com.tortanor.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltelin.AnimationResIds;
import com.teltelin.AppState;
import com.teltelin.ArrayIds;
import com.teltelin.BuddyEvents;
import com.teltelin.BuddyListApi;
import com.teltelin.Constants;
import com.teltelin.Contact2;
import com.teltelin.ContactFactory;
import com.teltelin.DeviceDetector;
import com.teltelin.DrawableRes;
import com.teltelin.Drawables;
import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.LocationTracker;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.ViewIds;
import com.teltelin.WifiOnlyStrategy;
import com.teltelin.account.CreditInfo;
import com.teltelin.account.AccountManager2;
import com.teltelin.account.UserInfoListener;
import com.teltelin.analytics.Analytics;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.chat.MessageAttachment;
import com.teltelin.command.AppCommand;
import com.teltelin.command.CommandDispatcher;
import com.teltelin.comm.ConnectivityChecker;
import com.teltelin.comm.MiniServerConnectionMonitor;
import com.teltelin.comm.Request;
import com.teltelin.config.ConfigurationType;
import com.teltelin.config.FeatureFlags;
import com.teltelin.framework.ConfigurationStore;
import com.teltelin.logging.Logger;
import com.teltelin.timer.ElapsedTimerWatcher;
import com.teltelin.ui.SettingsItem;
import com.teltelin.ui.SettingsItemType;
import com.teltelin.ui.topbar.TopBarSection;
import com.teltelin.ui.widget.AlertDialogCallback;
import com.teltelin.ui.widget.BaseAlertDialogFragment;
import com.teltelin.ui.widget.ProgressOverlay;
import com.teltelin.account.LocalUser;
import com.teltelin.utils.IntentUtils;
import com.teltelin.util.Serializer;
import com.tortanor.AdminSettingsActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Registers itself as a preference listener in initSettingsList and unregisters in onDestroy, so
 * those two calls must stay paired. It also receives account updates through onUserInfoUpdate.
 */
public class MainSettingsActivity extends BaseSettingsActivity implements SharedPreferences.OnSharedPreferenceChangeListener, UserInfoListener {

	/**
	 * Every id below serves both as a row id stored in a SettingsItem and as a case label in the
	 * switches, so the values must stay distinct. MORE_SETTINGS_LANGUAGE doubles as the request
	 * code for the language screen. MORE_SETTINGS and MORE_SETTINGS_DIAGNOSTICS double as
	 * selectors for refreshSettingsScreen.
	 */
	public static final int MORE_MY_ACCOUNT = 101;
	private static final int MORE_MY_ACCOUNT_BALANCE = 102;
	private static final int MORE_MY_ACCOUNT_ONE_MONTH_SUB = 103;
	private static final int MORE_MY_ACCOUNT_SUB_MORE_INFO = 104;
	private static final int MORE_MY_ACCOUNT_MY_ACCOUNT = 105;
	private static final int MORE_MY_ACCOUNT_TELTELIN_IN = 106;
	private static final int MORE_MY_ACCOUNT_TELTELIN_IN_ITEM = 107;

	private static final int MORE_SETTINGS = 108;
	private static final int MORE_SETTINGS_SIP = 109;
	private static final int MORE_SETTINGS_MERGE_ACCOUNTS = 110;
	private static final int MORE_SETTINGS_SHOW_TXT_PREV = 111;
	private static final int MORE_SETTINGS_SHOW_OLD_BUDDIES = 112;
	private static final int MORE_SETTINGS_HIDE_ONLINE_STATUS = 113;
	private static final int MORE_SETTINGS_HIDE_DUP_CONTACTS = 114;
	private static final int MORE_SETTINGS_WIFI_ONLY_SELECT = 115;
	private static final int MORE_SETTINGS_DEACTIVATE = 116;
	private static final int MORE_SETTINGS_LOCATION_DEBUG = 117;
	private static final int MORE_SETTINGS_LANGUAGE = 118;
	/**
	 * The values here are not in numeric order; only their uniqueness matters to the switch
	 * statements.
	 */
	private static final int MORE_SETTINGS_HIDDEN_CONTACTS_SELECT = 141;
    private static final int MORE_SETTINGS_LAST_SEEN_SELECT = 142;
	private static final int MORE_SETTINGS_MESSAGE = 144;
	private static final int MORE_SETTINGS_SYNC_AB = 134;
	private static final int MORE_SETTINGS_START_TAPJOY_ADD = 135;
	private static final int MORE_SETTINGS_GET_TAPJOY_POINTS = 136;
	private static final int MORE_SETTINGS_DIAGNOSTICS = 137;
	private static final int MORE_SETTINGS_TEST_CALL = 138;
	private static final int MORE_SETTINGS_TEST_MESSAGE = 139;
	private static final int MORE_SETTINGS_NETWORK_DIAGNOSTICS = 140;
	private static final int MORE_SETTINGS_USE_INTERNAL_CONFIGURATION = 146;
	private static final int MORE_SETTINGS_CONFIGURATION = 145;
	private static final int MORE_SETTINGS_CUSTOM_ACCOUNT = 143;

	private static final int MORE_INFO = 119;
	private static final int MORE_INFO_ABOUT = 120;
	private static final int MORE_INFO_HELP = 121;
	private static final int MORE_INFO_PRIVACY = 122;
	private static final int MORE_INFO_SUPPORT = 123;
	private static final int MORE_INFO_SUPPORT_BY_EMAIL = 124;
	private static final int MORE_INFO_SUPPORT_BY_CALL = 125;

	private static final int MORE_CREDITS_AND_PLANS = 126;
    public static final int MORE_BUY_CREDUT = 147;

	private static final int MORE_ADDONS = 127;
	private static final int MORE_INFO_EXIT = 128;
	private static final int MORE_INFO_ADDITIONAL_DETAILS = 129;
	private static final int MORE_ADDONS_SEND_LOG = 130;
	private static final int MORE_ADDONS_ADMIN_SETTINGS = 131;
	private static final int MORE_ADDONS_GET_CONFIGURATION = 132;
	private static final int REPLAY_TUTORIAL = 133;
	public static final String KEY_AUTOSTART = "autostart";

	/**
	 * Request code for the system location-source settings screen, checked in onActivityResult to
	 * refresh the location once the user returns.
	 */
	private static final int ACTION_LOCATION_SOURCE_SETTINGS_REQUEST_CODE = 1204;

	/**
	 * These fallbacks apply when a preference key has never been written. The same constant is
	 * read both when a row is built and when it is toggled, so the checkbox and the stored value
	 * agree on first use.
	 */
	private static boolean DEFAULT_SHOW_TEXT_PREV = true; // Text preview
															// default value
	private static boolean DEFAULT_SHOW_OLD_BUDDIES = true; // Show old buddies
															// default value
	private static boolean DEFAULT_HIDE_ONLINE_STAT = false;
	private static boolean DEFAULT_HIDE_DUP_CONTACTS = false;
    private static boolean DEFAULT_SHOW_LAST_SEEN = true;

	/**
	 * 1024 * 1024 * 15 = 15,728,640 bytes.
	 */
	private static final long LOG_SIZE_LIMIT_BYTES = 1024 * 1024 * 15;
	/**
	 * Set by initDiagnosticsSection and cleared by initSettingsList and onBackPressed. While it is
	 * true, back returns to the main settings list instead of closing the activity.
	 */
	private boolean mIsInDiagnostics;
	private LogCompressor mCompressLogThread;
	/**
	 * A Handler built without a Looper argument binds to the thread that creates the activity,
	 * which is the main thread, so progress posted from the compressor thread updates the dialog
	 * safely. msg.arg1 is the progress value, in the same units as the setMax value (the log
	 * file's byte length).
	 */
	private final Handler mProgressHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			// stopLogSending nulls the dialog while messages may still be queued, so late updates
			// are dropped here.
			if (mProgressDialog != null) {
				int total = msg.arg1;

				mProgressDialog.setProgress(total);
			}
		}
	};

	public MainSettingsActivity() {
		super();
	}

	@Override
	public void onSupportContentChanged() {
		super.onSupportContentChanged();
	}

	@Override
	protected void onDestroy() {
		// Cancels the elapsed timers started by handleSyncAB so none keep running after the
		// activity is gone.
		super.onDestroy();
		TeltelinApplication.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(this);
		mElapsedTimerWatcher.cancelAll();
	}

	@Override
	protected void initSettingsList(ArrayList<SettingsItem> arrlst) {

		// Called by the base class to fill the first list. The section extra picks one of four
		// builders.
		Intent intent = getIntent();

		// This runs on every initial list build. SharedPreferences does not hold the listener
		// strongly, so the activity itself keeps the registration meaningful until onDestroy
		// removes it.
		TeltelinApplication.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(this);

		mIsInDiagnostics = false;
		// The extra must be present: getStringExtra returns null when it is missing, and the
		// equals call would then throw. An unrecognised value leaves the list empty.
		if (intent.getStringExtra("more_settings_section").equals("more_my_account_item")) {
			initMyAccountSection(arrlst);
		} else if (intent.getStringExtra("more_settings_section").equals("more_settings_item")) {
			initSettingsSection(arrlst);
		} else if (intent.getStringExtra("more_settings_section").equals("more_info_item")) {
			initInfoSection(arrlst);
		} else if (intent.getStringExtra("more_settings_section").equals("more_credits_and_plans")) {
			initCreditsAndPLansSection(arrlst);
		}
	}

	@Override
	public void onBackPressed() {
		// Diagnostics is shown in place inside this activity, so back rebuilds the main settings
		// section rather than finishing.
		if (mIsInDiagnostics) {
			mAlSettings = new ArrayList<SettingsItem>();
			refreshSettingsScreen(MORE_SETTINGS);
			mIsInDiagnostics = false;
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Always starts from a fresh list, so rebuilding a section never appends to old rows. An id
	 * without a case (including MORE_CREDITS_AND_PLANS) yields an empty list. The adapter and list
	 * view are then recreated from mAlSettings and the menu is closed.
	 */
	public void refreshSettingsScreen(int menuItem) {
		mAlSettings = new ArrayList<SettingsItem>();

		switch (menuItem) {
		case MORE_MY_ACCOUNT:
			initMyAccountSection(mAlSettings);
			break;
		case MORE_SETTINGS:
			initSettingsSection(mAlSettings);
			break;
		case MORE_INFO:
			initInfoSection(mAlSettings);
			break;
		case MORE_SETTINGS_DIAGNOSTICS:
			initDiagnosticsSection(mAlSettings);
			break;
		default:
			break;
		}

		setupSettingsListAdapter();
		initListView();
		settingsListAdapter.notifyDataSetChanged();
		closeMenu();
	}

    @Override
    protected View displayExpandable(LayoutInflater inflater, SettingsItem item) {
        View v = inflater.inflate(LayoutIds.settings_list_item, null);

        TextView title = (TextView) v.findViewById(ViewIds.settings_item_title);
        title.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.typeface_item));
        TextView subTitle = (TextView) v.findViewById(ViewIds.settings_item_subtitle);
        subTitle.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.typeface_item));

        ImageView indicator = (ImageView) v.findViewById(ViewIds.settings_item_arrow);
        indicator.setVisibility(View.VISIBLE);

        title.setText(item.getTitle());

        String tempSubTitle = item.getSubTitle();

        // getSubTitle must not return null. An empty subtitle leaves the subtitle view at the
        // layout's default visibility.
        if (tempSubTitle.length() != 0) {
            subTitle.setText(tempSubTitle);
            subTitle.setVisibility(View.VISIBLE);
        }

        TextView valueTxt = (TextView) v.findViewById(ViewIds.settings_item_value);
        valueTxt.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.typeface_value));

        String val = "";

        switch (item.getId()) {
        case MORE_MY_ACCOUNT_MY_ACCOUNT:
            val = getString(Strings.my_account_value);
            break;
        default:
            break;
        }

        // The value view is only made visible when a non-empty value was chosen above.
        if (val.length() > 0) {
            valueTxt.setText(val);
            valueTxt.setVisibility(View.VISIBLE);
        }

        FrameLayout mask = (FrameLayout) v.findViewById(ViewIds.settings_item_mask);
        RelativeLayout body = (RelativeLayout) v.findViewById(ViewIds.settings_item_body);

        // For a disabled item, the body gets a listener that only logs, so the tap is consumed and
        // never reaches the list's item handling.
        if (!item.isEnabled()) {
            body.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Logger.debug("MainSettingsActivity.displayExpandable(...).new OnClickListener() {...}:onClick item diabled ignoring click");
                }
            });
        }

        // The mask overlay reflects the item's enabled state for every expandable row, whether
        // enabled or not.
        setEnabledState(item, mask);

        return v;
    }

    @Override
    protected View displayItem(LayoutInflater inflater, SettingsItem item) {
        View v = inflater.inflate(LayoutIds.settings_list_item, null);

        TextView tvTitle = (TextView) v.findViewById(ViewIds.settings_item_title);
        tvTitle.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.typeface_item));

        {
            tvTitle.setText(item.getTitle());
        }

        TextView subTitle = (TextView) v.findViewById(ViewIds.settings_item_subtitle);
        String tempSubTitle = item.getSubTitle();

        if (tempSubTitle.length() != 0) {
            subTitle.setText(tempSubTitle);
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.typeface_item));
        }

        TextView valueTxt = (TextView) v.findViewById(ViewIds.settings_item_value);
        valueTxt.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.typeface_value));

        String val = "";

        switch (item.getId()) {
        case MORE_MY_ACCOUNT_BALANCE:
        {
            // Builds "symbol space amount" with two decimals. For example, a balance of 3.5 with
            // symbol '$' shows "$ 3.50". String.format uses the default locale, so the decimal
            // separator can be a comma. Both getBalanceInfo results must be non-null, because the
            // symbol is unboxed through charValue.
            Float balance = TeltelinApplication.getInstance().getSettingsManager().getBalanceInfo().getBalance();
            String currencySymbol = Character.toString( TeltelinApplication.getInstance().getSettingsManager().getBalanceInfo().getCurrencySymbol().charValue() );
            val = currencySymbol + " " + String.format("%.2f", balance); //format to 2 digits after the dot
        }
            break;
        case MORE_MY_ACCOUNT_SUB_MORE_INFO:
            tvTitle.setTextColor(getResources().getColor(Drawables.sub_more_info_text));
            break;
        case MORE_SETTINGS_DEACTIVATE:
            tvTitle.setTextColor(getResources().getColor(Drawables.deactivate_text));
            break;
        case MORE_MY_ACCOUNT_ONE_MONTH_SUB:
            break;
        case MORE_SETTINGS_LANGUAGE:
            break;
        case MORE_SETTINGS_SYNC_AB: {
            {
                // handleSyncAB later checks this icon's drawable to decide between a rotate
                // animation and a progress overlay.
                ImageView syncOpt = (ImageView) v.findViewById(ViewIds.settings_item_icon);
                syncOpt.setVisibility(View.VISIBLE);
                syncOpt.setImageResource(DrawableRes.ic_sync);
            }
            break;
        }
        case MORE_SETTINGS_MESSAGE:
            break;
        case MORE_INFO_SUPPORT_BY_EMAIL: {
            {
                ImageView msgOpt = (ImageView) v.findViewById(ViewIds.settings_item_icon);
                msgOpt.setVisibility(View.VISIBLE);
                msgOpt.setImageResource(DrawableRes.ic_email);
            }
            break;
        }
        default:
            break;
        }

        if (val.length() > 0) {
            valueTxt.setText(val);
            valueTxt.setVisibility(View.VISIBLE);
        }

        FrameLayout mask = (FrameLayout) v.findViewById(ViewIds.settings_item_mask);
        RelativeLayout body = (RelativeLayout) v.findViewById(ViewIds.settings_item_body);

        // Disabling the body keeps taps on disabled plain rows from acting. The mask shows the
        // state visually.
        body.setEnabled(item.isEnabled());
        setEnabledState(item, mask);

        return v;
    }

	@Override
	protected void onCheckBoxClicked(CompoundButton button) {
		SettingsItem item = (SettingsItem) button.getTag();
		SharedPreferences preferences = TeltelinApplication.getInstance().getPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		CompoundButton checkbox = (CompoundButton) button.findViewById(ViewIds.settings_item_checkbox);
		// Read once up front because the final checkbox update depends on it as well as the wifi
		// case.
		boolean isLocationSendingEnabled = FeatureFlags.getBooleanParam("featureEnable_sendLocationtoServer");
		boolean isWifiOnly = (item.getId() == MORE_SETTINGS_WIFI_ONLY_SELECT);
		boolean value = false;

		switch (item.getId()) {
		case MORE_SETTINGS_SHOW_TXT_PREV:
			value = preferences.getBoolean("ShowTextPreviews", DEFAULT_SHOW_TEXT_PREV);
			editor.putBoolean("ShowTextPreviews", !value);
			break;
		case MORE_SETTINGS_SHOW_OLD_BUDDIES:
			value = preferences.getBoolean("ShowOldBuddies", DEFAULT_SHOW_OLD_BUDDIES);
			editor.putBoolean("ShowOldBuddies", !value);
			break;
		case MORE_SETTINGS_HIDE_ONLINE_STATUS:
			value = preferences.getBoolean("HideOnlineStatus", DEFAULT_HIDE_ONLINE_STAT);
			editor.putBoolean("HideOnlineStatus", !value);
			break;
		case MORE_SETTINGS_HIDE_DUP_CONTACTS:
			value = preferences.getBoolean("HideDuplicateContacts", DEFAULT_HIDE_DUP_CONTACTS);
			editor.putBoolean("HideDuplicateContacts", !value);
			break;
	    case MORE_SETTINGS_LAST_SEEN_SELECT:
            // A stored preference wins. The feature flag only supplies the default, matching
            // isLastSeenCheckboxShouldBeChecked.
            value = preferences.getBoolean("featureShow_lastSeen", FeatureFlags.getBooleanParam("featureShow_lastSeen"));
            editor.putBoolean("featureShow_lastSeen", !value);
	        break;
		case MORE_SETTINGS_WIFI_ONLY_SELECT:
			value = !FeatureFlags.getBooleanParam("featureEnable_wifiOnly"); // true when non-wifi use is allowed, false for wifi only
			// value false means wifi-only is currently on and the user is allowing cellular data.
			// When the confirmation flag is set, the dialog's buttons do the write and set the
			// checkbox, so the method returns here and skips the commit, the checkbox update and
			// the network policy refresh.
			if (!value && FeatureFlags.getBooleanParam("feature_show_on3g_enable_dialog")) {
				showOpening3GDialog(checkbox, false);
				return;
			}
			// valueOf throws IllegalArgumentException unless the configured string exactly matches
			// a WifiOnlyStrategy constant name.
			WifiOnlyStrategy wifiOnlyStrategy = WifiOnlyStrategy.valueOf(FeatureFlags.getStringParam("wifiOnly_strategyMethod"));
			// The strategy path only runs when leaving wifi-only with location sending enabled.
			// Otherwise the flag is simply flipped: for example, wifiOnly false gives value true,
			// which stores wifiOnly true.
			if (isLocationSendingEnabled && !value && !wifiOnlyStrategy.equals(WifiOnlyStrategy.none)) {
				applayWifiOnlyStrategyMethod(checkbox, true);
			} else {
				editor.putBoolean("featureEnable_wifiOnly", value);
				editor.commit();
			}

			// Lets the connection manager apply the new wifi-only policy; this runs after the
			// synchronous write or strategy call above.
			TeltelinApplication.getInstance().getConnectionManager().refreshNetworkPolicy();
			break;
		case MORE_SETTINGS_HIDDEN_CONTACTS_SELECT:

			String hiddenContactsMode = FeatureFlags.getStringParam("featureEnable_displayHiddenContactsInList");

			// Toggles between the two modes. Only "numbers_only" goes to "none" (value true,
			// checkbox unchecked); any other mode, including "none", goes to "numbers_only" (value
			// false, checkbox checked). isHiddencContactsCheckboxShouldBeChecked reads the same
			// mode, so the row agrees with it when rebuilt.
			if (hiddenContactsMode.equals("numbers_only")) {
				editor.putString("featureEnable_displayHiddenContactsInList", "none");
				value = true;
			} else {
				editor.putString("featureEnable_displayHiddenContactsInList", "numbers_only");
				value = false;
			}
			// the contact list reads the device contacts again in the new mode
			editor.commit();
			TeltelinApplication.getInstance().getBuddyListManager().sync(true, true);

			break;
		default:
			break;
		}
		// Commits the toggle written by whichever boolean or hidden-contacts case ran above.
		editor.commit();
		// For boolean rows !value is the newly stored setting; the wifi-only row's box shows
		// !featureEnable_wifiOnly, so !value too. For the wifi-only row the condition
		// reduces to "location sending off or value true". In the remaining case the checkbox is
		// left for the strategy method or its dialogs to settle.
		if (!isWifiOnly) {
			checkbox.setChecked(value ? false : true);
		} else if (!isWifiOnly || !isLocationSendingEnabled || value) { 
			checkbox.setChecked(!value);
		}
	}

	/**
	 * Used by the 3G dialog buttons to move the checkbox to the option the user confirmed.
	 */
	private void changeCheckboxState(CompoundButton button, boolean valueForCheckBox) {
		button.setChecked(valueForCheckBox);
	}

	/**
	 * Applies the configured strategy when the user leaves wifi-only. Each case decides what
	 * "featureEnable_wifiOnly" ends up as, or defers the decision to a dialog.
	 */
	private void applayWifiOnlyStrategyMethod(CompoundButton checkbox, boolean wifiOnlySetting) {
		SharedPreferences preferences = TeltelinApplication.getInstance().getPreferences();
		if (wifiOnlySetting) {
			LocationTracker locationService = TeltelinApplication.getInstance().getLocationManager();
			if (locationService.isPeriodicDisableEnabled()) {
				// The minutes value is multiplied as a long. For example, 30 minutes gives
				// 1,800,000 ms, and int overflow cannot happen for large configured values.
				int minutes = FeatureFlags.getIntParam("wifiOnly_disable_3G_periodically_interval_minutes");
				locationService.schedulePeriodicDisable(minutes * 60000L);
			}
		}
		WifiOnlyStrategy wifiOnlyStrategy = WifiOnlyStrategy.valueOf(FeatureFlags.getStringParam("wifiOnly_strategyMethod"));

		// Stays true for the two location cases, so those keep wifi-only on while the dialog
		// explains why.
		boolean value = true;
		switch (wifiOnlyStrategy) {
		// With wifiOnlySetting true, this writes false and cellular use is allowed straight away.
		// The none case does the same.
		case limitedNonWifiOperations:
			value = !wifiOnlySetting;
			preferences.edit().putBoolean("featureEnable_wifiOnly", value).commit();
			break;

		case nonWifiAllowed:
			// Writes nothing here. The dialog's OK button leads to showOpening3GDialog, which
			// performs the write.
			showNonWifiAllowedDialog(checkbox, wifiOnlySetting);
			break;

		case nonWifiCauseLocationUnknown:
			preferences.edit().putBoolean("featureEnable_wifiOnly", value).commit();
			LocationTracker locationService = TeltelinApplication.getInstance().getLocationManager();
			showNonWifiCauseLocationUnknownDialog();
			locationService.updateLocation();
			break;

		case nonWifiCauseLocationIsBlocked:
			preferences.edit().putBoolean("featureEnable_wifiOnly", value).commit();
			showEnableLocationProviderDialog();
			break;

		case none:
			// Update Preferences.
			value = !wifiOnlySetting;
			preferences.edit().putBoolean("featureEnable_wifiOnly", value).commit();
			break;
		}
		boolean is3GSwitchFlagOn = FeatureFlags.getBooleanParam("featureEnable_3g_switch_in_settings");
		// When this flag is set, the final write overrides whatever the case above stored. For
		// example, nonWifiCauseLocationIsBlocked writes true and this then writes false. The same
		// flag also decides whether the wifi-only row is enabled in initSettingsSection.
		if(is3GSwitchFlagOn) {
			value = wifiOnlySetting?false:true;
			preferences.edit().putBoolean("featureEnable_wifiOnly", value).commit();
		}
	}

	private void showEnableLocationProviderDialog() {
		// Not cancelable and not dismissable by an outside touch, so the user must pick OK or the
		// settings button. The neutral button opens location settings for a result, which
		// onActivityResult uses to refresh the location.
		BaseAlertDialogFragment dialog = BaseAlertDialogFragment.newInstance(Strings.enable_location_title);
		dialog.setMessage(Strings.enable_location_message);
		dialog.setPositiveButtonText(Strings.button_ok);
		dialog.setDismissOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setNeutralButtonText(Strings.location_settings_button);
		// The callback is set through a static method on BaseAlertDialogFragment, not on this
		// dialog instance.
		BaseAlertDialogFragment.setCallback(new AlertDialogCallback() {
			
			@Override
			public void onNeutralClick() {
				Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(settingsIntent, ACTION_LOCATION_SOURCE_SETTINGS_REQUEST_CODE);
			}
			
			@Override
			public void onNegativeClick() {
				
			}
			
			@Override
			public void onPositiveClick() {
				
			}
		});
		dialog.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Explains that cellular use is allowed. The roaming-settings button is offered only while
	 * data roaming is off. OK then asks for the actual 3G choice.
	 */
	private void showNonWifiAllowedDialog(final CompoundButton checkbox, final boolean setting) {
		final BaseAlertDialogFragment dialog = BaseAlertDialogFragment.newInstance(Strings.non_wifi_allowed_title);
		dialog.setMessage(Strings.non_wifi_allowed_message);
		if(!isDataRoamingEnabled()) {
			dialog.setNeutralButtonText(Strings.data_roaming_settings_button);
		}
		dialog.setPositiveButtonText(Strings.button_ok);
		dialog.setDismissOnTouchOutside(false);
		dialog.setCancelable(false);
		
		BaseAlertDialogFragment.setCallback(new AlertDialogCallback() {
			
			@Override
			public void onNeutralClick() {
				final Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
				startActivity(intent);
			}
			
			@Override
			public void onNegativeClick() {
				
			}
			
			@Override
			public void onPositiveClick() {
				// Opens the 3G dialog on the UI thread before dismissing this one; the write
				// happens in that next dialog.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showOpening3GDialog(checkbox, setting);
						dialog.dismiss();
					}
				});
			}
		});

		dialog.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Reads the system data-roaming setting; any non-zero value counts as enabled. A missing
	 * setting is logged and treated as roaming off.
	 */
	private boolean isDataRoamingEnabled() {
		try {
			return Settings.Secure.getInt(MainSettingsActivity.this.getContentResolver(), Settings.Secure.DATA_ROAMING) != 0;
		} catch (Settings.SettingNotFoundException ex) {
			Logger.error("MainSettingsActivity:isDataRoamingEnabled: " + ex.getLocalizedMessage());
		}
		return false;
	}

	/**
	 * Not cancelable, so one of the two buttons always runs. Enabling 3G stores wifiOnly false and
	 * checks the box, because a checked box means non-wifi use is allowed. Declining stores true
	 * and unchecks it. Either write triggers onSharedPreferenceChanged and a list rebuild.
	 */
	final void showOpening3GDialog(final CompoundButton checkbox, final boolean setting) {
		final SharedPreferences preferences = TeltelinApplication.getInstance().getPreferences();
		AlertDialog.Builder adb = new AlertDialog.Builder(this);

		adb.setTitle(Strings.enable_3g_title);
		adb.setMessage(Strings.enable_3g_message);
		adb.setCancelable(false);
		adb.setPositiveButton(Strings.enable_3g_positive, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Turn-off wifi only
				preferences.edit().putBoolean("featureEnable_wifiOnly", false).commit();
				changeCheckboxState(checkbox, true);
			}
		});
		adb.setNegativeButton(Strings.enable_3g_negative, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Turn-on wifi only
				preferences.edit().putBoolean("featureEnable_wifiOnly", true).commit();
				changeCheckboxState(checkbox, false);
			}
		});

		adb.show();
	}

	private void showNonWifiCauseLocationUnknownDialog() {
		// A purely informational dialog: the preference was already written by the caller, and
		// location is refreshed right after it is shown.
		BaseAlertDialogFragment dialog = BaseAlertDialogFragment.newInstance(Strings.location_unknown_title);
		dialog.setMessage(Strings.location_unknown_message);
		dialog.setPositiveButtonText(Strings.button_ok);
		dialog.setDismissOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Checked for every mode except exactly "none", including a null mode.
	 */
	private boolean isHiddencContactsCheckboxShouldBeChecked() {
		String hiddenContactsMode = FeatureFlags.getStringParam("featureEnable_displayHiddenContactsInList");

		if ("none".equals(hiddenContactsMode))
			return false;
		else
			return true;
	}

	private boolean isLastSeenCheckboxShouldBeChecked() {
	    boolean defValue = FeatureFlags.getBooleanParam("featureShow_lastSeen");
	    
	    String key = "featureShow_lastSeen";
	    
	    boolean displayLastSeenMode = TeltelinApplication.getInstance().getPreferences().getBoolean(key, defValue);

	    return displayLastSeenMode;
    }
	
	@Override
	protected void handleOnItemSelected(View v, int id) {
		SettingsItem ahItem = (SettingsItem) v.getTag();

		if (ahItem.isSelectionIgnored()) {
			return;
		}

		switch (id) {
		case MORE_MY_ACCOUNT_SUB_MORE_INFO:
		case MORE_MY_ACCOUNT_ONE_MONTH_SUB:
			break;
		case MORE_MY_ACCOUNT_BALANCE: {
            // Tapping the balance row does nothing unless this flag is set.
            if (FeatureFlags.getBooleanParam("featureEnable_currentBalanceClick")) {
                reportClickOnItem(ahItem);
                startActivity(new Intent(this, SelfCareWebActivity.class));
            }
        }
			break;
		case MORE_MY_ACCOUNT_TELTELIN_IN:
		case MORE_MY_ACCOUNT_TELTELIN_IN_ITEM:
		{
			reportClickOnItem(ahItem);
			startActivity(new Intent(this, SelfCareWebActivity.class));
		}
			break;
		case MORE_MY_ACCOUNT_MY_ACCOUNT: {
			reportClickOnItem(ahItem);
			startActivity(new Intent(this, CallOutSettingsActivity.class));
		}
			break;
		case MORE_SETTINGS_SIP: {
			handleSipSettings();
		}
			break;
		case MORE_SETTINGS_MESSAGE:
		{
			handleMessageSettings();
			break;
		}
		case MORE_SETTINGS_MERGE_ACCOUNTS: {
			reportClickOnItem(ahItem);
			// showNoNetwrokDialogIfNeeded returns true when there is no network (having shown a
			// dialog), and the link is then not opened.
			if(!showNoNetwrokDialogIfNeeded()){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FeatureFlags.getStringParam("url_fringout_merge_accounts")));
				startActivity(intent);
			}
		}
			break;
		case MORE_SETTINGS_WIFI_ONLY_SELECT:
			break;
		case MORE_SETTINGS_DEACTIVATE:
			reportClickOnItem(ahItem);
			deactivate();
			break;
		case MORE_SETTINGS_NETWORK_DIAGNOSTICS:
		{
			handleNetworkDiagnostics();
			break;
		}
		case MORE_SETTINGS_TEST_MESSAGE:
		{
			handleTestMessage();
			break;
		}
		case MORE_SETTINGS_TEST_CALL:
		{
			handleTestCall();
			break;
		}
		case MORE_INFO_EXIT:
			reportClickOnItem(ahItem);
			showDialog(2000);
			break;
		case MORE_INFO_ADDITIONAL_DETAILS:
			reportClickOnItem(ahItem);
			startActivity(new Intent(this, AdditionalDetailsActivity.class));
			break;
		case MORE_ADDONS_SEND_LOG: {
			reportClickOnItem(ahItem);
			sendTeltelinLog();
		}
			break;
		case MORE_ADDONS_ADMIN_SETTINGS: {
			startActivity(new Intent(this, AdminSettingsActivity.class));
		}
			break;
		case MORE_ADDONS_GET_CONFIGURATION: {
			// Reloads the main configuration, then starts a contact sync, both off the UI thread.
			// From Honeycomb on, execute() runs tasks one at a time on a shared serial executor,
			// so the thread pool is chosen explicitly to avoid waiting behind other tasks.
			AsyncTask<Void, Void, Void> reqConf = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					ConfigurationStore.forType(ConfigurationType.MAIN_CONFIGURATION).requestConfiguration(false, true);
					TeltelinApplication.getInstance().getContactsSyncManager().refreshConfiguration();
					return null;
				}
			};
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				reqConf.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				reqConf.execute();
			}
		}
			break;
		case REPLAY_TUTORIAL:
		{
			reportClickOnItem(ahItem);
			Intent intent = new Intent(this,TutorialActivity.class);
			intent.putExtra(TutorialActivity.REPLAY_TUTORIAL, true);
			startActivity(intent);
		}
		break;
		case MORE_SETTINGS_LANGUAGE:
		{
			Intent intent = new Intent(this, LaunguageSelectActivity.class);
			// The request code is the row id; onActivityResult rebuilds the settings list on
			// RESULT_OK so the language row shows the new choice.
			startActivityForResult(intent, MORE_SETTINGS_LANGUAGE);
		}
		break;
		case MORE_INFO_ABOUT:
		{
			reportClickOnItem(ahItem);
			startActivity(new Intent(this, AboutActivity.class));
		}
		break;
		case MORE_INFO_HELP:
		{
			reportClickOnItem(ahItem);
			if(!showNoNetwrokDialogIfNeeded()){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FeatureFlags.getStringParam("url_faq")));
				startActivity(intent);
			}
		}
		break;
		case MORE_INFO_PRIVACY:
		{
			reportClickOnItem(ahItem);
			if(!showNoNetwrokDialogIfNeeded()){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FeatureFlags.getStringParam("url_privacy")));
				startActivity(intent);
			}
		}
		break;
		case MORE_INFO_SUPPORT_BY_EMAIL:
		{
			reportClickOnItem(ahItem);
			sendContactUs();
		}
		break;
		case MORE_INFO_SUPPORT_BY_CALL:
		{
			reportClickOnItem(ahItem);
			handleCallSupport();
		}
		break;
		case MORE_SETTINGS_LOCATION_DEBUG:
		{
			showLocationDebugScreen();
		}
		break;
		case MORE_MY_ACCOUNT:
		case MORE_CREDITS_AND_PLANS:
		case MORE_INFO:
		{
		}
		break;
		case MORE_SETTINGS_SYNC_AB: {
			reportClickOnItem(ahItem);
			handleSyncAB(v);
		}
			break;
		case MORE_SETTINGS_CUSTOM_ACCOUNT: {
			handleCustomAccount();
		}
			break;
		case MORE_SETTINGS_GET_TAPJOY_POINTS:
		case MORE_SETTINGS_START_TAPJOY_ADD:
		case MORE_BUY_CREDUT:
        {
	        break;
        }
		case MORE_SETTINGS_DIAGNOSTICS: {
			// Diagnostics replaces the current list inside this activity and sets
			// mIsInDiagnostics, so back returns here.
			refreshSettingsScreen(MORE_SETTINGS_DIAGNOSTICS);
			break;
		}
		case MORE_SETTINGS_USE_INTERNAL_CONFIGURATION: {
			ConfigurationStore.forType(ConfigurationType.MAIN_CONFIGURATION).useInternalConfiguration();
			break;
		}
		case MORE_SETTINGS_CONFIGURATION: {
			startActivity(new Intent(this, ConfigurationSettingsActivity.class));
			break;
		}
		default:
			break;
		}

	}

	private void handleTimelineWallPaperSettings() {
		Logger.debug("MainSettingsActivity:handleWallPaperSelectionSettings: ");
		startActivity(new Intent(this, TimeLineWallpaperActivity.class));
	}

	/**
	 * Lets a debug user pick a country that overrides location. The stored index is also the
	 * dialog's preselected item.
	 */
	private void showLocationDebugScreen() {
		SharedPreferences preferences = TeltelinApplication.getInstance().getPreferences();
		AlertDialog.Builder adb = new AlertDialog.Builder(this);

		int index = preferences.getInt("location_debug_country", CountryLocation.DEFAULT.ordinal());
		String title;
		// Index 0 shows the detected country name, or the fallback name when detection has none.
		// Other indices name the matching CountryLocation constant, so the resource array's order
		// must match the enum's declaration order.
		if (index == 0) {
			LocationTracker locManager = TeltelinApplication.getInstance().getLocationManager();
			String locName = locManager.getCountryName();
			if (locName == null) {
				locName = locManager.getFallbackCountryName();
			}

			title = "Your location " + locName;
		} else {
			title = "Your location " + CountryLocation.values()[index].toString();
		}

		adb.setCancelable(false);
		adb.setTitle(title);
		adb.setSingleChoiceItems(ArrayIds.location_debug_countries, index, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The chosen position is stored as the new index, then the location is resolved
				// again so the override takes effect at once.
				TeltelinApplication.getInstance().getPreferences().edit().putInt("location_debug_country", which).commit();
				dialog.dismiss();
				TeltelinApplication.getInstance().getLocationManager().updateLocation();
			}
		});

		adb.create().show();
	}

	private void handleCustomAccount() {
		// A custom account needs an established session. Otherwise the user only gets an
		// informational dialog.
		if (TeltelinApplication.getInstance().getAppState() == AppState.SESSION_CREATED) {
			startActivity(new Intent(this, CustomAccountActivity.class));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(Strings.no_session_title);
			builder.setMessage(Strings.no_session_message);
			builder.setNeutralButton(Strings.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	private void handleNetworkDiagnostics() {
	}

	/**
	 * No network ends here. Without a session, the connection monitor connects first and its
	 * onConnected calls back into this method. With a session, a confirmation dialog sends an
	 * empty text/plain attachment to the echo service contact when OK is pressed.
	 */
	final void handleTestMessage() {
		if(showNoNetwrokDialogIfNeeded()){
			Logger.debug("MainSettingActivity:handleTestMessage not sending IM no network");
			return;
		}
		if (TeltelinApplication.getInstance().getAppState() != AppState.SESSION_CREATED) {
			mMiniServerConnectionMonitor.connect(this);
		} else {

			BaseAlertDialogFragment dialog = BaseAlertDialogFragment.newInstance(-1);

			BaseAlertDialogFragment.setCallback(new AlertDialogCallback() {
				
				@Override
				public void onNeutralClick() {
				}
				
				@Override
				public void onNegativeClick() {
				}
				
				@Override
				public void onPositiveClick() {
					ArrayList<MessageAttachment> attachments = new ArrayList<MessageAttachment>();

					MessageAttachment imAttach = new MessageAttachment("", "text/plain");

					attachments.add(imAttach);

					TeltelinApplication.getInstance().getMessageManager().sendMessage(TServiceId.EOFEchoServiceId,
							ContactFactory.createContact(new UserId(getString(Strings.echo_service_user), TServiceId.EOFEchoServiceId)),
							attachments, null);
				}
			});
			dialog.setMessage(Strings.test_message_prompt);
			dialog.setDismissOnTouchOutside(false);
			// show throws IllegalStateException if the activity state was already saved; that case
			// is logged and no dialog appears.
			try {
				dialog.show(getSupportFragmentManager(), "dialog");
			} catch (IllegalStateException e) {
				Logger.debug("MainSettingsActivity:showNoServerDialog failed to show dialog " + e);
			}
		}
	}

	/**
	 * Each failure starts another connection attempt, and each success re-enters
	 * handleTestMessage, which then finds SESSION_CREATED and shows the prompt.
	 */
	MiniServerConnectionMonitor mMiniServerConnectionMonitor = new MiniServerConnectionMonitor(EventAction.RECONNECT_REASON_TEXT_TEST) {
		@Override
		public void onConnectionFailed() {
			mMiniServerConnectionMonitor.connect(MainSettingsActivity.this);

		}

		@Override
		public void onConnected() {
			handleTestMessage();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == ACTION_LOCATION_SOURCE_SETTINGS_REQUEST_CODE) {
			LocationTracker locManager = TeltelinApplication.getInstance().getLocationManager();
			if(locManager.isProviderEnabled()) {
				locManager.updateLocation();
			}
		}
		if (requestCode == MORE_SETTINGS_LANGUAGE && resultCode == RESULT_OK) {
			refreshSettingsScreen(MORE_SETTINGS);
		}
	}

	@Override
	protected void setTopMenu() {
		// Calls the base setup first, then sets this screen's title.
		super.setTopMenu();

		setTitle(Strings.settings_screen_title);
	}

	@Override
	protected void onPause() {
		stopLogSending();
		super.onPause();
	}

	/**
	 * Clears validation, legal acceptance, the stored profile JSON and the all-fringers flag in
	 * one commit. It then marks the session for logout and finishes with RESULT_OK.
	 */
	final void deactivateUser() {

		SharedPreferences preferences = TeltelinApplication.getInstance().getPreferences();
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putBoolean("USER_VALIDATED", false);
		prefEditor.putBoolean("user_accepted_legal_terms", false);		
		prefEditor.putString("profile_json_data_key", null);
		prefEditor.putBoolean("all_fringers_received", false);
		prefEditor.commit();

		shouldLogout = true;
		setResult(RESULT_OK);
		finish();

	}

	private void showDeactivateWarrning() {
		// OK records the confirmation in analytics when a tracker exists, starts
		// DeactivateAccountTask and shows managed dialog 2013. Cancel just closes the dialog.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getResources().getString(Strings.deactivate_warning_title));
		alertDialog.setMessage(getResources().getString(Strings.deactivate_warning_message));
		alertDialog.setButton(getResources().getString(Strings.button_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Analytics analytics = TeltelinApplication.getInstance().getAnalyticsTracker();
				if( analytics != null )
				{
					analytics.trackEvent(EventCategory.USER_ACTIONS, EventAction.CONFIRMED_DEACTIVATE, "", 0);
				}

				new DeactivateAccountTask(MainSettingsActivity.this).execute();
				showDialog(2013);
			}
		});

		alertDialog.setButton2(getResources().getString(Strings.button_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.cancel();
			}
		});

		alertDialog.show();
	}

	private void deactivate() {
		// A network check is required only when this flag is set; otherwise the warning appears
		// even offline.
		if( FeatureFlags.getBooleanParam("deactivate_needsNetworkConnection") )
		{
			if(showNoNetwrokDialogIfNeeded()){
				return;
			}
		}

		showDeactivateWarrning();
	}

	/**
	 * The sync overlay used when the sync icon cannot be animated.
	 */
	ProgressOverlay mTransparentProgressDialog;
	/**
	 * Shared by sendTeltelinLog, mProgressHandler and stopLogSending. It is null whenever no
	 * compression is showing.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * Tracks the "key_sync_ab" cooldown started after an address-book sync; handleSyncAB refuses
	 * to sync while it is running.
	 */
	ElapsedTimerWatcher<String> mElapsedTimerWatcher = new ElapsedTimerWatcher<String>(1L, 5L);

	/**
	 * Looks for m2.log in the external storage directory and, if present, starts compression with
	 * a cancelable progress dialog whose maximum is the file's byte length. A missing directory
	 * only logs; a missing file logs and shows a toast.
	 */
	private void sendTeltelinLog() {
		File logDir = Serializer.getExternalStorageDir();
		if (logDir == null) {
			Logger.error("MainSettingsActivity:sendTeltelinLog Failed to get the external storage path");
		} else {
			String logFile = logDir.getAbsolutePath() + "/m2.log";
			File testfile = new File(logFile);

			if (!testfile.exists()) {
				Logger.error("MainSettingsActivity:sendTeltelinLog log file '" + logFile + "' not found");
				Toast.makeText(this, "talkly.log not found", Toast.LENGTH_LONG).show();
			} else {
				long logFileSize = testfile.length();
				long size = logFileSize;
				// path ends with a separator so the compressor can append the zip name. In
				// zipName, characters other than word characters, dots and hyphens become
				// underscores: a model "Pixel 7 (x)" becomes "Pixel_7__x_" before "-m2log-" and
				// the app version.
				String path = logDir.getAbsolutePath() + "/";
				// Device model with file-name-unsafe characters replaced
				String zipName = Pattern.compile("[^\\w\\.-]").matcher(Build.MODEL).replaceAll("_") + "-m2log-" + Constants.getAppVersion();

				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setMessage("Compressing Talkly log...");
				mProgressDialog.setTitle("Please Wait");
				mProgressDialog.setProgress(0);
				mProgressDialog.setMax((int) size);
				mProgressDialog.setCancelable(true);
				// Cancelling the dialog goes through stopLogSending, so the thread is interrupted
				// and the dialog cleared the same way as in onPause.
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						stopLogSending();
					}
				});
				mProgressDialog.show();

				// The compressor gets the file, its size at this moment, the target directory and
				// name, and the handler it reports progress through.
				mCompressLogThread = new LogCompressor(this, testfile, logFileSize, path, zipName, mProgressHandler);
				mCompressLogThread.start();
			}
		}
	}

	/**
	 * If the thread is still running, shows a toast, interrupts it and waits at most 2000 ms for
	 * it to end. The dialog is always dismissed and nulled, so later handler messages are ignored.
	 */
	final void stopLogSending() {
		if (mCompressLogThread != null) {
			if (mCompressLogThread.isAlive()) {
				Toast.makeText(this, "Log sending aborted", Toast.LENGTH_LONG).show();
				mCompressLogThread.interrupt();
				try {
					mCompressLogThread.join(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Shares the given file through a chooser as an octet-stream attachment. The subject joins,
	 * with '|', the username, app version, device string, OS release and build display id, e.g.
	 * "Device Logs|name|Android|ver|device|release|display".
	 */
	protected void sendTeltelinLog(String logFile) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("application/octet-stream");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + logFile));
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "qa-logs@support.example" });
		TeltelinApplication app = TeltelinApplication.getInstance();
		final String subject = String.format("Device Logs|%s|Android|%s|%s|%s|%s", app.getUsername(), Constants.getAppVersion(), DeviceDetector.getDeviceString(), Build.VERSION.RELEASE,
				Build.DISPLAY);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, logFile);
		startActivity(Intent.createChooser(intent, "Send Talkly log using:"));
	}

	protected void sendContactUs() {
		// id is the local username without its first character, appended to the support subject;
		// without a user id the subject has no suffix.
		String id = "";

		{
			UserId uid = LocalUser.getUserId();
			if (null != uid)
				id = uid.getUserName().substring(1);
		}

		Intent intent = IntentUtils.createEmailIntent(new String[] { FeatureFlags.getStringParam("email_contactSupport") }, getString(Strings.contact_support_subject) + id, null);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Writes the JSON of a Request into data.json and attaches it. If any step fails, the
		// email still opens, just without the attachment and without the octet-stream type.
		File dataFile = Serializer.getFile(BuddyEvents.getDirectoryPath("settings_files_dir"), "data.json");
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(dataFile));
			Request req = new Request(1);
			bos.write(req.toJson().toString().getBytes());
			intent.setType("application/octet-stream");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dataFile));
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug("MainSettingsActivity:sendContactUs faile to create log file");
		} finally {
			// The stream is closed in finally so the file handle is released even when writing
			// failed.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		startActivity(Intent.createChooser(intent, getString(Strings.contact_support_chooser_title)));
	}

	private void handleMessageSettings() {
		Intent intent = new Intent(this, MessageSettingsActivity.class);
		startActivity(intent);
	}
	
	private void handleSipSettings() {
		// SIP subscription needs an established session. Otherwise an informational dialog with a
		// single OK button is shown.
		if (TeltelinApplication.getInstance().getAppState() == AppState.SESSION_CREATED) {
			startActivity(new Intent(this, SipSubscribeActivity.class));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(Strings.no_session_title);
			builder.setMessage(Strings.no_session_message);
			builder.setNeutralButton(Strings.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * Sets the title and asks the settings manager to refresh account info, whose result arrives
	 * through onUserInfoUpdate. Rows are added only as feature flags allow: balance and
	 * subscription, custom account, call-out settings, and subscription records.
	 */
	private void initMyAccountSection(ArrayList<SettingsItem> alSettings) {

		setTitle(Strings.my_account_title);

		AccountManager2 settingsManager = TeltelinApplication.getInstance().getSettingsManager();
		settingsManager.refreshUserInfo();

		boolean showBalance = FeatureFlags.getBooleanParam("featureShow_balance_in_settings");
		if (showBalance) {
			{
				boolean showSubTitle = FeatureFlags.getBooleanParam("featureShow_main_settings_subheaders");
				if (showSubTitle)
				{
					alSettings.add(new SettingsItem(SettingsItemType.SUB_TITLE, MORE_MY_ACCOUNT, getString(Strings.my_account_title), ""));
				}
			}
			// The base-class helper adds the monthly-subscription and balance rows under the two
			// ids passed.
			initMontlySubscriptionAndCurrentBalance(alSettings, MORE_MY_ACCOUNT_ONE_MONTH_SUB, MORE_MY_ACCOUNT_BALANCE);
		}

		if (FeatureFlags.getBooleanParam("featureShow_customAccountScreen")) {
			alSettings.add(new SettingsItem(SettingsItemType.EXPANDABLE_ITEM, MORE_SETTINGS_CUSTOM_ACCOUNT, getString(Strings.custom_account_item), ""));
		}
		if (FeatureFlags.getBooleanParam("featureEnable_fringoutCall") && FeatureFlags.getBooleanParam("featureEnable_inAppPurchase")) {
			alSettings.add(new SettingsItem(SettingsItemType.EXPANDABLE_ITEM, MORE_MY_ACCOUNT_MY_ACCOUNT, getString(Strings.call_out_settings_item), ""));
		}

		if (FeatureFlags.getBooleanParam("featureShow_teltelinInTabInSettings")) {
			alSettings.add(new SettingsItem(SettingsItemType.EXPANDABLE_ITEM, MORE_MY_ACCOUNT_TELTELIN_IN, getString(Strings.subscriptions_item), ""));

			ArrayList<com.teltelin.records.ServiceEntry> records = TeltelinApplication.getInstance().getRecordsManager().getRecords();

			if (records != null) {
				int count = records.size();
				for (int i = 0; i < count; ++i) {
					String serviceName = records.get(i).getName();
					// Whole days left, dividing the remaining milliseconds by 86,400,000. For
					// example, an expiry 3.5 days ahead shows 3.
					Integer daysLeft = (int) Math.floor((records.get(i).getExpiryTime() - System.currentTimeMillis()) / (24 * 60 * 60 * 1000)); // milliseconds per day

					alSettings.add(new SettingsItem(SettingsItemType.FRINGIN_ITEM, MORE_MY_ACCOUNT_TELTELIN_IN_ITEM, serviceName, daysLeft.toString()));
				}
			}
		}
	}

	/**
	 * Sets the back-navigation flag, then adds one row per diagnostic test that its flag allows.
	 */
	private void initDiagnosticsSection(ArrayList<SettingsItem> alSettings) {
		mIsInDiagnostics = true;
		setTitle(Strings.diagnostics_title);
		{
			boolean showSubTitle = FeatureFlags.getBooleanParam("featureShow_main_settings_subheaders");
			if (showSubTitle)
			{
				alSettings.add(new SettingsItem(SettingsItemType.SUB_TITLE, MORE_SETTINGS_DIAGNOSTICS, getString(Strings.diagnostics_title), ""));
			}
		}
		if (FeatureFlags.getBooleanParam("diagnosticTool_allowCallTest")) {
			alSettings.add(new SettingsItem(SettingsItemType.ITEM, MORE_SETTINGS_TEST_CALL, getString(Strings.test_call_item), ""));
		}
		
		if (FeatureFlags.getBooleanParam("diagnosticTool_allowSMSTest")) {
			alSettings.add(new SettingsItem(SettingsItemType.ITEM, MORE_SETTINGS_TEST_MESSAGE, getString(Strings.test_message_item), ""));
		}

		if (FeatureFlags.getBooleanParam("diagnosticTool_allowNetworkQualityTest")) {

			
			alSettings.add(new SettingsItem(SettingsItemType.ITEM, MORE_SETTINGS_NETWORK_DIAGNOSTICS, getString(Strings.network_quality_item), ""));
		}
		
	}
	/**
	 * Row order follows the order of the adds below. Debug add-ons come first, then sync, the
	 * settings subheader, and the optional feature rows. Deactivate is always present, with
	 * location debug and offers rows appended at the end.
	 */
	private void initSettingsSection(ArrayList<SettingsItem> alSettings) {

		setTitle(Strings.settings_title);

		boolean showSubTitle = FeatureFlags.getBooleanParam("featureShow_main_settings_subheaders");

		if (FeatureFlags.isDebugMode()) {
			if (showSubTitle)
			{
				alSettings.add(new SettingsItem(SettingsItemType.SUB_TITLE, MORE_ADDONS, getString(Strings.addons_title), ""));
			}

			alSettings.add(new SettingsItem(SettingsItemType.ITEM, MORE_ADDONS_SEND_LOG, getString(Strings.send_log_item), ""));
			alSettings.add(new SettingsItem(SettingsItemType.ITEM, MORE_ADDONS_ADMIN_SETTINGS, getString(Strings.admin_settings_item), ""));
			alSettings.add(new SettingsItem(SettingsItemType.ITEM, MORE_ADDONS_GET_CONFIGURATION, getString(Strings.get_configuration_item), ""));
			// These info rows carry the admin-settings id, so tapping them opens admin settings
			// too.
			alSettings.add(new SettingsItem(SettingsItemType.ITEM, MORE_ADDONS_ADMIN_SETTINGS, "user: " + TeltelinApplication.getInstance().getUsername(), ""));

			alSettings.add(new SettingsItem(SettingsItemType.ITEM, MORE_ADDONS_ADMIN_SETTINGS, "Env: " + FeatureFlags.getEnvironment(), ""));

			alSettings.add(new SettingsItem(SettingsItemType.EXPANDABLE_ITEM, MORE_SETTINGS_CONFIGURATION, getString(Strings.configuration_item), ""));
			alSettings.add(new SettingsItem(SettingsItemType.ITEM, MORE_SETTINGS_USE_INTERNAL_CONFIGURATION, getString(Strings.use_internal_configuration_item), ""));
		}

		SharedPreferences pref = TeltelinApplication.getInstance().getPreferences();

		if (FeatureFlags.getBooleanParam("featureEnable_sendAddressBookToServer") && FeatureFlags.getBooleanParam("featureShow_syncAddressBook")) {
			alSettings.add(new SettingsItem(SettingsItemType.ITEM, MORE_SETTINGS_SYNC_AB, getString(Strings.sync_address_book_item), ""));
		}

		if (showSubTitle)
		{
			alSettings.add(new SettingsItem(SettingsItemType.SUB_TITLE, MORE_SETTINGS, getString(Strings.settings_title), ""));
		}

		boolean showLanguageSelection = FeatureFlags.getBooleanParam("featureShow_languageSelection");

		if (showLanguageSelection) {
			// The default and the comparison use the same literal, so any other stored value is
			// treated as a language code and shown through LaunguageSelectActivity.
			String root = TeltelinApplication.getInstance().getPreferences().getString("USER_SELECTED_LANGUAGE", "auomatic");

			String rootTitle = root.equals("auomatic") ? getString(Strings.language_automatic) : LaunguageSelectActivity.getLanguageText(this, root);

			alSettings.add(new SettingsItem(SettingsItemType.ITEM, MORE_SETTINGS_LANGUAGE, getString(Strings.language_item), rootTitle));
		}

		boolean showSIP = FeatureFlags.getBooleanParam("featureShow_sip");
		if (showSIP) {
			alSettings.add(new SettingsItem(SettingsItemType.EXPANDABLE_ITEM, MORE_SETTINGS_SIP, getString(Strings.sip_item), ""));
		}

		boolean showPrefs = FeatureFlags.getBooleanParam("featureShow_message_settings");
		if (showPrefs) {
			alSettings.add(new SettingsItem(SettingsItemType.EXPANDABLE_ITEM, MORE_SETTINGS_MESSAGE, getString(Strings.message_settings_item), ""));
		}

		if (FeatureFlags.getBooleanParam("featureShow_mergeAccounts")) {
			alSettings.add(new SettingsItem(SettingsItemType.EXPANDABLE_ITEM, MORE_SETTINGS_MERGE_ACCOUNTS, getString(Strings.merge_accounts_item), ""));
		}

		if (FeatureFlags.getBooleanParam("featureShow_showOldBuddies")) {
			BuddyListApi buddiesList = TeltelinApplication.getInstance().getBuddyListManager();
			if (buddiesList != null) {
				ArrayList<Contact2> olderBuddies = buddiesList.getOldBuddies();

				// The old-buddies toggle appears only when at least one old buddy exists.
				if (olderBuddies != null && olderBuddies.size() > 0) {
					Boolean showOldBuddies = pref.getBoolean("ShowOldBuddies", DEFAULT_SHOW_OLD_BUDDIES);
					alSettings.add(new SettingsItem(SettingsItemType.CHECKBOX_ITEM, MORE_SETTINGS_SHOW_OLD_BUDDIES, getString(Strings.show_old_buddies_item), "", showOldBuddies));
				}
			}
		}

		if (FeatureFlags.getBooleanParam("featureShow_wifiOnlySelect_v2")) {
            // A checked box means non-wifi use is allowed, the inverse of
            // "featureEnable_wifiOnly", matching the toggle logic in onCheckBoxClicked.
            SettingsItem wifiOnly = new SettingsItem(SettingsItemType.CHECKBOX_ITEM, MORE_SETTINGS_WIFI_ONLY_SELECT, getString(Strings.wifi_only_item), getString(Strings.wifi_only_description),
                !FeatureFlags.getBooleanParam("featureEnable_wifiOnly"));
            
			boolean isWifiSwitchEnable = FeatureFlags.getBooleanParam("featureEnable_3g_switch_in_settings");
			wifiOnly.setEnabled(isWifiSwitchEnable);
			
			alSettings.add(wifiOnly);
		}

		if (FeatureFlags.getBooleanParam("featureShow_hiddenContactsSelect")) {
			alSettings.add(new SettingsItem(SettingsItemType.CHECKBOX_ITEM, MORE_SETTINGS_HIDDEN_CONTACTS_SELECT, getString(Strings.hidden_contacts_item), "",
					isHiddencContactsCheckboxShouldBeChecked()));
		}
		
		if (FeatureFlags.getBooleanParam("featureShow_lastSeenSelect")) {
            alSettings.add(new SettingsItem(SettingsItemType.CHECKBOX_ITEM, MORE_SETTINGS_LAST_SEEN_SELECT, getString(Strings.last_seen_item), "",
                    isLastSeenCheckboxShouldBeChecked()));
        }

		// The diagnostics entry appears if any one of the three tests is allowed.
		boolean cnSpecialFlag = FeatureFlags.getBooleanParam("diagnosticTool_allowCallTest");
		cnSpecialFlag = cnSpecialFlag || FeatureFlags.getBooleanParam("diagnosticTool_allowSMSTest");

		cnSpecialFlag = cnSpecialFlag || FeatureFlags.getBooleanParam("diagnosticTool_allowNetworkQualityTest");

		if ( cnSpecialFlag ) {
			SettingsItem diagnostics = new SettingsItem(SettingsItemType.EXPANDABLE_ITEM, MORE_SETTINGS_DIAGNOSTICS, getString(Strings.diagnostics_title), "");
			// Diagnostics is disabled while on cellular data when the config flag asks for it
			diagnostics.setEnabled(!FeatureFlags.getBooleanParam("cellularData_disableDiagnostics")
					|| !ConnectivityChecker.isConnectedToCellularNetwork());
					
			Logger.debug("MainSettingsActivity:initSettingsSection ConfigParams.getBooleanConfigParam(ConfigParams.CELLULAR_DATA_DISABLE_DIAGNOSTICS)=" + FeatureFlags.getBooleanParam("cellularData_disableDiagnostics"));
			Logger.debug("MainSettingsActivity:initSettingsSection AndroidDeviceConnectivityMonitor.isConnectedToCellularNetwork()=" +ConnectivityChecker.isConnectedToCellularNetwork());
			alSettings.add(diagnostics);
		}

		// Deactivate is the one row added unconditionally.
		alSettings.add(new SettingsItem(SettingsItemType.ITEM, MORE_SETTINGS_DEACTIVATE, getString(Strings.deactivate_item), ""));
		if (FeatureFlags.getBooleanParam("featureEnable_show_location_debug_screen") || FeatureFlags.isDebugMode()) {
			alSettings.add(new SettingsItem(SettingsItemType.EXPANDABLE_ITEM, MORE_SETTINGS_LOCATION_DEBUG, getString(Strings.location_debug_item), getString(Strings.location_debug_description)));
		}

		boolean shouldShowOffersItems = FeatureFlags.getBooleanParam("feature_show_tapJoy");
		if (shouldShowOffersItems) {
			alSettings.add(new SettingsItem(SettingsItemType.EXPANDABLE_ITEM, MORE_SETTINGS_START_TAPJOY_ADD, "show tapjoy ad", ""));
			alSettings.add(new SettingsItem(SettingsItemType.EXPANDABLE_ITEM, MORE_SETTINGS_GET_TAPJOY_POINTS, "get tapjoy points", ""));
		}
	}

	/**
	 * The About row is always present. Help and privacy rows also need a non-empty URL. The
	 * support subheader appears only when both email and call support are shown.
	 */
	private void initInfoSection(ArrayList<SettingsItem> alSettings) {

		setTitle(Strings.info_title);
		boolean showSubTitle = FeatureFlags.getBooleanParam("featureShow_main_settings_subheaders");
		if (showSubTitle)
		{
			alSettings.add(new SettingsItem(SettingsItemType.SUB_TITLE, MORE_INFO, getString(Strings.info_title), ""));
		}

		alSettings.add(new SettingsItem(SettingsItemType.EXPANDABLE_ITEM, MORE_INFO_ABOUT, getString(Strings.about_item), ""));

		if (FeatureFlags.getBooleanParam("featureShow_help_faq_links_in_info") && !TextUtils.isEmpty(FeatureFlags.getStringParam("url_faq"))) {
			alSettings.add(new SettingsItem(SettingsItemType.EXPANDABLE_ITEM, MORE_INFO_HELP, getString(Strings.help_item), ""));
		}

		if (FeatureFlags.getBooleanParam("featureShow_privacy_terms_links_in_info") && !TextUtils.isEmpty(FeatureFlags.getStringParam("url_privacy"))) {
			alSettings.add(new SettingsItem(SettingsItemType.EXPANDABLE_ITEM, MORE_INFO_PRIVACY, getString(Strings.privacy_item), ""));
		}
		
		boolean showTutorialReplay = FeatureFlags.getBooleanParam("featureShow_tutorialPages");
		if (showTutorialReplay) {
			alSettings.add(new SettingsItem(SettingsItemType.ITEM, REPLAY_TUTORIAL, getString(Strings.replay_tutorial_item), ""));
		}

		if (FeatureFlags.getBooleanParam("featureShow_contactSupportByMail") && FeatureFlags.getBooleanParam("featureShow_contactSupportByCall")) {
			alSettings.add(new SettingsItem(SettingsItemType.SUB_TITLE, MORE_INFO_SUPPORT, getString(Strings.contact_support_title), ""));
		}

		if (FeatureFlags.getBooleanParam("featureShow_contactSupportByMail")) {
			alSettings.add(new SettingsItem(SettingsItemType.ITEM, MORE_INFO_SUPPORT_BY_EMAIL, getString(Strings.support_by_email_item), ""));
		}

		if (FeatureFlags.getBooleanParam("featureShow_contactSupportByCall")) {
			alSettings.add(new SettingsItem(SettingsItemType.ITEM, MORE_INFO_SUPPORT_BY_CALL, getString(Strings.support_by_call_item), ""));
		}
		if (FeatureFlags.getBooleanParam("profileScreen_showAdditionalDetails")) {
			alSettings.add(new SettingsItem(SettingsItemType.EXPANDABLE_ITEM, MORE_INFO_ADDITIONAL_DETAILS, getString(Strings.additional_details_item), ""));
		}

		if (FeatureFlags.getBooleanParam("featureShow_exit_in_info")) {
			alSettings.add(new SettingsItem(SettingsItemType.ITEM, MORE_INFO_EXIT, getString(Strings.exit_item), ""));
		}
	}

	private void initCreditsAndPLansSection(ArrayList<SettingsItem> alSettings) {
		// Sets the title through mTitleFragment rather than setTitle, and adds a single subheader
		// row.
		mTitleFragment.setTitle(getString(Strings.credits_and_plans_title));
		alSettings.add(new SettingsItem(SettingsItemType.SUB_TITLE, MORE_CREDITS_AND_PLANS, getString(Strings.info_title), ""));
	}

	private void handleSyncAB(View v) {
		// Syncs only with a network and outside the cooldown. The command goes through
		// CommandDispatcher, and the indicator is stopped 3000 ms later.
		if ((!showNoNetwrokDialogIfNeeded()) && (!mElapsedTimerWatcher.isRunning("key_sync_ab"))) {
			CommandDispatcher.getInstance().dispatch(AppCommand.UPDATE_ADDRESS_BOOK.toString());

			final ImageView syncIndication = (ImageView) v.findViewById(ViewIds.settings_item_icon);
			// A drawable with positive intrinsic width is rotated in place. Otherwise a progress
			// overlay stands in as the indicator.
			final boolean animated = syncIndication.getDrawable() != null && syncIndication.getDrawable().getIntrinsicWidth() > 0;

			if (animated) {
				Animation rotate = AnimationUtils.loadAnimation(this, AnimationResIds.rotate);
				syncIndication.startAnimation(rotate);
			} else {
				mTransparentProgressDialog = ProgressOverlay.show(this, getString(Strings.syncing_address_book));
			}

			Timer timer = new Timer();
			// TimerTask runs on the Timer's own thread, so the UI work is posted with
			// runOnUiThread. Starting the watcher there begins the cooldown that blocks the next
			// sync.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (animated) {
								syncIndication.clearAnimation();
							} else if (mTransparentProgressDialog != null && mTransparentProgressDialog.isShowing()) {
								mTransparentProgressDialog.cancel();
							}

							mElapsedTimerWatcher.start("key_sync_ab", "key_sync_ab");

						}
					});

				}
			}, 3000);

		}
	}

	@Override
	protected TopBarSection getSectionName() {
		
		if (getIntent().getStringExtra("more_settings_section").equals("more_my_account_item")) {
			return TopBarSection.MORE_MY_ACCOUNT;
		} else if (getIntent().getStringExtra("more_settings_section").equals("more_settings_item")) {
			return TopBarSection.MORE_SETTINGS;
		}
		else
			return TopBarSection.SUB_SECTION;
	}

	@Override
	public void onUserInfoUpdate(CreditInfo arg0) {
		refreshSettingsScreen(MORE_MY_ACCOUNT);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Logger.debug("MainSettingsActivity:onSharedPreferenceChanged key=" + key);
		if ("featureEnable_wifiOnly".equals(key) ||
			"wifiOnly_strategyMethod".equals(key) ||
			"cellularData_disableDiagnostics".equals(key)) {
			Logger.debug("MainSettingsActivity:onSharedPreferenceChanged location strategy updated");
			refreshSettingsScreen(MORE_SETTINGS);
		}     
	}

	@Override
	protected void setActionBar() {
		// Shows the up arrow, whose android.R.id.home tap is handled in onOptionsItemSelected by
		// finishing.
		super.setActionBar();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {

		case android.R.id.home:

			finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Returns true when initInfoSection would add nothing but the About row, by checking the same
	 * flags in the same order; the two methods must change together. For example, with every flag
	 * off, result stays false and the method returns true. The combined email-and-call check is
	 * covered by the single email check that follows it.
	 */
	public static boolean isInfoContainOnlyAboutScreen() {
		boolean result = false;

		if (FeatureFlags.getBooleanParam("featureShow_help_faq_links_in_info") && !TextUtils.isEmpty(FeatureFlags.getStringParam("url_faq"))) {
			result = true;
		}


		if (!result && FeatureFlags.getBooleanParam("featureShow_privacy_terms_links_in_info") && !TextUtils.isEmpty(FeatureFlags.getStringParam("url_privacy"))) {
			result = true;
		}


		if (!result && FeatureFlags.getBooleanParam("featureShow_tutorialPages")) {
			result = true;
		}


		if (!result && (FeatureFlags.getBooleanParam("featureShow_contactSupportByMail") && FeatureFlags.getBooleanParam("featureShow_contactSupportByCall"))) {
			result =  true;
		}


		if (!result && FeatureFlags.getBooleanParam("featureShow_contactSupportByMail")) {
			result =  true;
		}


		if (!result && FeatureFlags.getBooleanParam("featureShow_contactSupportByCall")) {
			result =  true;
		}


		if (!result && FeatureFlags.getBooleanParam("featureShow_exit_in_info")) {
			result =  true;
		}


		if (!result && FeatureFlags.getBooleanParam("profileScreen_showAdditionalDetails")) {
			result =  true;
		}

		return !result;
	}
}
