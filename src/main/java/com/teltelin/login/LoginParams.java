package com.teltelin.login;

/**
 * The account a LoginTask signs in with, its optional SIP account, and who hears the outcome
 */
public final class LoginParams {

	final LoginResultListener listener;
	final String username;
	final String password;
	final String sipUsername;
	final String sipPassword;

	public LoginParams(LoginResultListener listener, String username, String password, String sipUsername, String sipPassword) {
		this.listener = listener;
		this.username = username;
		this.password = password;
		this.sipUsername = sipUsername;
		this.sipPassword = sipPassword;
	}
}
