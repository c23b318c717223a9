package com.tortanor.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltelin.AppState;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.TeltelinApplication;
import com.teltelin.ViewIds;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;
import com.tortanor.ui.register.BaseUserRegistrationActivity;

/**
 * Terms screen, shown before registration (from the splash or the welcome screen) or after the
 * activation code was accepted. Accepting goes on to registration, or, after validation, marks
 * the user validated and lets the splash follow the login to the home screen.
 */
public class LegalScreen extends BaseTeltelinActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.legal_screen);

		setLink((TextView) findViewById(ViewIds.legalTermsLink), FeatureFlags.getString("url_legalTerms"), Strings.termsOfUse);
		setLink((TextView) findViewById(ViewIds.legalPrivacyLink), FeatureFlags.getString("url_privacy"), Strings.privacyPolicy);

		Button acceptButton = (Button) findViewById(ViewIds.legalAcceptButton);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAccepted();
			}
		});
	}

	private void setLink(TextView view, String url, int textResId) {
		if (TextUtils.isEmpty(url)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(Html.fromHtml("<a href=\"" + url + "\">" + getString(textResId) + "</a>"));
			view.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	final void onAccepted() {
		reportEvent(EventCategory.USER_ACTIONS_V1, EventAction.TAP_ON_CONTINUE);
		AppState state = TeltelinApplication.getInstance().getAppState();
		Logger.info("LegalScreen:onAccepted state=" + state);
		Intent intent;
		if (state == AppState.VALIDATION_STARTED || state == AppState.PENDING_VALIDATION
				|| state == AppState.PENDING_AUTOMATIC_VALIDATION) {
			// Terms shown after validation: the activation is complete once they are accepted.
			SharedPreferences.Editor editor = TeltelinApplication.getInstance().getPreferences().edit();
			editor.putBoolean("USER_VALIDATED", true);
			editor.commit();
			TeltelinApplication.getInstance().saveUserDataAfterActivation();
			intent = new Intent(this, SplashActivity.class);
		} else {
			if (showNoNetwrokDialogIfNeeded("featureEnable_wifiOnlyOnRegistration")) {
				return;
			}
			intent = new Intent(this, BaseUserRegistrationActivity.getRegisterClass());
		}
		setIntentProperties(intent);
		startActivity(intent);
		finish();
	}
}
