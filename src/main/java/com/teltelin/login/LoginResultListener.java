package com.teltelin.login;

/**
 * Outcome of a LoginTask, on the main thread
 */
public interface LoginResultListener {

	void onSuccess();

	void onFail(String errorMessage);
}
