package com.teltelin.account;

/**
 * Told by AccountManager2 of each credit report from the server.
 */
public interface UserInfoListener {
	void onUserInfoUpdate(CreditInfo creditInfo);
}
