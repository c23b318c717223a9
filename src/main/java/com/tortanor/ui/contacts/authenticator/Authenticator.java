/*
 * Answers the system's AccountManager requests for the sync account through the binder that
 * AuthenticatorService returns. Only addAccount leads to a screen. It returns an intent instead of
 * a result, and AccountManager launches it. The other calls either answer at once from fixed
 * values or throw for operations the account type does not offer.
 */
package com.tortanor.ui.contacts.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Authenticator of the app's contacts-sync account type (com.m2.sync). The account is added by
 * the app itself once the user is registered; adding one from the system settings opens
 * AuthenticatorActivity, which says so. The account holds no tokens.
 */
final class Authenticator extends AbstractAccountAuthenticator {
	private final Context context;

	Authenticator(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		Intent intent = new Intent(context, AuthenticatorActivity.class);
		// The response goes along in the intent, so AuthenticatorActivity can report back to the
		// caller that asked for the account.
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		Bundle bundle = new Bundle();
		// Always reports success, because there are no credentials to check.
		bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
		return bundle;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		Bundle bundle = new Bundle();
		// Returns an error bundle instead of a token, so callers get a failure reply rather than
		// an exception.
		bundle.putString(AccountManager.KEY_ERROR_MESSAGE, "no auth tokens for " + account.type);
		return bundle;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		Bundle bundle = new Bundle();
		// Only an empty or null feature request is satisfied: for example, features ["x"] gives
		// false and an empty array gives true.
		bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, features == null || features.length == 0);
		return bundle;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		throw new UnsupportedOperationException();
	}
}
