/*
 * Shows the SIP login screen, where the user enters a user name, password and proxy, turns SIP on
 * or off by tapping the status image, and logs in or out of the SIP service. The activity listens
 * to the group manager for service state changes and observes the connection manager for
 * connection changes. It registers both before the readiness check, so the removal in onDestroy
 * pairs with them even when onCreate returns early. Subscribing sets mPendingSubscribeRequest and
 * mSubscribeStartTime, and the state callbacks or a lost connection clear the flag again.
 * setViewByStatus turns the toggle and the service state into control states and runs after each
 * of these events.
 */
package com.tortanor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltelin.DrawableRes;
import com.teltelin.TeltelinApplication;
import com.teltelin.AppState;
import com.teltelin.LayoutIds;
import com.teltelin.ServiceListener;
import com.teltelin.ServiceManager;
import com.teltelin.Service2;
import com.teltelin.SubscriptionState;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.ViewIds;
import com.teltelin.comm.ConnectionState;
import com.teltelin.comm.message.OutgoingMessage;
import com.teltelin.comm.message.ServiceUpdateMessage;
import com.teltelin.comm.message.ServiceUpdateType;
import com.teltelin.ui.InputValidator;
import com.teltelin.ui.KeyboardUtils;
import com.teltelin.ui.menu.MenuActivity;
import com.teltelin.ui.topbar.TopBarSection;
import com.teltelin.logging.Logger;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class SipSubscribeActivity extends MenuActivity implements ServiceListener,Observer {

	/**
	 * Time in milliseconds (30 s) after the last subscribe call during which a REGISTERING state
	 * counts as still in progress rather than stalled.
	 */
	public static final int TIME_TO_WAIT_FOR_REGISTER = 30 * 1000;

	SharedPreferences mPrefs = null;
	
	/**
	 * Whether the user has SIP turned on. It is loaded from and saved to the "sip_status"
	 * preference.
	 */
	boolean mIsSipStatusChecked = false;
	private EditText mEditUserName;
	private EditText mEditPassword;
	private EditText mEditProxy;
	private Button mBtnLogInOutButton;
	private FrameLayout mLayoutLoginButtonArea;
	private FrameLayout mLayoutLoginArea;
	private Typeface mBoldFont;
	private Typeface mLightFont;
	private TextView mTxtStatus;
	private ImageView mImgStatus;
	private TextView mTxtStatusMessage;
	/**
	 * Set only by subscribe(). If no subscribe has happened it stays 0, so the elapsed time is
	 * huge and any REGISTERING state counts as timed out at once.
	 */
	private long mSubscribeStartTime;
	/**
	 * True between a subscribe request and its outcome. It decides whether a NOT_SUBSCRIBED
	 * callback is reported as a failed login or as a logout.
	 */
	boolean mPendingSubscribeRequest = false;
	/**
	 * The SIP service object held by the group manager. onServiceStateChanged copies incoming
	 * states into it.
	 */
	Service2 mSipService;
	
	@Override
	protected void onDestroy() {
		// Undoes both registrations made at the start of onCreate.
		TeltelinApplication.getInstance().getGroupManager().removeListener(this);
		TeltelinApplication.getInstance().getConnectionManager().deleteObserver(this);
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		TeltelinApplication.getInstance().getGroupManager().addListener(this);
		TeltelinApplication.getInstance().getConnectionManager().addObserver(this);
		
		// Returns before any view lookup, so the fields set below stay null on this path.
		if (!isApplicationReady){
			onApplicationNotReady();
			return;
		}
		mSipService = TeltelinApplication.getInstance().getGroupManager().getService(TServiceId.ESIPServiceId);
		mPrefs = TeltelinApplication.getInstance().getPreferences();
		// The toggle defaults to off when the preference has never been written.
		mIsSipStatusChecked = mPrefs.getBoolean("sip_status", false);

		setContentView(LayoutIds.sip_subscribe);
		
		mBoldFont = TeltelinApplication.getInstance().getTypeface(Strings.font_bold);
		mLightFont = TeltelinApplication.getInstance().getTypeface(Strings.font_light);
		
		((TextView)findViewById(ViewIds.sip_title_text)).setTypeface(mBoldFont);
		((TextView) findViewById(ViewIds.sip_login_title_text)).setTypeface(mBoldFont);
		((TextView) findViewById(ViewIds.sip_user_name_label)).setTypeface(mLightFont);
		((TextView) findViewById(ViewIds.sip_password_label)).setTypeface(mLightFont);
		((TextView) findViewById(ViewIds.sip_proxy_label)).setTypeface(mLightFont);
		
		mEditUserName = (EditText) findViewById(ViewIds.sip_user_name_edit);

        mEditPassword = (EditText) findViewById(ViewIds.sip_password_edit);
		mEditProxy = (EditText) findViewById(ViewIds.sip_proxy_edit);
		mLayoutLoginArea = (FrameLayout) findViewById(ViewIds.sip_login_area);
		mLayoutLoginButtonArea = (FrameLayout) findViewById(ViewIds.sip_login_button_area);
		mBtnLogInOutButton = (Button) findViewById(ViewIds.sip_login_button);
		mImgStatus = (ImageView) findViewById(ViewIds.sip_status_image);
		mTxtStatus = (TextView) findViewById(ViewIds.sip_status_text);
		mTxtStatus.setTypeface(mLightFont);
		mTxtStatusMessage = (TextView) findViewById(ViewIds.sip_status_message);
		mTxtStatusMessage.setTypeface(mLightFont);

		
		mImgStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				// Flips the toggle, saves it synchronously so the next onCreate reads the new
				// value, then redraws the controls.
				if (mIsSipStatusChecked) {
					mIsSipStatusChecked = false;
				} else {
					mIsSipStatusChecked = true;
				}
				SharedPreferences.Editor edtr = mPrefs.edit();
				edtr.putBoolean("sip_status", mIsSipStatusChecked);
				edtr.commit();
				setViewByStatus();
			}
		});
		
		mBtnLogInOutButton.setTypeface(mBoldFont);
		mBtnLogInOutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Requests are sent only when there is a network, the connection manager is
				// connected and SIP is turned on. Otherwise the tap does nothing.
				if (showNoNetwrokDialogIfNeeded()){
					return;
				}
				
				if (!TeltelinApplication.getInstance().getConnectionManager().isConnected() )
					return;

				if (!mIsSipStatusChecked) {
					return;
				}

				SubscriptionState state = mSipService.getState();
				// REGISTERING is grouped with NOT_SUBSCRIBED, so a stalled registration can be
				// retried. Any other state ignores the tap.
				if (state == SubscriptionState.NOT_SUBSCRIBED
						|| state == SubscriptionState.REGISTERING) {
					subscribe();
				} else if (state == SubscriptionState.SUBSCRIBED) {
					unsubscribe();
				}
			}
		});

        // Restores the trimmed values that the last accepted subscribe() saved. The fields are
        // empty when nothing has been saved yet.
        mEditUserName.setText(mPrefs.getString("sip_user_name", null));
        mEditPassword.setText(mPrefs.getString("sip_password", null));
        mEditProxy.setText(mPrefs.getString("sip_proxy", null));
    }

	@Override
	public void onResume() {
		super.onResume();
		
		// When not registered, the toggle image is hidden and a credit message is shown instead of
		// the login status.
		boolean isRegistered = TeltelinApplication.getInstance().getSettingsManager().isRegistered();
		if(isRegistered){
			mTxtStatus.setText(Strings.sip_status_available);
		}
		else{
			mTxtStatus.setText(Strings.sip_status_unavailable);
			mImgStatus.setVisibility(View.INVISIBLE);						
			String message = getString(Strings.sip_credit_message);
			TeltelinApplication.getInstance().getSettingsManager();
			// The currency comes from the preference, with "$" when the key is absent.
			String balanceCurrency = TeltelinApplication.getInstance().getPreferences().getString("BILLING__USER_BALANCE_CURRENCY", "$");
			if(balanceCurrency == null){
				balanceCurrency = TeltelinApplication.getInstance().getSettingsManager().getUserBalance().getCurrency().toString();
			}
			// Fills the "#currency" and "#credit" placeholders. For example, a currency of "$" and
			// a credit balance of 5 put "$" and "5" into the message. The literal 3 is used only
			// when the currency is null.
			message = message.replace("#currency", balanceCurrency)
					  .replace("#credit", balanceCurrency != null? Integer.toString(TeltelinApplication.getInstance().getSettingsManager().getCreditBalance()) : Integer.toString(3));
			
			mTxtStatusMessage.setText(message);
		}
		setViewByStatus();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void setTopMenu() {
		super.setTopMenu();
		mTitleFragment.setTitle(getString(Strings.sip_settings_title));
	}

	/**
	 * Tries to subscribe to the SIP service. User credentials are passed to
	 * the service.
	 */
	final void subscribe() {
		
		String userId;
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		KeyboardUtils.hideKeyboard(imm, new View[]{mEditUserName, mEditPassword, mEditProxy});

		String password, proxy;
		
		// All three inputs are trimmed before validation, combining and saving.
		userId = mEditUserName.getText().toString().trim();
		password = mEditPassword.getText().toString().trim();
		proxy = mEditProxy.getText().toString().trim();
		// SIP user name consists of the name and proxy addresses separated by '@'
		String sipUserName = userId + "@" + proxy;
		InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		KeyboardUtils.hideKeyboard(imm2, new View[]{mEditPassword, mEditProxy});
		String validationRes = InputValidator.validateUserName(userId, TServiceId.ESIPServiceId);
		String pwValidationRes = InputValidator.validatePassword(password);
		String proxyValidationRes = InputValidator.validateProxy(proxy);
		
		// Checks run in the order user name, password, proxy. Only the first error found is shown,
		// and nothing is sent.
		if(validationRes != null) {
			Toast.makeText(this, validationRes, Toast.LENGTH_SHORT).show();
		}
		else if(pwValidationRes != null){
			Toast.makeText(this, pwValidationRes, Toast.LENGTH_SHORT).show();			
		} else if(proxyValidationRes != null){
			Toast.makeText(this, proxyValidationRes, Toast.LENGTH_SHORT).show();			
		}else {			
			// The start time and pending flag must be set before the request goes out, because
			// setViewByStatus and the callbacks read them.
			mSubscribeStartTime = System.currentTimeMillis();
			mPendingSubscribeRequest = true;
			TeltelinApplication.getInstance().getGroupManager().subscribeToService(TServiceId.ESIPServiceId, sipUserName, password);
			
			final SharedPreferences preferences = TeltelinApplication.getInstance().getPreferences();
	    	SharedPreferences.Editor editor = preferences.edit();
	    	editor.putString("sip_user_name", userId);
	    	editor.putString("sip_password", password);
	    	editor.putString("sip_proxy", proxy);
	    	editor.commit();			
			// Locks the fields and the button, with the log-in label, until a state change redraws
			// them through setViewByStatus.
			disableLoginView();
			disableLoginButton(true);
		}
	}

	/**
	 * Tries to log out from the SIP service
	 */
	final void unsubscribe() {
		// Logging out needs a created session. Otherwise the user only gets a dialog with a back
		// button that dismisses it.
		if (!TeltelinApplication.getInstance().getAppState().equals(AppState.SESSION_CREATED)){
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			String txt = getResources().getString(Strings.sip_not_connected_message);
			alertDialog.setMessage(txt);
			
			//Back button
			DialogInterface.OnClickListener back = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			String backStrResId = getResources().getString(Strings.back);
			alertDialog.setButton(backStrResId, back);
			alertDialog.show();
			return;
		}
        ServiceManager sm = TeltelinApplication.getInstance().getGroupManager();
        TServiceId serviceId = TServiceId.ESIPServiceId;
        Service2 selectedService = sm.getService(serviceId);
        // Throws IllegalArgumentException when the group manager has no SIP service.
        if (selectedService == null){
        	throw new IllegalArgumentException("Trying to unsubscribe from a service which doesn't exists");
        }
        SubscriptionState prevState = selectedService.getState();

        // Marks the service REGISTERING before posting the REMOVE message, so the screen shows a
        // request in progress. The previous state is kept so it can be put back.
        selectedService.setState(SubscriptionState.REGISTERING);

        ServiceUpdateMessage upMsg = new ServiceUpdateMessage(
        		serviceId, 
        		ServiceUpdateType.REMOVE, 
        		null, 
        		null);
        try {
    		TeltelinApplication.getInstance().getConnectionManager().getMessageQueue().post(new OutgoingMessage(upMsg));
        }
        catch (IOException e) {
        	// Posting failed, so the previous state is restored and the error is logged. No
        	// message reaches the server.
        	selectedService.setState(prevState);
        	
            Logger.error( "Services:unsubscribeFromService Error poasting the unsubscribe message");
            e.printStackTrace();
        }
	}

	/**
	 * Updates the login controls according to the SIP toggle and the current
	 * SIP service state. A registration that has not finished within
	 * TIME_TO_WAIT_FOR_REGISTER is treated like not subscribed.
	 */
	final void setViewByStatus() {
		// Toggle on: SUBSCRIBED leaves the fields locked and offers log out, while NOT_SUBSCRIBED
		// or a REGISTERING older than 30 s unlocks everything for log in. Toggle off: both of
		// those cases lock everything. A REGISTERING state within the 30 s, or any other state,
		// leaves the controls as they are. For example, after subscribing at t=0, a redraw at
		// t=31000 finds 31000 > 30000 and re-enables log in.
		Logger.debug("setViewByStatus mIsSipStatusChecked=" + mIsSipStatusChecked + ", mSipService.getState()=" + mSipService.getState());
		mImgStatus.setSelected(mIsSipStatusChecked);
		if (mIsSipStatusChecked) {

			if (mSipService.getState() ==  SubscriptionState.SUBSCRIBED) {
				disableLoginView();
				enableLoginButton(false);
			} else if (mSipService.getState() == SubscriptionState.NOT_SUBSCRIBED 
					|| (
						mSipService.getState() == SubscriptionState.REGISTERING 
							&& System.currentTimeMillis()
										- mSubscribeStartTime > TIME_TO_WAIT_FOR_REGISTER)
					) {

				enableLoginView();
				enableLoginButton(true);

			}

		} else if (!mIsSipStatusChecked) {
			if (mSipService.getState() == SubscriptionState.SUBSCRIBED) {
				disableLoginView();
				disableLoginButton(false);
			} else if (
					mSipService.getState() == SubscriptionState.NOT_SUBSCRIBED 
					|| (
						mSipService.getState() == SubscriptionState.REGISTERING
						&& System.currentTimeMillis()
										- mSubscribeStartTime > TIME_TO_WAIT_FOR_REGISTER)
					) {
				disableLoginView();
				disableLoginButton(true);
			}

		}
	}

	private void disableLoginView() {
		mEditUserName.setEnabled(false);
		mEditPassword.setEnabled(false);
		mEditProxy.setEnabled(false);
		// A foreground overlay drawable on the layout shows the disabled look. enableLoginView
		// removes it by setting the foreground to null.
		mLayoutLoginArea.setForeground(getResources().getDrawable(DrawableRes.disabled_overlay));
	}

	/**
	 * logInAction selects the button label: true for log in, false for log out. The same rule
	 * applies in enableLoginButton.
	 */
	private void disableLoginButton(boolean logInAction) {
		mBtnLogInOutButton.setEnabled(false);
		mLayoutLoginButtonArea.setForeground(getResources().getDrawable(DrawableRes.disabled_overlay));
		
		if (logInAction) {
			mBtnLogInOutButton.setText(getString(Strings.sip_log_in));
		} else {
			mBtnLogInOutButton.setText(getString(Strings.sip_log_out));
		}
	}

	private void enableLoginView() {
		mEditUserName.setEnabled(true);
		mEditPassword.setEnabled(true);
		mEditProxy.setEnabled(true);
		mLayoutLoginArea.setForeground(null);
	}

	private void enableLoginButton(boolean logInAction) {
		mBtnLogInOutButton.setEnabled(true);
		mBtnLogInOutButton.setEnabled(true);
		mLayoutLoginButtonArea.setForeground(null);
		if (logInAction) {
			mBtnLogInOutButton.setText(getString(Strings.sip_log_in));
		} else {
			mBtnLogInOutButton.setText(getString(Strings.sip_log_out));
		}
	}
	
	@Override
	protected TopBarSection getSectionName() {
		return TopBarSection.SIP_SETTINGS;
	}

	@Override
	public void onServiceAdded(Service2 service) {
		Logger.info("SipSubscribeActivity:onServiceAdded");
	}

	@Override
	public void onServiceStateChanged(Service2 service) {
		final TServiceId serviceId = service.getServiceId();
		final SubscriptionState serviceState = service.getState();
		// The UI work is posted with runOnUiThread, so this callback does not touch views on the
		// calling thread. Services other than SIP are ignored.
		Logger.info(String.format("SipSubscribeActivity:onServiceStateChanged - serviceId = %s, serviceState = %s", service.getServiceId(), service.getState()));
		switch (serviceId) {
		case ESIPServiceId:
			// Copies the reported state into the held SIP service before the UI runnable reads it.
			mSipService.setState(serviceState);
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
			        // SUBSCRIBED ends a pending request with a success toast. NOT_SUBSCRIBED is
			        // reported as a failed login while a request is pending, and as a logout
			        // otherwise.
			        if (mSipService.getState() == SubscriptionState.SUBSCRIBED) {
			        	Toast.makeText(TeltelinApplication.getInstance().getAppContext(), Strings.sip_subscribe_succeeded, Toast.LENGTH_SHORT).show();
			        	mPendingSubscribeRequest = false;
			        }
			        if (mSipService.getState() == SubscriptionState.NOT_SUBSCRIBED) {
			        	if (mPendingSubscribeRequest ){
			        		Toast.makeText(TeltelinApplication.getInstance().getAppContext(), Strings.sip_subscribe_failed, Toast.LENGTH_SHORT).show();
			        		mPendingSubscribeRequest = false;
			        	}else{
			        		Toast.makeText(TeltelinApplication.getInstance().getAppContext(), Strings.sip_unsubscribed, Toast.LENGTH_SHORT).show();
			        	}
			        }

			        setViewByStatus();
				}
			});
			break;

		default:
			break;
		}

	}

	@Override
	public void onServiceUpdateResult(Service2 service, ServiceUpdateType updateType, int result) {
		Logger.info(String.format("SipSubscribeActivity:onServiceUpdateResult - serviceId = %s, serviceState = %s, updateType = %s, result = %s", service.getServiceId(), service.getState(), updateType, result));
	}

	public void onServiceRemoved(Service2 service) {
		Logger.info("SipSubscribeActivity:onServiceRemoved");
	}
	
	@Override
	public void update(Observable observable, Object state) {
		// The observer argument is cast to ConnectionState, so the connection manager must notify
		// with that type.
		final ConnectionState connState = (ConnectionState) state;
		// A pending subscribe is treated as failed once the connection leaves CONNECTED. The flag
		// is cleared and the fields and log-in button are unlocked so the user can retry.
		if (mPendingSubscribeRequest   && connState != ConnectionState.CONNECTED ){
			Toast.makeText(TeltelinApplication.getInstance().getAppContext(), Strings.sip_subscribe_failed, Toast.LENGTH_SHORT).show();
			mPendingSubscribeRequest = false;
			enableLoginView();
			enableLoginButton(true);
		}		
	}
	
}
