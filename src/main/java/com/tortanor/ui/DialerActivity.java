/*
 * Shows the dialer screen with an extra title-bar view that shows remaining call credit or
 * subscription days and opens the self-care web screen when tapped. While the screen is resumed,
 * it listens to the settings manager for user-info updates and recomputes that view on each
 * update, posting the work to the UI thread. Whether the view shows depends on thresholds and
 * feature switches read from FeatureFlags.
 */
package com.tortanor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltelin.AppState;
import com.teltelin.LayoutIds;
import com.teltelin.TeltelinApplication;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.account.AccountManager2;
import com.teltelin.account.CreditInfo;
import com.teltelin.account.UserInfoListener;
import com.teltelin.analytics.Analytics;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.config.FeatureFlags;
import com.teltelin.ui.menu.MenuActivity;
import com.teltelin.ui.topbar.TopBarSection;

public class DialerActivity extends MenuActivity implements UserInfoListener {

	TextView mFringoutCreditLeft;
	LinearLayout mFringoutStateLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Closes at once when the app state comes before SESSION_CREATED in enum order; the layout
		// and the view fields below are then never set.
		if (TeltelinApplication.getInstance().getAppState().compareTo(AppState.SESSION_CREATED) < 0) {
			finish();
		}
		else {
			setContentView(LayoutIds.teltelin_dialer);
			LayoutInflater inflater = (LayoutInflater) (TeltelinApplication.getInstance().getAppContext())
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mTitleFragment.setTitle(getResources().getString(Strings.dialer_title));
			// Inflated with no parent and then handed to the title fragment, which places it in
			// the title bar.
			mFringoutStateLayout = (LinearLayout) inflater.inflate(LayoutIds.dialerfringoutcredit, null);
			mFringoutCreditLeft = (TextView) mFringoutStateLayout.findViewById(ViewIds.dialerfringoutCreditLeft);
			mFringoutStateLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0)
				{
					Analytics.trackEvent(EventCategory.NAVIGATION, EventAction.FRINGOUT_BUTTON_CLICKED, getLocalClassName(), 0);
					Intent intent = new Intent(DialerActivity.this, SelfCareWebActivity.class);
					startActivity(intent);
				}
			});
			mTitleFragment.addCustomView(mFringoutStateLayout);
		}
	}

	@Override
	protected void setActionBar()
	{
		super.setActionBar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Registered here and removed in onPause, so updates arrive only while the screen is in
		// front; the refresh right after covers changes made while paused.
		AccountManager2 settings = TeltelinApplication.getInstance().getSettingsManager();
		if (settings != null) {
			settings.addUserInfoListener(this);
		}
		updateFringoutImageButton();
	}

	@Override
	protected void onPause()
	{
		AccountManager2 settings = TeltelinApplication.getInstance().getSettingsManager();
		if (settings != null) {
			settings.removeUserInfoListener(this);
		}
		super.onPause();
	}

	@Override
	public void onUserInfoUpdate(CreditInfo creditInfo)
	{

		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				updateFringoutImageButton();
			}
		});
	}

	/**
	 * For pay-as-you-go credit, the view shows when credit is available and the balance is at or
	 * below min_balance_to_show_in_dialer, and a negative balance is shown as 0. For example, a
	 * balance of 2.5 shows as "2.5" and one of -1 shows as "0.0", each followed by the currency.
	 * For subscriptions it shows when days left are at or below the subscription-days flag, and -1
	 * is treated like a large count. Visibility changes only when the matching feature switch is
	 * on; the text is still updated when it is off.
	 */
	final void updateFringoutImageButton()
	{
		AccountManager2 settings = TeltelinApplication.getInstance().getSettingsManager();
		if (settings != null) {
			CreditInfo creditInfo = settings.getCreditInfo();
			float currentBalance = creditInfo.getBalance();
			if (creditInfo.isSubscription() == false) {
				if (settings.isCreditAvailable() && currentBalance <= FeatureFlags.getFloatFlag("min_balance_to_show_in_dialer")) {
					float creditBalance;
					if (currentBalance < 0) {
						creditBalance = 0f;
					}
					else {
						creditBalance = currentBalance;
					}
					mFringoutCreditLeft.setText(creditBalance + " " + creditInfo.getCurrency().toString());

					if (FeatureFlags.isFlagEnabled("featureShow_fringoutCredit")) {
						setTeltelinOutCreditButton(true);
					}
				}
				else {
					if (FeatureFlags.isFlagEnabled("featureShow_fringoutCredit")) {
						setTeltelinOutCreditButton(false);
					}
				}
			}
			else {
				int daysLeft = creditInfo.getDaysLeft();
				if (daysLeft > FeatureFlags.getFloatFlag("min_subscription_days_left_to_show_in_dialer") || daysLeft == -1) {
					if (FeatureFlags.isFlagEnabled("featureShow_fringoutSubscription")) {
						setTeltelinOutCreditButton(false);
					}

				}
				else {
					mFringoutCreditLeft.setText((daysLeft) + " " + getResources().getString(Strings.days_left));
					if (FeatureFlags.isFlagEnabled("featureShow_fringoutSubscription")) {
						setTeltelinOutCreditButton(true);
					}
				}
			}

		}
	}

	/**
	 * 
	 * @param show
	 *            if true show fringout credit link otherwise hidde it
	 */
	private void setTeltelinOutCreditButton(boolean show)
	{
		// INVISIBLE hides the view but keeps its space in the title bar, unlike GONE.
		mFringoutStateLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected TopBarSection getSectionName()
	{
		return TopBarSection.DIALER;
	}
}
