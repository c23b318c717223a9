/*
 * Code-entry screen that completes SMS or call validation. Four one-digit fields are handled
 * together by a ValidationCodeFieldManager, which is also given the activate button. refreshUI
 * sets the button label and the visibility of the "calling now" text from the cached registration
 * state. A new intent clears the entered digits before the parent handles it. Back cancels the
 * pending SMS or call. sendActivationRequest submits the manager's code while the code layout is
 * visible and otherwise defers to the parent.
 */
package com.tortanor.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltelin.TeltelinApplication;
import com.teltelin.RegistrationState;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.logging.Logger;

import java.util.ArrayList;

public class LandlineValidationActivity extends UserValidationActivity {
	ValidationCodeFieldManager mCodeView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buildUI();
		refreshUI();
	}

	@Override
	protected void handleIntent(Intent intent) {
		// This guards the case where handleIntent runs before buildUI has created the manager.
		if (mCodeView != null) {
			mCodeView.clearCode();
		}

		super.handleIntent(intent);
	}

	private void refreshUI() {
		TextView callingNowTextView = (TextView) findViewById(ViewIds.calling_now_text);
		Button activateBtn = (Button) findViewById(ViewIds.activate_button);

		final RegistrationState registrationState = TeltelinApplication.getInstance().getProfileCache().getRegistrationState();

		if (registrationState.isSmsValidation()) {
			callingNowTextView.setVisibility(View.GONE);

			activateBtn.setText(getString(Strings.activate_sms));
		}
		else if (registrationState.isCallValidation()) {
			callingNowTextView.setVisibility(View.VISIBLE);

			activateBtn.setText(getString(Strings.activate_call));
		}
		else {
			Logger.error("LandlineValidationActivity refreshUI: this case is not supported " + registrationState);
		}
	}

	private void buildUI() {
		mCodeViewLayout = (LinearLayout) findViewById(ViewIds.code_view_layout);
		EditText codeEdit1 = (EditText) findViewById(ViewIds.code_digit_1);
		EditText codeEdit2 = (EditText) findViewById(ViewIds.code_digit_2);
		EditText codeEdit3 = (EditText) findViewById(ViewIds.code_digit_3);
		EditText codeEdit4 = (EditText) findViewById(ViewIds.code_digit_4);

		// Focus starts on the first digit so typing begins at the start of the code.
		codeEdit1.requestFocus();

		// The order in which fields are added is the digit order the manager works with.
		ArrayList<EditText> fields = new ArrayList<EditText>();
		fields.add(codeEdit1);
		fields.add(codeEdit2);
		fields.add(codeEdit3);
		fields.add(codeEdit4);

		mCodeView = new ValidationCodeFieldManager(this, fields, mActivateBtn);
		mCodeView.setupWatchers();
		// onCodeChanged is called once after the watchers are attached, so the state for the
		// initial contents is applied before any typing.
		mCodeView.onCodeChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final RegistrationState registrationState = TeltelinApplication.getInstance().getProfileCache().getRegistrationState();

			if (registrationState.isSmsValidation()) {
				// The cancel is issued before the parent sees the key, whatever the parent then
				// does with it.
				registrationState.cancelSms(null);
			}
			else if (registrationState.isCallValidation()) {
				registrationState.cancelCall(null);
			}
			else {
				Logger.error("LandlineValidationActivity onKeyDown: this case is not supported " + registrationState);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void sendActivationRequest() {
		// The visibility of the code layout, not the registration state, decides which request is
		// sent.
		if (mCodeViewLayout.getVisibility() == View.VISIBLE) {
			sendActivationRequest(mCodeView.getCode());
		}
		else {
			super.sendActivationRequest();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			// The loop only moves forward and index i-1 has already been checked, so focus moves
			// back at most one field per key release; for example, an empty focused third field
			// passes focus to the second.
			for (int i = 0; i < mCodeView.codeFields.size(); i++) {
				EditText currentCodeField = mCodeView.codeFields.get(i);
				// delete in an empty field (other than the first) moves focus to the previous field

				if (i > 0 && currentCodeField.isFocused() && currentCodeField.getText().length() == 0) {
					mCodeView.codeFields.get(i - 1).requestFocus();
				}
			}
		}

		return super.onKeyUp(keyCode, event);
	}

}
