/*
 * Welcome screen shown before registration. Its sign-up button opens the registration activity and
 * finishes this one. When the application is not ready, onApplicationNotReady is called and no
 * layout is set. It also defines address-book access dialogs by id through the
 * showDialog/onCreateDialog mechanism. Allowing access stores a flag in the application's shared
 * preferences. Denying the first dialog opens a follow-up dialog, and the id 2 variant of that
 * follow-up also opens registration when access is allowed.
 */
package com.tortanor.ui.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.tortanor.ui.BaseTeltelinActivity;

public class RegisterSplashActivity extends BaseTeltelinActivity {
	private final static int ADDRESS_BOOK_ACCESS_DIALOG = 0;
	private final static int ADDRESS_BOOK_ACCESS_DIALOG_AFTER_DENY = 1;
	private final static int ADDRESS_BOOK_ACCESS_DIALOG_AFTER_DENY_AFTER_REGISTER = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!isApplicationReady) {
			onApplicationNotReady();
		}
		else {
			setContentView(LayoutIds.register_splash);

			Button signUpBtn = (Button) findViewById(ViewIds.sign_up_button);
			signUpBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openRegisterActivity();
				}
			});
		}
	}

	final void openRegisterActivity() {
		// getRegisterClass picks the registration activity; calling finish afterwards removes this
		// screen, so back does not return to it.
		Intent intent = new Intent(this, BaseUserRegistrationActivity.getRegisterClass());
		setIntentProperties(intent);
		startActivity(intent);
		finish();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);

		// Ids 1 and 2 build the same dialog and differ only in what happens after Allow.
		switch (id) {
			case ADDRESS_BOOK_ACCESS_DIALOG:
			{
				adb.setTitle(getString(Strings.address_book_access_title));
				adb.setMessage(getString(Strings.address_book_access_message));

				adb.setPositiveButton(Strings.allow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// set that user approved phone book access
						final TeltelinApplication app = TeltelinApplication.getInstance();
						SharedPreferences.Editor ed = app.getPreferences().edit();
						ed.putBoolean("user_approved_phonebook_access", true);
						// commit writes synchronously, so the flag is stored before the dialog
						// closes.
						ed.commit();
						dialog.cancel();
					}
				});

				adb.setNegativeButton(Strings.deny, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int ID) {
						dialog.cancel();
						// Denying the first request shows the follow-up dialog with the after-deny
						// message.
						showDialog(ADDRESS_BOOK_ACCESS_DIALOG_AFTER_DENY);
					}
				});

				Dialog dialog = adb.create();
				return dialog;
			}
			case ADDRESS_BOOK_ACCESS_DIALOG_AFTER_DENY:
			case ADDRESS_BOOK_ACCESS_DIALOG_AFTER_DENY_AFTER_REGISTER:
			{
				adb.setTitle(getString(Strings.address_book_access_title));
				adb.setMessage(getString(Strings.address_book_access_after_deny_message));

				adb.setPositiveButton(Strings.allow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// set that user approved phone book access
						final TeltelinApplication app = TeltelinApplication.getInstance();
						SharedPreferences.Editor ed = app.getPreferences().edit();
						ed.putBoolean("user_approved_phonebook_access", true);
						ed.commit();

						dialog.cancel();
						// id is the method's final parameter captured by the listener; only id 2
						// continues to registration, while id 1 just closes.
						if (id == ADDRESS_BOOK_ACCESS_DIALOG_AFTER_DENY_AFTER_REGISTER) {
							openRegisterActivity();
						}
					}
				});

				adb.setNegativeButton(Strings.not_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int ID) {
						dialog.cancel();
					}
				});
				Dialog dialog = adb.create();
				return dialog;
			}
		}

		// Unknown ids fall through to the framework.
		return super.onCreateDialog(id);
	}
}
