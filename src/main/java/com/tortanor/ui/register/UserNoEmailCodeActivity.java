/*
 * Screen for an emailed code that has not arrived. It shows the user id passed in the launching
 * intent, resends the request with EMAIL activation, or returns to registration so the user can
 * edit the id.
 */
package com.tortanor.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltelin.LayoutIds;
import com.teltelin.ViewIds;
import com.teltelin.comm.registration.ActivationMethod;

public class UserNoEmailCodeActivity extends BaseUserNoCodeActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.user_no_email_code);

		Intent intent = getIntent();
		// Both extras are stored in inherited fields before any button can trigger a resend; a
		// missing extra leaves the field null.
		mUserId = intent.getStringExtra("USER_PHONE_NMBER");
		mCountryPrefixCode = intent.getStringExtra("COUNTRY_CODE");

		TextView phoneNumberText = (TextView) findViewById(ViewIds.user_id_text);
		phoneNumberText.setText(mUserId);

		Button sendAgainButton = (Button) findViewById(ViewIds.send_again_button);
		sendAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Each tap sends a new request using the stored id and country code.
				sendRegistrationRequest(ActivationMethod.EMAIL);
			}
		});

		Button editNumberButton = (Button) findViewById(ViewIds.edit_user_id_button);
		editNumberButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				closeActivityAndGoToRegistration();
			}
		});
	}

}
