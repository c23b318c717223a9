/*
 * Shows the account self-care web page and the account credit above it. The page loads only once a
 * particular service is subscribed: if it is not, onCreate shows a wait dialog, registers a
 * service listener and starts a 30 second timer. Whichever comes first decides the outcome: a
 * SUBSCRIBED state change cancels the timer and loads the page, while the timeout or a failed ADD
 * update cancels it and shows a dialog whose OK closes the activity. A user info listener,
 * registered on resume and removed on destroy, keeps the credit label current, and onDestroy also
 * cancels the timer and removes the service listener.
 */
package com.tortanor.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.Service2;
import com.teltelin.ServiceListener;
import com.teltelin.ServiceManager;
import com.teltelin.Strings;
import com.teltelin.SubscriptionState;
import com.teltelin.TServiceId;
import com.teltelin.ViewIds;
import com.teltelin.account.AccountManager2;
import com.teltelin.account.CreditInfo;
import com.teltelin.account.UserInfoListener;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.comm.message.ServiceUpdateType;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the self-care site in a WebView. It first waits up to TIMEOUT_FOR_SUBSCRIPTION for the
 * teltelinOut service to be subscribed.
 */
public class SelfCareWebActivity extends BaseWebViewActivity implements UserInfoListener {
	
	/**
	 * Dialog ids passed to showDialog and dismissDialog and built in onCreateDialog.
	 */
	private static final int DLG_PLEASE_WAIT_ID 							= 2017;
	private static final int DLG_SUB_FAILED_ID							= 2018;
	/**
	 * In milliseconds as Timer.schedule takes it, so the wait lasts 30 seconds.
	 */
	private static final int TIMEOUT_FOR_SUBSCRIPTION							= 30000;

	/**
	 * Replaces the WebView's default user agent for every request the page makes.
	 */
	private static final String CUSTOM_USER_AGENT = "Mozilla/5.0 (Linux; U; Android 2.2; en-gb; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	public static final String IS_GO_TO_BUY_CREDIT = "IS_GO_TO_BUY_CREDIT";
	
	String mNewPageUrl;
	TextView mFringoutCredit;
	
	Timer mTimeoutTimer;
	
	private TimerTask mTimeOutTask;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(LayoutIds.selfCareWebActivity);
		
		Typeface typeFaceBold = TeltelinApplication.getInstance().getTypeface(Strings.fontBold);
		
