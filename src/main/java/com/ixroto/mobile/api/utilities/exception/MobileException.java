package com.ixroto.mobile.api.utilities.exception;

/**
 * Checked exception of the SDK. The error code is one of Constants.ErrorCodes.
 */
public class MobileException extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode;

	/**
	 * Seconds the server asked to wait before retrying, 0 when not given.
	 */
	public int retryAfter;

	public MobileException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
