/*
 * Shows a welcome screen that applies the app fonts to its texts, shows the terms and privacy
 * links only when their URLs are configured, and moves on when continue is tapped. onCreate sets
 * the layout before buildUI looks up views. setListeners runs after buildUI because it needs
 * continueButton. Back sends the task to the background instead of closing the screen. Continue
 * reports an analytics event and may stop at a no-network dialog. Otherwise it opens the legal or
 * registration screen, depending on a flag, and finishes this one.
 */
package com.tortanor.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.config.FeatureFlags;
import com.tortanor.ui.register.BaseUserRegistrationActivity;

public class WelcomeScreen extends BaseTeltelinActivity {
	
	Button continueButton;
	TextView termsOfUseText;
	TextView privacyPolicyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.welcomeScreen);
		
		buildUI();
		setListeners();
	}

	private void buildUI() {
		ViewGroup mainLayout = (ViewGroup) findViewById(ViewIds.welcomeContainer);
		continueButton = (Button)findViewById(ViewIds.continueButton);
		termsOfUseText = (TextView)findViewById(ViewIds.termsOfUseText);
		privacyPolicyText = (TextView)findViewById(ViewIds.privacyPolicyText);
		Typeface regularTypeFace = TeltelinApplication.getInstance().getTypeface(Strings.regularFont);
		Typeface boldTypeface =  TeltelinApplication.getInstance().getTypeface(Strings.boldFont);
		
		// Only direct children of the container get the regular font; nested text views keep their
		// own, and the button and link texts are set to bold just below.
		for (int i = 0; i < mainLayout.getChildCount(); ++i) {
			if (mainLayout.getChildAt(i) instanceof TextView) {
				((TextView)mainLayout.getChildAt(i)).setTypeface(regularTypeFace);
			}
		}
		continueButton.setTypeface(boldTypeface);
		// Clearing the transformation method shows the button label exactly as written, without
		// any case change the theme would apply.
		continueButton.setTransformationMethod(null);
		termsOfUseText.setTypeface(boldTypeface);
		privacyPolicyText.setTypeface(boldTypeface);
		
		String termsOfService = FeatureFlags.getString("url_legalTerms");
		// A null or empty URL hides the link view entirely. Otherwise the localized label becomes
		// an anchor, and LinkMovementMethod is needed for a tap to open it.
		if (!TextUtils.isEmpty(termsOfService)) {
			termsOfUseText.setText(Html.fromHtml("<a href=\"" + termsOfService + "\">" +
					getResources().getString(Strings.termsOfUse) + "</a>"));
			termsOfUseText.setClickable(true);
			termsOfUseText.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			termsOfUseText.setVisibility(View.GONE);
		}
		
		String privacyPolicy = FeatureFlags.getString("url_privacy");
		if (!TextUtils.isEmpty(privacyPolicy)) {
			privacyPolicyText.setText(Html.fromHtml("<a href=\"" + privacyPolicy + "\">" +
					getResources().getString(Strings.privacyPolicy) + "</a>"));
			privacyPolicyText.setClickable(true);
			privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			privacyPolicyText.setVisibility(View.GONE);
		}
	}

	private void setListeners() {
		continueButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onContineButtonClicked();
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back keeps this activity alive behind other apps and reports the key as handled.
			moveTaskToBack(true);
			break;
		default:
			processed = super.onKeyDown(keyCode, event);
			break;
		}
		
		return processed;
	}

	final void onContineButtonClicked() {
		//tracking
		reportEvent(EventCategory.USER_ACTIONS_V1, EventAction.TAP_ON_CONTINUE);
		
		// If this returns true, a dialog was shown and the screen stays; the tap event has already
		// been reported.
		if (showNoNetwrokDialogIfNeeded("featureEnable_wifiOnlyOnRegistration")) {
			return;
		}
		
		Intent intent = null;
		// The legal screen comes first when the flag is on; otherwise the class returned by
		// getRegisterClass opens directly.
		if (FeatureFlags.getBoolean("registration_show_terms_before_registration")) {
			intent = new Intent(this, LegalScreen.class);
		} else {
			intent = new Intent(this, BaseUserRegistrationActivity.getRegisterClass());
		}
		setIntentProperties(intent);
		startActivity(intent);
		// Finishing removes this screen, so back from the next screen does not return here.
		this.finish();
	}
}