		// Either the action bar or the layout's own title bar is shown, never both.
		if (FeatureFlags.getBoolean("use_action_bar"))
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(Strings.selfCareTitle));
			LinearLayout title = (LinearLayout)findViewById(ViewIds.titleBar);
			title.setVisibility(View.GONE);
			
		}
		else
		{
		
		getSupportActionBar().hide();
		getSupportActionBar().setTitle("");
		}
		
		((TextView)findViewById(ViewIds.titleText)).setTypeface(typeFaceBold);
		
		mFringoutCredit =  ((TextView)findViewById(ViewIds.fringoutCredit));
		mFringoutCredit.setTypeface(typeFaceBold);
		
		
		setupWebViewSettings(ViewIds.webView);
		
		mWebView.getSettings().setUserAgentString(CUSTOM_USER_AGENT);



	    // check if service has already been subscribed, 
	    // if it has and the web page is loaded, then no need to wait for this service
	    ServiceManager services = TeltelinApplication.getInstance().getGroupManager();
	    // Without the service manager or the teltelinOut service the page cannot be loaded, so the
	    // activity closes.
	    if (services == null)
	    {
	    	Logger.error("SelfCareWebActivity:onCreate services is null");
	    	finish();
	    	return;
	    }
	    
	    Service2 teltelinOutService = services.getService(TServiceId.EfringOut);
	    if (teltelinOutService == null)
	    {
	    	Logger.error("SelfCareWebActivity:onCreate dialPlus serviceInfo is null");
	    	finish();
	    	return;
	    }
	    
	    
	    // A recreated activity restores the WebView's saved state instead of loading the URL
	    // again.
	    if (teltelinOutService.isSubscribed()){
	    	if (savedInstanceState != null){
	    		mWebView.restoreState(savedInstanceState);
	    	} else {
	    		loadSCWebsite();
	    	}
	    } else{
			showDialog(DLG_PLEASE_WAIT_ID);
			services.addListener(mServicesListener);
		    mTimeoutTimer = new Timer();
		    // The task runs on the Timer's own thread, which is why onSubscriptionFailed moves its
		    // dialog work onto the UI thread.
		    mTimeOutTask = new TimerTask(){
				public void run() {
					Logger.info("SelfCareWebActivity.TimerTask:run");
					SelfCareWebActivity.this.onSubscriptionFailed();
				};
		    };
		    mTimeoutTimer.schedule(mTimeOutTask, TIMEOUT_FOR_SUBSCRIPTION);
	    } 	
	}

	@Override
	protected void onStop() {
		super.onStop();
		AccountManager2 settingsManager = TeltelinApplication.getInstance().getSettingsManager();
		// Each stop asks for fresh user info; until destroy, replies still reach onUserInfoUpdate.
		settingsManager.requestUserInfoUpdate();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		
    	// The timer is null when the service was already subscribed at creation.
    	if(mTimeoutTimer != null) mTimeoutTimer.cancel();
		AccountManager2 accountManager = TeltelinApplication.getInstance().getSettingsManager();
		if(accountManager != null)
			accountManager.removeUserInfoListener(this);
	    ServiceManager services = TeltelinApplication.getInstance().getGroupManager();
	    if (services == null)
	    {
	    	Logger.error("SelfCareWebActivity:onDestroy services is null");
	    	return;
	    }
	    
	    // Without this the service manager would keep a listener that calls back into a finished
	    // activity.
	    services.removeListener(mServicesListener);
	}


	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;
		
	    if (dialogId == DLG_PLEASE_WAIT_ID)
	    {
	    	ProgressDialog progressDlg = new ProgressDialog(this);
	    	dialog = progressDlg;
	    	progressDlg.setTitle(Strings.pleaseWaitTitle);
	    	progressDlg.setMessage(getString(Strings.pleaseWaitMessage));
	    }
	    else if (dialogId == DLG_SUB_FAILED_ID)
	    {
	    	AlertDialog subFailDlg = new AlertDialog.Builder(this).create();
	    	dialog = subFailDlg;
	        subFailDlg.setMessage(getString(Strings.subscriptionFailedMessage));
	        subFailDlg.setButton(getString(Strings.ok), new DialogInterface.OnClickListener()
	        {
		        public void onClick(DialogInterface dialog, int which)
	    		{
		        	dialog.dismiss();
	        		SelfCareWebActivity.this.finish();
	    		}
	        });
	    }
	    else
	    {
	    	// Other dialog ids are left to the superclass.
	    	dialog = super.onCreateDialog(dialogId);
	    }
	    
	    return dialog;
	}


	/**
	 * Construct the URL with all required parameters and load the URL into WebView 
	 */
	protected void loadSCWebsite() 
	{
		Intent thisIntent = getIntent();
		
		
		boolean isGoToBuyCredit = thisIntent.getBooleanExtra(IS_GO_TO_BUY_CREDIT, false);
		String url = AccountManager2.buildSelfCareUrl(TeltelinApplication.getInstance().getBillingUsername(), TeltelinApplication.getInstance().getBillingPassword(), isGoToBuyCredit);
		
		// the url carries the account credentials, so it is not written to the log or sent to analytics
		Logger.debug("SelfCareWebActivity: onCreate: loading url");
		
		TeltelinApplication.getInstance().getAnalyticsTracker().trackEvent(EventCategory.USER_ACTIONS_V1, EventAction.MY_ACCOUNT_LOGIN, null, 0);
		mWebView.loadUrl(url);
	}

    
	/**
	 * called when subscription failed or time out
	 */
    protected void onSubscriptionFailed(){
    	// Stops the timeout when the failure came from the service listener; when the timer itself
    	// fired, the extra cancel has no effect.
    	mTimeoutTimer.cancel();
    	runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// The wait dialog is dismissed before the failure dialog is shown; the failure
				// dialog's OK button finishes the activity.
				SelfCareWebActivity.this.dismissDialog(DLG_PLEASE_WAIT_ID);
				showDialog(DLG_SUB_FAILED_ID);
								
			}});
		
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// The listener is added on every resume and removed at destroy. Credit updates may arrive
		// off the UI thread, so onUserInfoUpdate posts to it.
		AccountManager2 accountManager = TeltelinApplication.getInstance().getSettingsManager();
		// The listener is added on each resume but removed only at destroy.
		if(accountManager != null)
			accountManager.addUserInfoListener(this);
		
		if (FeatureFlags.getBoolean("featureShow_balance_in_settings"))
			updateFringoutCredit();
		else
			mFringoutCredit.setVisibility(View.INVISIBLE);
	}
	
	
	/*
	 * UserInfoListener
	 */
	
	@Override
	public void onUserInfoUpdate(CreditInfo creditInfo) {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				updateFringoutCredit();
				
			}});
		
	}

	final void updateFringoutCredit()
	{
		AccountManager2 accountManager = TeltelinApplication.getInstance().getSettingsManager();
		if (accountManager != null)
		{
			CreditInfo balance = accountManager.getCreditInfo();
			float amount = balance.getAmount();
			// An unavailable balance clears the label rather than showing an amount.
			if (balance.isUnavailable())
			{
				mFringoutCredit.setText("");
			}
			else
			{
				// Both checks together pass only for negative amounts, so with hiding on, -3.5 is
				// shown as 0.00 followed by the currency, while 0.5 shows as 0.50.
				if (accountManager.shouldHideNegativeBalance() && (amount <= 1.0F) && (amount < 0.0F)) {
					amount = 0.0F;
				}
				mFringoutCredit.setText(String.format("%.2f", amount) + " " + balance.getCurrency().toString());
			}
		}
	}
	
	
	//Listens for the service changes
	private ServiceListener mServicesListener = new ServiceListener(){
		public void onServiceStateChanged(Service2 serviceInfo)
		{
			// Changes to other services are ignored.
			if (serviceInfo.getServiceId() == TServiceId.EfringOut)
			{
				Logger.debug("SelfCareWebActivity:onServiceStateChanged state = " + serviceInfo.getState());
				if (serviceInfo.getState() == SubscriptionState.SUBSCRIBED)
				{
					Logger.debug("SelfCareWebActivity:onServiceStateChanged subscribed to dialPlus service");
					// Cancelled before loading so the timeout cannot later fire the failure dialog
					// over a loaded page.
					mTimeoutTimer.cancel();
					SelfCareWebActivity.this.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							SelfCareWebActivity.this.loadSCWebsite();
	            			SelfCareWebActivity.this.dismissDialog(DLG_PLEASE_WAIT_ID);
						}
					});					
				}
			}
		}

		public void onServiceUpdateResult(Service2 serviceInfo, ServiceUpdateType type, int reason)
		{
			if (serviceInfo.getServiceId() == TServiceId.EfringOut)
			{
				Logger.debug("SelfCareWebActivity:onServiceUpdateResult type=" + type + " result=" + reason);
				// Only ADD results for this service count; any reason other than 1 goes down the
				// failure path.
				if (type == ServiceUpdateType.ADD && reason != 1)
					onSubscriptionFailed();				
			}
		}

		public void onServiceAdded(Service2 serviceInfo)
		{
		}		
	};
}
