package com.teltelin.ui;

import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;

import java.util.regex.Pattern;

/**
 * Checks account fields typed by the user; each check returns the error to show, or null
 */
public final class InputValidator {

	/** SIP user part: letters, digits and the unreserved marks */
	static final Pattern SIP_USER = Pattern.compile("[A-Za-z0-9_.!~*'()&=+$,;?/-]+");
	static final Pattern USER = Pattern.compile("[A-Za-z0-9_.@+-]+");
	/** host or IPv4 address with an optional port */
	static final Pattern PROXY = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9.-]*[A-Za-z0-9])?(:\\d{1,5})?");

	private InputValidator() {
	}

	public static String validateUsername(String username, TServiceId service) {
		if (username == null || username.trim().length() == 0) {
			return text(Strings.error_username_empty);
		}
		Pattern pattern = service == TServiceId.ESIPServiceId ? SIP_USER : USER;
		return pattern.matcher(username).matches() ? null : text(Strings.error_username_invalid);
	}

	public static String validateUserName(String username, TServiceId service) {
		return validateUsername(username, service);
	}

	public static String validatePassword(String password) {
		return password == null || password.length() == 0 ? text(Strings.error_password_empty) : null;
	}

	public static String validateProxy(String proxy) {
		if (proxy == null || proxy.length() == 0) {
			return text(Strings.error_proxy_empty);
		}
		return PROXY.matcher(proxy).matches() ? null : text(Strings.error_proxy_invalid);
	}

	private static String text(int resId) {
		return TeltelinApplication.getInstance().getAppContext().getString(resId);
	}
}
