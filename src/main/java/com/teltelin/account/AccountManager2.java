package com.teltelin.account;

import android.content.SharedPreferences;

import com.teltelin.ContactsApi;
import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.MessageType;
import com.teltelin.comm.message.UserCreditInfoMessage;
import com.teltelin.credit.CreditInfo;
import com.teltelin.crypto.EncryptedCache;
import com.teltelin.crypto.EncryptionVersion;

/**
 * The user's account: the calling credit the server reports (USER_CREDIT_INFO_MESSAGE; one CreditInfo whose
 * listeners hear each update) and the custom account's login (name in the preferences, password encrypted).
 */
public final class AccountManager2 implements ContactsApi {

	private static final String PASSWORD_ID = "custom_account_password";

	/** The SMS rate text last shown for each number (the chat screen fills and reads it). */
	public static java.util.HashMap<String, String> smsRateCache = new java.util.HashMap<String, String>();

	private CreditInfo creditInfo;
	private final java.util.concurrent.CopyOnWriteArrayList<UserInfoListener> userInfoListeners = new java.util.concurrent.CopyOnWriteArrayList<UserInfoListener>();

	private final MessageObserver creditListener = new MessageObserver() {
		@Override
		public void onMessage(Message2 message) {
			onCreditInfo(((UserCreditInfoMessage) message).getCreditInfo());
		}
	};

	@Override
	public void start() {
		TeltelinApplication.getInstance().getConnectionManager().getMessageDispatcher().addObserver(MessageType.USER_CREDIT_INFO_MESSAGE,
				creditListener);
	}

	@Override
	public void release() {
		TeltelinApplication.getInstance().getConnectionManager().getMessageDispatcher().removeObserver(MessageType.USER_CREDIT_INFO_MESSAGE,
				creditListener);
	}

	/**
	 * The first credit report becomes the credit; later ones update it, so its listeners hear them. Then the
	 * user info listeners are told.
	 */
	void onCreditInfo(CreditInfo newer) {
		CreditInfo current;
		synchronized (this) {
			if (creditInfo == null) {
				creditInfo = newer;
			} else {
				creditInfo.update(newer);
			}
			current = creditInfo;
		}
		for (UserInfoListener listener : userInfoListeners) {
			listener.onUserInfoUpdate(current);
		}
	}

	public void addUserInfoListener(UserInfoListener listener) {
		userInfoListeners.addIfAbsent(listener);
	}

	public void removeUserInfoListener(UserInfoListener listener) {
		userInfoListeners.remove(listener);
	}

	/** The user's credit; null until the server reported it. */
	public synchronized CreditInfo getCreditInfo() {
		return creditInfo;
	}

	public CreditInfo getCredit() {
		return getCreditInfo();
	}

	public CreditInfo getBalanceInfo() {
		return getCreditInfo();
	}

	public CreditInfo getUserBalance() {
		return getCreditInfo();
	}

	/** The balance in whole units; 0 without credit. */
	public synchronized int getCreditBalance() {
		return creditInfo == null ? 0 : (int) creditInfo.getBalance();
	}

	public synchronized boolean isCreditAvailable() {
		return creditInfo != null && !creditInfo.isUnavailable();
	}

	/** No credit report has come yet. */
	public synchronized boolean isFirstTime() {
		return creditInfo == null;
	}

	/** Tells the credit's listeners again, so screens show the current credit. */
	public synchronized void refreshUserInfo() {
		if (creditInfo != null) {
			creditInfo.update(creditInfo);
		}
	}

	public void requestUserInfoUpdate() {
		refreshUserInfo();
	}

	/**
	 * The self-care site (flag url_self_care) logged in with the billing credentials; the credit purchase page
	 * when buyCredit.
	 */
	public static String buildSelfCareUrl(String billingUser, String billingPassword, boolean buyCredit) {
		try {
			return com.teltelin.config.FeatureFlags.getString("url_self_care") + "?user=" + java.net.URLEncoder.encode(billingUser, "UTF-8")
					+ "&password=" + java.net.URLEncoder.encode(billingPassword, "UTF-8") + (buyCredit ? "&page=buy" : "");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A negative balance is not shown (flag billing_hideNegativeBalance). */
	public boolean shouldHideNegativeBalance() {
		return com.teltelin.config.FeatureFlags.isEnabled("billing_hideNegativeBalance");
	}

	/** The SIP service is subscribed and switched on. */
	public boolean isRegistered() {
		return TeltelinApplication.getInstance().getGroupManager().isServiceEnabled(TServiceId.ESIPServiceId);
	}

	private static SharedPreferences prefs() {
		return TeltelinApplication.getInstance().getPreferences();
	}

	public boolean isLoggedIn() {
		return prefs().getBoolean("custom_account_logged_in", false);
	}

	public void setLoggedIn(boolean loggedIn) {
		prefs().edit().putBoolean("custom_account_logged_in", loggedIn).commit();
	}

	public String getUsername() {
		return prefs().getString("custom_account_username", null);
	}

	public void setUsername(String username) {
		prefs().edit().putString("custom_account_username", username).commit();
	}

	public String getPassword() {
		return new EncryptedCache(TeltelinApplication.getInstance().getAppContext()).getValue(PASSWORD_ID, null, EncryptionVersion.VERSION_4);
	}

	/** Stores the password encrypted; null removes it. */
	public void setPassword(String password) {
		EncryptedCache cache = new EncryptedCache(TeltelinApplication.getInstance().getAppContext());
		if (password == null) {
			cache.remove(PASSWORD_ID);
		} else {
			cache.save(PASSWORD_ID, password);
		}
	}
}
