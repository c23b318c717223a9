/*
 * Shows the screen for users who got no code: creating it sets the PENDING_VALIDATION state and
 * records a screen-view analytics event.
 */
package com.tortanor.ui.register;

import android.content.Intent;
import android.os.Bundle;

import com.teltelin.AppState;
import com.teltelin.TeltelinApplication;
import com.teltelin.analytics.Analytics;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;

public class BaseUserNoCodeActivity extends BaseUserRegistrationDialogActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        TeltelinApplication.getInstance().setState(AppState.PENDING_VALIDATION);
        Analytics.trackEvent(EventAction.VIEW_NO_CODE_SCREEN,
                EventCategory.SCREEN_VIEWS);
	}

	/**
	 * Class that callers launch for this screen.
	 */
	static Class getNoCodeClass() {
		return UserNoSmsCodeActivity.class;
	}

	/**
	 * Reopens the registration screen with CLEAR_TOP, replacing any flags already set, without
	 * finishing this activity.
	 */
	protected void closeActivityAndGoToRegistration() {
		Intent i = new Intent(this, BaseUserRegistrationActivity.getRegisterClass());
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setIntentProperties(i);
        startActivity(i);
	}

}
